/*
 * Holds one user card and its owner's details, and moves it across three channels: Gson JSON, an
 * Android Parcel between components, and a SQLite row through the ORM's Model contract. The Parcel
 * constructor and writeToParcel must read and write the same fields in the same order.
 * toContentValues and fillFromCursor share the column-name constants in the CREATOR companion.
 * Those constants sit in the object Android uses as the Parcelable creator. updateTime is a raw
 * long that getUpdateTime formats for display.
 */
package com.zalderia.staff.models

import android.content.ContentValues
import android.content.res.Resources
import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import com.evvanor.orm.Model
import com.evvanor.orm.Table
import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Card class for register card by user data.
 */
@Table(tableName = Card.TABLE_NAME, idColumn = Card.INTERNAL_ID)
class Card() : Parcelable, Model {

    /**
     * Must be non-null whenever the card is parcelled, because writeToParcel unwraps it with !!.
     */
    @SerializedName("id")
    var id: Long? = 0

    @SerializedName("cardNum")
    var cardNum: String? = ""

    @SerializedName("phone")
    var phone: String? = ""

    /**
     * The setter turns null into "", so JSON nulls, Parcel nulls and NULL columns all become an
     * empty first name; lastName behaves the same way.
     */
    @SerializedName("firstName")
    var firstName: String? = ""
        set(value) {
            field = value.orEmpty()
        }

    @SerializedName("middleName")
    var middleName: String? = ""

    @SerializedName("lastName")
    var lastName: String? = ""
        set(value) {
            field = value.orEmpty()
        }
    @SerializedName("birthDate")
    var birthDate: String? = ""
    @SerializedName("email")
    var email: String? = ""
    /**
     * Held as a millisecond timestamp and only exposed formatted; it is not annotated, so Gson
     * maps it under the field's own name.
     */
    private var updateTime: Long? = 0
    private var internalItemId: Long = 0

    @SerializedName("balance")
    var balance = 0f
    @SerializedName("amount")
    var amount = 0f

    /**
     * Goes through the primary constructor first, so every field not passed in keeps its default.
     */
    constructor(firstName: String, lastName: String, email: String, birthDate: String) : this() {
        this.firstName = firstName
        this.lastName = lastName
        this.email = email
        this.birthDate = birthDate
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any change to one side must be
     * made on the other, or later fields are read from the wrong bytes.
     */
    constructor(parcel: Parcel) : this() {
        internalItemId = parcel.readLong()
        id = parcel.readLong()
        cardNum = parcel.readString()
        phone = parcel.readString()
        firstName = parcel.readString()
        middleName = parcel.readString()
        lastName = parcel.readString()
        birthDate = parcel.readString()
        email = parcel.readString()
        balance = parcel.readFloat()
        amount = parcel.readFloat()
        updateTime = parcel.readLong()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A null updateTime is written as 0, so it comes back from a Parcel as 0 rather than null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (dest != null) {
            dest.writeLong(internalItemId)
            dest.writeLong(id!!)
            dest.writeString(cardNum)
            dest.writeString(phone)
            dest.writeString(firstName)
            dest.writeString(middleName)
            dest.writeString(lastName)
            dest.writeString(birthDate)
            dest.writeString(email)
            dest.writeFloat(balance)
            dest.writeFloat(amount)
            dest.writeLong(updateTime ?: 0L)
        }
    }

    /**
     * Treats the long as epoch milliseconds in the default time zone; for example, a stamp at
     * 14:07 on 5 March gives "05/03  14:07".
     */
    fun getUpdateTime(): String {
        return SimpleDateFormat(Card.DATE_FORMAT, Locale.getDefault()).format(updateTime)
    }

    fun setUpdateTime(updateTime: Long) {
        this.updateTime = updateTime
    }

    override fun getInternalId(): Long {
        return internalItemId
    }

    override fun setInternalId(internalId: Long) {
        this.internalItemId = internalId
    }

    /**
     * Stores every field except the internal id; balance and amount go into FLOAT columns.
     */
    override fun toContentValues(resources: Resources): ContentValues {
        val values = ContentValues()
        values.put(ID, id)
        values.put(CARD_NUM, cardNum)
        values.put(PHONE, phone)
        values.put(FIRST_NAME, firstName)
        values.put(MIDDLE_NAME, middleName)
        values.put(LAST_NAME, lastName)
        values.put(EMAIL, email)
        values.put(BALANCE, balance)
        values.put(AMOUNT, amount)
        values.put(UPDATE_TIME, updateTime)
        values.put(BIRTHDATE, birthDate)
        return values
    }

    /**
     * The setters on firstName and lastName map NULL columns to "", while the other strings stay
     * null.
     */
    override fun fillFromCursor(cursor: Cursor) {
        id = cursor.getLong(cursor.getColumnIndex(ID))
        cardNum = cursor.getString(cursor.getColumnIndex(CARD_NUM))
        phone = cursor.getString(cursor.getColumnIndex(PHONE))
        firstName = cursor.getString(cursor.getColumnIndex(FIRST_NAME))
        middleName = cursor.getString(cursor.getColumnIndex(MIDDLE_NAME))
        lastName = cursor.getString(cursor.getColumnIndex(LAST_NAME))
        email = cursor.getString(cursor.getColumnIndex(EMAIL))
        balance = cursor.getFloat(cursor.getColumnIndex(BALANCE))
        amount = cursor.getFloat(cursor.getColumnIndex(AMOUNT))
        updateTime = cursor.getLong(cursor.getColumnIndex(UPDATE_TIME))
        birthDate = cursor.getString(cursor.getColumnIndex(BIRTHDATE))
    }

    /**
     * The companion is named CREATOR and implements Parcelable.Creator, which gives the static
     * CREATOR field Android looks up to rebuild parcelled Cards.
     */
    companion object CREATOR : Parcelable.Creator<Card> {

        const val SQL_CREATE_TABLE =
                "CREATE TABLE ${Card.TABLE_NAME} (" +
                        "${Card.INTERNAL_ID} INTEGER PRIMARY KEY, " +
                        "${Card.ID} INTEGER, " +
                        "${Card.CARD_NUM} TEXT, " +
                        "${Card.PHONE} TEXT, " +
                        "${Card.FIRST_NAME} TEXT, " +
                        "${Card.MIDDLE_NAME} TEXT, " +
                        "${Card.LAST_NAME} TEXT, " +
                        "${Card.BIRTHDATE} TEXT, " +
                        "${Card.EMAIL} TEXT, " +
                        "${Card.BALANCE} FLOAT, " +
                        "${Card.AMOUNT} FLOAT, " +
                        "${Card.UPDATE_TIME} BIGINT);"
        const val SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + Card.TABLE_NAME
        const val TABLE_NAME = "cards"
        const val CARD_NUM = "cardNum"
        const val PHONE = "phone"
        const val FIRST_NAME = "firstName"
        const val MIDDLE_NAME = "middleName"
        const val LAST_NAME = "lastName"
        const val BIRTHDATE = "birthDate"
        const val EMAIL = "email"
        const val BALANCE = "balance"
        const val AMOUNT = "amount"
        const val UPDATE_TIME = "updateTime"
        /**
         * Day/month, then two spaces, then 24-hour time.
         */
        const val DATE_FORMAT = "dd/MM  HH:mm"
        const val ID = "id"
        const val INTERNAL_ID = "_id"

        /**
         * Delegates to the Parcel constructor, which fixes the read order.
         */
        override fun createFromParcel(parcel: Parcel): Card {
            return Card(parcel)
        }

        override fun newArray(size: Int): Array<Card?> {
            return arrayOfNulls(size)
        }
    }
}
