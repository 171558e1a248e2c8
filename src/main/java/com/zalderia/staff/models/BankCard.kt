/*
 * Maps one saved bank card between the server's JSON and a local SQLite table, and runs one row
 * through the ORM's Model contract. Gson fills the exposed fields from JSON. toContentValues turns
 * them into one row under column names that match the JSON keys. fillFromCursor reads the same
 * columns back into an instance. The internal row id is held apart from the server's binding id,
 * and the companion holds the table schema and every column name both directions rely on.
 */
package com.zalderia.staff.models

import android.content.ContentValues
import android.content.res.Resources
import android.database.Cursor
import com.evvanor.orm.Model
import com.evvanor.orm.Table
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Cards class for register card by masks numbers.
 */
@Table(tableName = BankCard.TABLE_NAME, idColumn = BankCard.INTERNAL_ID)
class BankCard : Model, Serializable {
    private var internalItemId: Long = 0

    /**
     * The server's binding id, stored in column "bindingId"; it is separate from the "_id" row
     * key.
     */
    @Expose
    @SerializedName("bindingId")
    var id: Long? = 0

    /**
     * Filled from the JSON key "cardMask" and stored in a column of the same name.
     */
    @Expose
    @SerializedName("cardMask")
    var cardNum: String? = ""
    @Expose
    @SerializedName("paymentSystem")
    var paymentSystem: String? = ""
    @Expose
    @SerializedName("cardHolder")
    var cardHolder: String? = ""
    @Expose
    @SerializedName("bankName")
    var bankName: String? = ""
    @Expose
    @SerializedName("expiryDate")
    var expDate: String? = ""
    /**
     * Defaults to INACTIVE for a new object, but becomes null after loading a row whose state
     * column is NULL.
     */
    @Expose
    @SerializedName("bindingState")
    var bindingState: BankCardState? = BankCardState.INACTIVE
    /**
     * Starts at -1 and keeps that value unless JSON or a stored row supplies "limitPay".
     */
    @Expose
    @SerializedName("limitPay")
    var limit = -1

    /**
     * Only these two names can be read back from the state column.
     */
    enum class BankCardState {
        ACTIVE, INACTIVE
    }

    override fun getInternalId(): Long {
        return internalItemId
    }

    override fun setInternalId(internalId: Long) {
        this.internalItemId = internalId
    }

    /**
     * Writes every mapped field except the internal id; resources is not used.
     */
    override fun toContentValues(resources: Resources): ContentValues {
        val values = ContentValues()
        values.put(ID, id)
        values.put(CARD_NUM, cardNum)
        values.put(PAYMENT_SYSTEM, paymentSystem)
        values.put(CARD_HOLDER, cardHolder)
        values.put(BANK_NAME, bankName)
        values.put(EXPIRY_DATE, expDate)
        // Stored as the enum constant name, e.g. "ACTIVE", or NULL when unknown. fillFromCursor
        // turns it back with valueOf, so renaming a constant stops older rows from loading.
        values.put(BINDING_STATE, bindingState?.toString())
        values.put(LIMIT, limit)
        return values
    }

    /**
     * The cursor's projection must include every column named here, because each is looked up by
     * name.
     */
    override fun fillFromCursor(cursor: Cursor) {
        id = cursor.getLong(cursor.getColumnIndex(ID))
        limit = cursor.getInt(cursor.getColumnIndex(LIMIT))
        cardNum = cursor.getString(cursor.getColumnIndex(CARD_NUM))
        paymentSystem = cursor.getString(cursor.getColumnIndex(PAYMENT_SYSTEM))
        cardHolder = cursor.getString(cursor.getColumnIndex(CARD_HOLDER))
        bankName = cursor.getString(cursor.getColumnIndex(BANK_NAME))
        expDate = cursor.getString(cursor.getColumnIndex(EXPIRY_DATE))
        val state = cursor.getString(cursor.getColumnIndex(BINDING_STATE))
        bindingState = state?.let { BankCardState.valueOf(it) }
    }

    companion object {

        /**
         * Columns are listed in a different order from toContentValues; this is harmless because
         * ContentValues and the cursor both match columns by name.
         */
        const val SQL_CREATE_TABLE =
                "CREATE TABLE " + BankCard.TABLE_NAME + " (" +
                        BankCard.INTERNAL_ID + " INTEGER PRIMARY KEY, " +
                        BankCard.ID + " INTEGER, " +
                        BankCard.CARD_NUM + " TEXT, " +
                        BankCard.PAYMENT_SYSTEM + " TEXT, " +
                        BankCard.CARD_HOLDER + " TEXT, " +
                        BankCard.BANK_NAME + " TEXT, " +
                        BankCard.BINDING_STATE + " TEXT, " +
                        BankCard.LIMIT + " INTEGER, " +
                        BankCard.EXPIRY_DATE + " TEXT);"
        const val SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + BankCard.TABLE_NAME
        const val TABLE_NAME = "bankcards"
        const val CARD_NUM = "cardMask"
        const val PAYMENT_SYSTEM = "paymentSystem"
        const val CARD_HOLDER = "cardHolder"
        const val BANK_NAME = "bankName"
        const val EXPIRY_DATE = "expiryDate"
        const val BINDING_STATE = "bindingState"
        const val ID = "bindingId"
        const val INTERNAL_ID = "_id"
        const val LIMIT = "limitPay"
    }
}
