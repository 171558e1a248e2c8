/*
 * Defines a news entry with a title, content and two string lists. Gson fills it from JSON, the
 * ORM stores it in the news table, and Android passes it between components as a Parcelable. Both
 * lists are saved as JSON array strings in their own columns and rebuilt by fillFromCursor. The
 * parcel constructor must read fields in exactly the order writeToParcel writes them: internal id,
 * title, content, image names, then points.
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
import org.json.JSONArray
import org.json.JSONException

@Table(tableName = NewsItem.TABLE_NAME, idColumn = NewsItem.INTERNAL_ID)
class NewsItem() : Parcelable, Model {
    @Expose
    @SerializedName(TITLE)
    var title: String? = ""

    @Expose
    @SerializedName(CONTENT)
    var content: String? = ""

    @Expose
    @SerializedName(POINTS)
    var pointList: ArrayList<String>? = ArrayList()

    @Expose
    @SerializedName(IMGS)
    var imageNameList: ArrayList<String>? = ArrayList()

    private var internalItemId: Long = 0
    override fun getInternalId() = internalItemId
    override fun setInternalId(id: Long) { internalItemId = id }

    /**
     * CREATOR.createFromParcel calls this constructor. A change in field order here or in
     * writeToParcel has to be made in the other as well, or values land in the wrong fields.
     */
    constructor(parcel: Parcel) : this() {
        internalId = parcel.readLong()
        title = parcel.readString()
        content = parcel.readString()
        parcel.readStringList(imageNameList!!)
        parcel.readStringList(pointList!!)
    }

    /**
     * Only title, content and the two JSON array strings go into the row; the internal id is not
     * among the values.
     */
    override fun toContentValues(resources: Resources): ContentValues {
        val values = ContentValues()
        values.put(TITLE, title)
        values.put(CONTENT, content)

        val jArray = JSONArray()
        for (imageName in imageNameList!!)
            jArray.put(imageName)

        values.put(IMGS, jArray.toString())

        val pointsJArray = JSONArray()
        for (point in pointList!!)
            pointsJArray.put(point)

        values.put(POINTS, pointsJArray.toString())
        return values
    }

    override fun fillFromCursor(cursor: Cursor) {
        try {
            // A null title or content column becomes an empty string rather than null.
            title = cursor.getString(cursor.getColumnIndex(TITLE)) ?: ""
            content = cursor.getString(cursor.getColumnIndex(CONTENT)) ?: ""

            // Parsed entries are added to the existing lists, so a fresh object ends with exactly
            // the stored items: ["x","y"] gives two image names.
            val jArray = JSONArray(cursor.getString(cursor.getColumnIndex(IMGS)))
            for (j in 0 until jArray.length()) {
                imageNameList!!.add(jArray.getString(j))
            }

            val pointsJArray = JSONArray(cursor.getString(cursor.getColumnIndex(POINTS)))
            for (j in 0 until pointsJArray.length()) {
                pointList!!.add(pointsJArray.getString(j))
            }
        } catch (e: JSONException) {
            throw RuntimeException("WTF?", e)
        }

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(internalId)
        parcel.writeString(title)
        parcel.writeString(content)
        parcel.writeStringList(imageNameList)
        parcel.writeStringList(pointList)
    }

    /**
     * Returns 0 because the parcel carries only a long, strings and string lists, with no file
     * descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so it serves as the Parcelable factory that Android looks up, and it also
     * holds the table constants.
     */
    companion object CREATOR : Parcelable.Creator<NewsItem> {
        const val TABLE_NAME = "news"

        const val INTERNAL_ID = "_id"
        const val TITLE = "title"
        const val CONTENT = "content"
        const val POINTS = "points"
        const val IMGS = "images"

        const val SQL_CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    INTERNAL_ID + " INTEGER PRIMARY KEY" + ", " +
                    IMGS + " TEXT" + ", " +
                    POINTS + " TEXT" + ", " +
                    TITLE + " TEXT" + ", " +
                    CONTENT + " TEXT" + ");"

        const val SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME

        override fun createFromParcel(parcel: Parcel): NewsItem {
            return NewsItem(parcel)
        }

        override fun newArray(size: Int): Array<NewsItem?> {
            return arrayOfNulls(size)
        }
    }
}
