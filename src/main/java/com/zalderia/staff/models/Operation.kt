/*
 * Defines a money operation record that Gson fills from JSON and the ORM stores in the operations
 * table, with every amount, date, type and state kept as a string. toContentValues and
 * fillFromCursor copy the same eight columns to and from a row, using private column names from
 * the companion. The nested enums and the two getAssociativeListBy overloads expand one type or
 * status into the group of values it is matched with.
 */
package com.zalderia.staff.models

import android.content.ContentValues
import android.content.res.Resources
import android.database.Cursor
import com.evvanor.orm.Model
import com.evvanor.orm.Table
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Table(tableName = "operations", idColumn = Operation.INTERNAL_ID)
class Operation: Model {

    @Expose
    @SerializedName(PLACE)
    var place: String? = ""

    @Expose
    @SerializedName(DATE_OPERATION)
    var dateOperation: String? = ""

    @Expose
    @SerializedName(AMOUNT_EARN)
    var amountEarn: String? = ""

    @Expose
    @SerializedName(AMOUNT_SPEND)
    var amountSpend: String? = ""

    @Expose
    @SerializedName(TYPE)
    var type: String? = ""

    @Expose
    @SerializedName(STATE)
    var state: String? = ""

    /**
     * These defaults differ from the other fields: amount starts as "0" and extraAmount as "-1"
     * when JSON omits them.
     */
    @Expose
    @SerializedName(AMOUNT)
    var amount: String? = "0"

    @Expose
    @SerializedName(EXTRA_AMOUNT)
    var extraAmount: String? = "-1"

    private var internalItemId: Long = 0
    override fun getInternalId() = internalItemId
    override fun setInternalId(id: Long) { internalItemId = id }

    /**
     * Writes all eight fields as strings. The res parameter is not used, and the internal id is
     * not among the values.
     */
    override fun toContentValues(res: Resources): ContentValues {
        val values = ContentValues()

        values.put(PLACE, place)
        values.put(DATE_OPERATION, dateOperation)
        values.put(AMOUNT_EARN, amountEarn)
        values.put(AMOUNT_SPEND, amountSpend)
        values.put(TYPE, type)
        values.put(STATE, state)
        values.put(AMOUNT, amount)
        values.put(EXTRA_AMOUNT, extraAmount)

        return values
    }

    /**
     * Copies each column as it is, so a null column stays null, unlike NewsItem, which falls back
     * to empty strings.
     */
    override fun fillFromCursor(cursor: Cursor) {
        place = cursor.getString(cursor.getColumnIndex(PLACE))
        dateOperation = cursor.getString(cursor.getColumnIndex(DATE_OPERATION))
        amountEarn = cursor.getString(cursor.getColumnIndex(AMOUNT_EARN))
        amountSpend = cursor.getString(cursor.getColumnIndex(AMOUNT_SPEND))
        type = cursor.getString(cursor.getColumnIndex(TYPE))
        state = cursor.getString(cursor.getColumnIndex(STATE))
        amount = cursor.getString(cursor.getColumnIndex(AMOUNT))
        extraAmount = cursor.getString(cursor.getColumnIndex(EXTRA_AMOUNT))
    }

    /**
     * The type names are plain constants; the grouping between them is defined only in
     * getAssociativeListBy.
     */
    enum class Types {
        PAYMENT,
        PAYMENT_AND_CONFIRM,
        DEPOSIT,
        CASHBACK,
        EQUALIZING,
        EXCHANGE
    }

    enum class Statuses {
        SUCCESS,
        PROCESSED,
        READY,
        NEW,
        CANCEL
    }

    companion object {
        const val TABLE_NAME = "operations"
        const val INTERNAL_ID = "_id"
        /**
         * Public pattern of day.month.year with 24-hour time and seconds; nothing in this class
         * applies it.
         */
        const val DATE_FORMAT = "dd.MM.yyyy HH:mm:ss"
        /**
         * The column names are private, so only this class's row methods and schema use them
         * directly.
         */
        private const val PLACE = "place"
        private const val DATE_OPERATION = "dateOperation"
        private const val AMOUNT_EARN = "amountEarn"
        private const val AMOUNT_SPEND = "amountSpend"
        private const val TYPE = "type"
        private const val STATE = "state"
        private const val AMOUNT = "amount"
        private const val EXTRA_AMOUNT = "extraAmount"

        const val SQL_CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    INTERNAL_ID + " INTEGER PRIMARY KEY" + ", " +
                    PLACE + " INTEGER" + ", " +
                    DATE_OPERATION + " TEXT" + ", " +
                    AMOUNT_EARN + " TEXT" + ", " +
                    AMOUNT_SPEND + " TEXT" + ", " +
                    TYPE + " TEXT" + ", " +
                    STATE + " TEXT" + ", " +
                    EXTRA_AMOUNT + " TEXT" + ", " +
                    AMOUNT + " TEXT" + ");"

        const val SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME

        /**
         * Функция получения соответствующего списка типов операций по типу операции
         */
        @JvmStatic
        fun getAssociativeListBy(type: Types): ArrayList<Types> {
            val result: ArrayList<Types> = ArrayList()

            // PAYMENT yields [PAYMENT, PAYMENT_AND_CONFIRM] and EQUALIZING yields [EQUALIZING,
            // EXCHANGE]. CASHBACK and DEPOSIT yield only themselves. PAYMENT_AND_CONFIRM and
            // EXCHANGE fall to else and give an empty list.
            when (type) {
                Types.PAYMENT -> {
                    result.run {
                        add(Types.PAYMENT)
                        add(Types.PAYMENT_AND_CONFIRM)
                    }
                }
                Types.EQUALIZING -> {
                    result.run {
                        add(Types.EQUALIZING)
                        add(Types.EXCHANGE)
                    }
                }
                Types.CASHBACK -> {
                    result.run {
                        add(Types.CASHBACK)
                    }
                }
                Types.DEPOSIT -> {
                    result.run {
                        add(Types.DEPOSIT)
                    }
                }
                else -> {}
            }

            // A new list is built on every call, so a caller may change it without affecting later
            // results.
            return result
        }

        /**
         * Функция получения соответствующего списка статусов операций по статусу операции
         */
        @JvmStatic
        fun getAssociativeListBy(status: Statuses): List<Statuses> {
            val result: ArrayList<Statuses> = ArrayList()

            // PROCESSED yields [PROCESSED, SUCCESS], READY yields [READY, NEW] and CANCEL yields
            // [CANCEL]. SUCCESS and NEW fall to else and give an empty list.
            when (status) {
                Statuses.PROCESSED -> {
                    result.run {
                        add(Statuses.PROCESSED)
                        add(Statuses.SUCCESS)
                    }
                }
                Statuses.READY -> {
                    result.run {
                        add(Statuses.READY)
                        add(Statuses.NEW)
                    }
                }
                Statuses.CANCEL -> {
                    result.run {
                        add(Statuses.CANCEL)
                    }
                }
                else -> {}
            }

            return result
        }
    }
}
