/*
 * Maps a goods category between Gson JSON and a local SQLite row through the ORM's Model contract.
 * Exposed fields come from JSON. placeId is set separately and is stored alongside them, while
 * goodsItems lives only in memory. toContentValues packs the image-name list into JSON array text,
 * and fillFromCursor parses it back into a new list.
 */
package com.zalderia.staff.models

import android.content.ContentValues
import android.content.res.Resources
import android.database.Cursor
import com.evvanor.orm.Model
import com.evvanor.orm.Table
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import org.json.JSONArray
import org.json.JSONException
import java.util.ArrayList

/**
 * Category for the goods list.
 */
@Table(tableName = CategoryOfGoods.TABLE_NAME, idColumn = CategoryOfGoods.INTERNAL_ID)
class CategoryOfGoods : Model {

    /**
     * Local row key, managed by the ORM and left out of JSON.
     */
    private var internalItemId: Long = 0

    @Expose
    @SerializedName("id")
    var id: String? = ""

    @Expose
    @SerializedName("name")
    var name: String? = ""

    @Expose
    @SerializedName("parentCategory")
    var parentCategory: String? = ""

    @Expose
    @SerializedName("description")
    var description: String? = ""
    /**
     * Never null, so toContentValues can iterate it without a check.
     */
    @Expose
    @SerializedName("images")
    var imageNameList: MutableList<String> = ArrayList<String>()

    /**
     * Not written by toContentValues or read by fillFromCursor, so it is empty again on any object
     * loaded from the table.
     */
    var goodsItems: MutableList<GoodsItem>? = ArrayList()
    var placeId: String? = ""

    override fun getInternalId(): Long {
        return internalItemId
    }

    override fun setInternalId(internalId: Long) {
        this.internalItemId = internalId
    }

    /**
     * Two images "a.png" and "b.png" are stored as ["a.png","b.png"], and an empty list is stored
     * as [].
     */
    override fun toContentValues(resources: Resources): ContentValues {
        val values = ContentValues()

        values.put(ID, id)
        values.put(NAME, name)
        values.put(DESCRIPTION, description)
        values.put(CATEGORY, parentCategory)
        values.put(PLACE, placeId)
        val arr = JSONArray()
        for (string in imageNameList) {
            arr.put(string)
        }
        values.put(IMGS, arr.toString())
        return values
    }

    /**
     * Rebuilds imageNameList from scratch, so images in the object before the call are discarded.
     */
    override fun fillFromCursor(cursor: Cursor) {
        try {
            id = cursor.getString(cursor.getColumnIndex(ID))
            name = cursor.getString(cursor.getColumnIndex(NAME))
            description = cursor.getString(cursor.getColumnIndex(DESCRIPTION))
            parentCategory = cursor.getString(cursor.getColumnIndex(CATEGORY))
            placeId = cursor.getString(cursor.getColumnIndex(PLACE))
            val arr = JSONArray(cursor.getString(cursor.getColumnIndex(IMGS)))
            imageNameList = ArrayList<String>()

            // With a stored [], length() is 0 and the loop does not run, leaving an empty list.
            for (i in 0..arr.length() - 1) {
                imageNameList.add(arr.getString(i))
            }
        } catch (e: JSONException) {
            // Malformed image JSON escapes as an unchecked exception.
            throw RuntimeException("WTF?", e)
        }

    }

    companion object {

        /**
         * The images list occupies one TEXT column instead of a separate table.
         */
        const val SQL_CREATE_TABLE =
                    "CREATE TABLE ${CategoryOfGoods.TABLE_NAME} (${CategoryOfGoods.INTERNAL_ID} INTEGER PRIMARY KEY, ${CategoryOfGoods.ID} TEXT, ${CategoryOfGoods.NAME} TEXT, ${CategoryOfGoods.DESCRIPTION} TEXT, ${CategoryOfGoods.CATEGORY} TEXT, ${CategoryOfGoods.PLACE} TEXT, ${CategoryOfGoods.IMGS} TEXT);"

        const val SQL_DROP_TABLE =
                    "DROP TABLE IF EXISTS ${CategoryOfGoods.TABLE_NAME}"
        const val TABLE_NAME = "categorygoods"


        // table columns
        const val INTERNAL_ID = "_id"
        const val ID = "id"
        const val NAME = "name"
        const val DESCRIPTION = "description"
        const val CATEGORY = "parentCategory"
        const val IMGS = "images"
        const val PLACE = "place"
    }
}
