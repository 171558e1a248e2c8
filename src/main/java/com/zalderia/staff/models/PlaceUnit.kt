/*
 * Models a titled unit linked to a place by placeId and moves it through Gson JSON, one row of the
 * place_units table under the ORM Model contract, and Android Parcels. Place embeds units in its
 * own Parcel with writeTypedList and createTypedArrayList, and these in turn call this class's
 * writeToParcel and CREATOR.
 */
package com.zalderia.staff.models

import android.content.ContentValues
import android.content.res.Resources
import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import com.evvanor.orm.Model
import com.evvanor.orm.Table
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Transport POJO Class
 */
@Table(tableName = PlaceUnit.TABLE_NAME, idColumn = "_id")
class PlaceUnit() : Parcelable, Model {

    /**
     * Plain integer column; nothing in SQL_CREATE_TABLE ties it to the places table.
     */
    @SerializedName("place_id")
    @Expose
    var placeId: Int? = 0

    @SerializedName("title")
    @Expose
    var title: String? = ""

    /**
     * Never put into ContentValues; it is set through setInternalId or read first from a Parcel.
     */
    private var internalItemId: Long = 0

    override fun getInternalId() = internalItemId
    override fun setInternalId(itemId: Long) {
        this.internalItemId = itemId
    }


    /**
     * Must read in the same order writeToParcel writes: internalItemId, then placeId, then title.
     */
    constructor(parcel: Parcel) : this() {
        internalItemId = parcel.readLong()
        placeId = parcel.readValue(Int::class.java.classLoader) as? Int
        title = parcel.readString()
    }

    override fun toContentValues(resources: Resources): ContentValues {
        val values = ContentValues()
        values.put(PLACE_ID, placeId)
        values.put(TITLE, title)
        return values
    }

    /**
     * Column lookups are by name, so the cursor must include both place_id and title.
     */
    override fun fillFromCursor(cursor: Cursor) {
        placeId = cursor.getInt(cursor.getColumnIndex(PLACE_ID))
        title = cursor.getString(cursor.getColumnIndex(TITLE))
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(internalItemId)
        parcel.writeValue(placeId)
        parcel.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The static CREATOR that Place's createTypedArrayList uses to rebuild each unit.
     */
    companion object CREATOR : Parcelable.Creator<PlaceUnit> {
        const val TABLE_NAME = "place_units"

        const val INTERNAL_ID = "_id"
        const val PLACE_ID = "place_id"
        const val TITLE = "title"

        const val SQL_CREATE_TABLE = "CREATE TABLE $TABLE_NAME (" +
                "$INTERNAL_ID INTEGER PRIMARY KEY, " +
                "$PLACE_ID INTEGER, " +
                "$TITLE TEXT);"

        const val SQL_DROP_TABLE = "DROP TABLE IF EXISTS $TABLE_NAME"

        override fun createFromParcel(parcel: Parcel): PlaceUnit {
            return PlaceUnit(parcel)
        }

        override fun newArray(size: Int): Array<PlaceUnit?> {
            return arrayOfNulls(size)
        }
    }

}
