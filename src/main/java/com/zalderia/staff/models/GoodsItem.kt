/*
 * Defines a goods record that Gson fills from JSON through the exposed fields and that the ORM
 * stores in the goodsitem table. toContentValues turns the fields into a row, flattening the image
 * name list into one JSON array string. fillFromCursor reads such a row back and parses that
 * string again. The companion's column constants are shared by the annotations, both row methods
 * and the CREATE and DROP statements, so renaming a column there changes all of them.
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

@Table(tableName = "goodsitem", idColumn = GoodsItem.INTERNAL_ID)
class GoodsItem : Model {

    @Expose
    @SerializedName(ID)
    var id: String? = "0"

    @Expose
    @SerializedName(NAME)
    var name: String? = ""

    @Expose
    @SerializedName(CATEGORY)
    var category: String? = ""

    @Expose
    @SerializedName(DESCRIPTION)
    var description: String? = ""

    @Expose
    @SerializedName(PRICE)
    var price: String? = ""

    @Expose
    @SerializedName(WEIGHT)
    var weight: String? = ""

    @Expose
    @SerializedName(VENDOR_CODE)
    var vendorCode: String? = ""

    @Expose
    @SerializedName(IMGS)
    var imageNameList: MutableList<String>? = mutableListOf()

    /**
     * Gson fills this from JSON, but toContentValues never writes it, fillFromCursor never reads
     * it and the schema has no column for it. It does not survive a database round trip and comes
     * back as "0".
     */
    @Expose
    @SerializedName(NUMBER)
    var number: String = "0"

    /**
     * Row id held for the ORM through the Model getter and setter; it is not among the column
     * values built below.
     */
    private var internalItemId: Long = 0
    override fun getInternalId() = internalItemId
    override fun setInternalId(id: Long) { internalItemId = id }

    override fun toContentValues(resources: Resources): ContentValues {
        val values = ContentValues()
        values.put(ID, id)
        values.put(NAME, name)
        values.put(DESCRIPTION, description)
        values.put(CATEGORY, category)
        values.put(PRICE, price)
        values.put(WEIGHT, weight)
        values.put(VENDOR_CODE, vendorCode)

        // The images go into one JSON array text: names a.png and b.png become ["a.png","b.png"].
        // A null list throws here through !!.
        val jsonArray = JSONArray()
        for (imgName in imageNameList!!)
            jsonArray.put(imgName)

        values.put(IMGS, jsonArray.toString())

        return values
    }

    /**
     * Parsed image names are added to the current list rather than replacing it, so filling an
     * object that already holds images keeps the old names as well.
     */
    override fun fillFromCursor(cursor: Cursor) {
        with (cursor) {
            try {
                id = getString(getColumnIndex(ID))
                name = getString(getColumnIndex(NAME))
                description = getString(getColumnIndex(DESCRIPTION))
                category = getString(getColumnIndex(CATEGORY))
                price = getString(getColumnIndex(PRICE))
                val jsonArray = JSONArray(getString(getColumnIndex(IMGS)))
                for (j in 0 until jsonArray.length()) {
                    val imgName = jsonArray.getString(j)
                    imageNameList!!.add(imgName)
                }

                weight = getString(getColumnIndex(WEIGHT));
                vendorCode = getString(getColumnIndex(VENDOR_CODE));
            } catch (e: JSONException) {
                throw RuntimeException("WTF?", e)
            }

        }
    }

    companion object {
        const val TABLE_NAME = "goodsitem"

        const val INTERNAL_ID = "_id"
        const val ID = "id"
        const val NAME = "name"
        const val DESCRIPTION = "description"
        const val CATEGORY = "category"
        const val WEIGHT = "weight"
        const val VENDOR_CODE = "vendorCode"
        const val PRICE = "price"
        const val IMGS = "images"
        const val NUMBER = "number"

        const val SQL_CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    INTERNAL_ID + " INTEGER PRIMARY KEY" + ", " +
                    ID + " TEXT" + ", " +
                    NAME + " TEXT" + ", " +
                    DESCRIPTION + " TEXT" + ", " +
                    CATEGORY + " TEXT" + ", " +
                    PRICE + " TEXT" + ", " +
                    WEIGHT + " TEXT" + ", " +
                    VENDOR_CODE + " TEXT" + ", " +
                    IMGS + " FLOAT" + ");"

        const val SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME
    }
}
