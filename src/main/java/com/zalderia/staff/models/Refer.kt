/*
 * Maps one row of the refer table to and from this object, and also serves as a Gson model because
 * the same constants name both the JSON keys and the columns. toContentValues flattens level and
 * the whole ReferInfo list into two columns, storing the list as a single JSON string.
 * fillFromCursor reverses this by reading level and parsing that JSON back into ReferInfo objects.
 */
package com.zalderia.staff.models

import android.content.ContentValues
import android.content.res.Resources
import android.database.Cursor
import com.evvanor.orm.Model
import com.evvanor.orm.Table
import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

@Table(
        tableName = Refer.TABLE_NAME,
        idColumn = Refer.INTERNAL_ID)
/**
 * The annotation names the table and its id column, and internalItemId holds that row id through
 * getInternalId and setInternalId.
 */
class Refer : Model {
    @SerializedName(Refer.LEVEL)
    @Expose
    var level: Int? = 0

    @SerializedName(Refer.REFER_INFO_JSON)
    @Expose
    var referInfoList: List<ReferInfo> = emptyList()

    private var internalItemId: Long = 0
    override fun getInternalId() = internalItemId
    override fun setInternalId(id: Long) { internalItemId = id }

    override fun toContentValues(resources: Resources): ContentValues {
        val cv = ContentValues()
        cv.put(Refer.LEVEL, level)
        // The whole list goes into one text column, so an empty list is stored as the JSON text []
        // and not as null.
        cv.put(Refer.REFER_INFO_JSON, Gson().toJson(referInfoList))
        return cv
    }

    override fun fillFromCursor(cursor: Cursor) {
        level = cursor.getInt(cursor.getColumnIndex(Refer.LEVEL))
        // The anonymous TypeToken keeps the ReferInfo element type, which a plain List class loses
        // to erasure, so each entry is parsed as ReferInfo and not as a generic map.
        referInfoList = Gson().fromJson(cursor.getString(cursor.getColumnIndex(Refer.REFER_INFO_JSON)), object : TypeToken<List<ReferInfo>>() {

        }.type)
    }

    companion object {

        const val TABLE_NAME = "refer"

        const val INTERNAL_ID = "_id"
        const val LEVEL = "level"
        const val REFER_INFO_JSON = "referalInfoPerTimes"

        const val SQL_CREATE_TABLE = "CREATE TABLE $TABLE_NAME (" +
                "$INTERNAL_ID INTEGER PRIMARY KEY, " +
                "$LEVEL TEXT, " +
                "$REFER_INFO_JSON TEXT" +
                ");"
        const val SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME
    }
}
