/*
 * Maps a cashback offer between Gson JSON and a local SQLite row through the ORM's Model contract.
 * Gson fills the five exposed fields. toContentValues writes them under column names equal to
 * their JSON keys, and fillFromCursor reads them back. The column-name constants are private to
 * this class, so only the table name, row key and SQL strings are visible outside it.
 */
package com.zalderia.staff.models

import android.content.ContentValues
import android.content.res.Resources
import android.database.Cursor
import com.evvanor.orm.Model
import com.evvanor.orm.Table
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Cashback item class.
 */
@Table(tableName = CashbackItem.TABLE_NAME, idColumn = CashbackItem.INTERNAL_ID)
class CashbackItem : Model {

    /**
     * Local row key, read and set only by the ORM and never sent in JSON.
     */
    private var internalItemId: Long = 0


    @Expose
    @SerializedName("name")
    var name: String? = ""
    @Expose
    @SerializedName("link")
    var link: String? = ""
    @Expose
    @SerializedName("action")
    var action: String? = ""
    @Expose
    @SerializedName("image")
    var image: String? = ""
    /**
     * Nullable, so toContentValues can store NULL; a NULL rating column is read back through
     * getFloat rather than as null.
     */
    @Expose
    @SerializedName("rating")
    var rating: Float? = 0f

    override fun getInternalId(): Long {
        return internalItemId
    }

    override fun setInternalId(internalId: Long) {
        this.internalItemId = internalId
    }

    /**
     * Stores all five content fields but not the internal id; resources is unused.
     */
    override fun toContentValues(resources: Resources): ContentValues {
        val values = ContentValues()

        values.put(NAME, name)
        values.put(LINK, link)
        values.put(ACTION, action)
        values.put(IMG, image)
        values.put(RATING, rating)

        return values
    }

    /**
     * Needs all five columns in the cursor's projection, since each is looked up by name.
     */
    override fun fillFromCursor(cursor: Cursor) {
        name = cursor.getString(cursor.getColumnIndex(NAME))
        link = cursor.getString(cursor.getColumnIndex(LINK))
        action = cursor.getString(cursor.getColumnIndex(ACTION))
        image = cursor.getString(cursor.getColumnIndex(IMG))
        rating = cursor.getFloat(cursor.getColumnIndex(RATING))
    }

    companion object {

        /**
         * The schema and the ContentValues keys both come from the same constants, so renaming a
         * column here changes reads, writes and the table together.
         */
        const val SQL_CREATE_TABLE =
                "CREATE TABLE " + CashbackItem.TABLE_NAME + " (" +
                        CashbackItem.INTERNAL_ID + " INTEGER PRIMARY KEY, " +
                        CashbackItem.NAME + " TEXT, " +
                        CashbackItem.LINK + " TEXT, " +
                        CashbackItem.ACTION + " TEXT, " +
                        CashbackItem.IMG + " TEXT, " +
                        CashbackItem.RATING + " TEXT);"


        const val SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + CashbackItem.TABLE_NAME
        const val TABLE_NAME = "cashback"


        // table columns
        const val INTERNAL_ID = "_id"

        /**
         * Private, so other classes cannot build queries against these column names directly.
         */
        private const val NAME = "name"
        private const val LINK = "link"
        private const val ACTION = "action"
        private const val IMG = "image"
        private const val RATING = "rating"
    }
}
