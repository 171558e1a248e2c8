/*
 * Stores a shopping cart for one place in a single table row, keeping its goods-to-count map as
 * JSON text. putToCart changes the map in memory. toContentValues turns the map into JSON text,
 * and fillFromCursor parses it back into a new map, so a reload replaces the map object.
 */
package com.zalderia.staff.models

import android.content.ContentValues
import android.content.res.Resources
import android.database.Cursor
import com.evvanor.orm.Model
import com.evvanor.orm.Table
import org.json.JSONException
import org.json.JSONObject
import java.io.Serializable
import java.util.HashMap
import java.util.LinkedHashMap

/**
 * Item in the cart.
 */
@Table(tableName = "itemcart", idColumn = CartItem.INTERNAL_ID)
class CartItem(// items in cart
        var cartsItem: MutableMap<String, Int>? = LinkedHashMap<String, Int>(),

        // place id
        var placeId: String? = ""
) : Model, Serializable {


    /**
     * Local row key, managed by the ORM through getInternalId/setInternalId.
     */
    private var internalItemId: Long = 0

    /**
     * Replaces the count if goodsId is already present, and does nothing when cartsItem is null.
     */
    fun putToCart(goodsId: String, count: Int) {
        this.cartsItem?.put(goodsId, count)
    }

    override fun getInternalId(): Long {
        return internalItemId
    }

    override fun setInternalId(internalId: Long) {
        this.internalItemId = internalId
    }

    /**
     * A map of g1 to 2 and g7 to 1 is stored as the text {"g1":2,"g7":1}.
     */
    override fun toContentValues(resources: Resources): ContentValues {
        val values = ContentValues()
        values.put(PLACE, placeId)

        values.put(CART_ITEM, JSONObject(cartsItem).toString())
        return values
    }


    override fun fillFromCursor(cursor: Cursor) {
        try {
            placeId = cursor.getString(cursor.getColumnIndex(PLACE))
            // Rebuilt as a HashMap, so after a reload the iteration order follows hashing, not the
            // LinkedHashMap insertion order.
            cartsItem = HashMap<String, Int>()

            val jsonObject = JSONObject(
                    cursor.getString(
                            cursor.getColumnIndex(
                                    CART_ITEM
                            ))
            )
            val keys = jsonObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // getInt throws JSONException if a stored value cannot be read as an int.
                val value = jsonObject.getInt(key)
                cartsItem!!.put(key, value)
            }
        } catch (e: JSONException) {
            // Unparseable cart JSON escapes as an unchecked exception, so callers do not have to
            // catch JSONException.
            throw RuntimeException("WTF?", e)
        }

    }


    companion object {

        /**
         * The cart map has no columns of its own; it all sits in the single TEXT column.
         */
        const val SQL_CREATE_TABLE = "CREATE TABLE " + CartItem.TABLE_NAME + " (" +
                CartItem.INTERNAL_ID + " INTEGER PRIMARY KEY, " +
                CartItem.PLACE + " TEXT, " +
                CartItem.CART_ITEM + " TEXT);"

        const val SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + CartItem.TABLE_NAME
        const val TABLE_NAME = "itemcart"

        // table columns
        const val INTERNAL_ID = "_id"
        const val PLACE = "place"
        const val CART_ITEM = "cartitem"
    }
}
