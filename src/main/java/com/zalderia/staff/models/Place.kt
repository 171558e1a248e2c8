/*
 * Models a place received as JSON through Gson, stores it as one flat row of the places table
 * through the ORM Model contract, and passes it between Android components as a Parcelable.
 * toContentValues and fillFromCursor use the same companion column names in both directions. The
 * nested Address is spread over the ad* columns, and webAddresses is packed into one JSON array
 * string. placeUnitList and distance have no columns and travel only through Parcels.
 * writeToParcel and the Parcel constructor must handle fields in exactly the same order, and
 * Address keeps the same rule for its own fields.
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

/**
 * Binds the model to the places table with _id as its key column, the same _id that
 * SQL_CREATE_TABLE declares as INTEGER PRIMARY KEY.
 */
@Table(tableName = Place.TABLE_NAME, idColumn = "_id")
class Place() : Parcelable, Model {

    @SerializedName("id")
    @Expose
    var id: Int? = 0

    @SerializedName("title")
    @Expose
    var title: String? = ""

    @SerializedName("phone")
    @Expose
    var phone: String? = ""

    @SerializedName("currentBonus")
    @Expose
    var currentBonus: String? = ""

    @SerializedName("pushRadius")
    @Expose
    var pushRadius: Int? = 0

    /**
     * Starts as an empty Address, so the address text getters give "" and the coordinate getters
     * give 0.0 until address is set to null.
     */
    @SerializedName("address")
    @Expose
    var address: Address? = Address()

    @SerializedName("deliveryRootCategory")
    @Expose
    var deliveryRootCategory: String? = ""

    @SerializedName("units")
    @Expose
    var placeUnitList: ArrayList<PlaceUnit>? = ArrayList<PlaceUnit>()

    @SerializedName("booking")
    @Expose
    var isBooking: Boolean? = false

    @SerializedName("rating")
    @Expose
    var rating: String? = ""

    /**
     * Non-null and filled in place: the Parcel constructor reads into this same list and
     * fillFromCursor appends to it, so both expect it to start empty.
     */
    @SerializedName("webAddresses")
    @Expose
    var webAddresses: ArrayList<String> = ArrayList<String>()

    @SerializedName("categoryName")
    @Expose
    var categoryName: String? = ""

    /**
     * Has no column in the table, so of the table and the Parcel only the Parcel carries it.
     */
    var distance: Double = 0.toDouble()

    // Always derived from currentBonus; the stored value is not read back. Null when it is no number
    var currentBonusInt: Int? = 0
        get() = if (currentBonus != null) {
            // Example: currentBonus "12.7" parses to 12.7f and truncates toward zero to 12, and
            // "-3.9" gives -3.
            currentBonus!!.toFloatOrNull()?.toInt()
        } else null

    /**
     * Never put into ContentValues; it gets a value only through setInternalId or the Parcel
     * constructor.
     */
    private var internalItemId: Long = 0

    override fun getInternalId() = internalItemId
    override fun setInternalId(itemId: Long) {
        this.internalItemId = itemId
    }

    /**
     * Each read rebuilds the text from address, city down to building, so a value assigned to this
     * property is never returned.
     */
    var addressTextShort: String = ""
        get() {
            val sb = StringBuilder()

            address?.let {
                addToBuilder(sb, it.city)
                addToBuilder(sb, it.street)
                addToBuilder(sb, it.house)
                addToBuilder(sb, it.houseIndex)
                addToBuilder(sb, it.flat)
                addToBuilder(sb, it.index)
                addToBuilder(sb, it.building)
            }

            // Example: city "Town", street "Main", house "5" build "Town, Main, 5, ", trim cuts
            // the trailing space and the regex removes the final comma, giving "Town, Main, 5".
            return sb.toString().trim().replace(",$".toRegex(), "")
        }

    /**
     * Same build as addressTextShort without the city, so a Place whose address has only a city
     * yields "".
     */
    var addressTextShortWithoutCity: String = ""
        get() {
            val sb = StringBuilder()

            address?.let {
                addToBuilder(sb, it.street)
                addToBuilder(sb, it.house)
                addToBuilder(sb, it.houseIndex)
                addToBuilder(sb, it.flat)
                addToBuilder(sb, it.index)
                addToBuilder(sb, it.building)
            }

            return sb.toString().trim().replace(",$".toRegex(), "")
        }

    /**
     * Longest form, country down to building; a null address or one with every part empty yields
     * "".
     */
    val addressText: String
        get() {
            val sb = StringBuilder()

            address?.let {
                addToBuilder(sb, it.country)
                addToBuilder(sb, it.region)
                addToBuilder(sb, it.area)
                addToBuilder(sb, it.city)
                addToBuilder(sb, it.district)
                addToBuilder(sb, it.street)
                addToBuilder(sb, it.house)
                addToBuilder(sb, it.houseIndex)
                addToBuilder(sb, it.flat)
                addToBuilder(sb, it.index)
                addToBuilder(sb, it.building)
            }

            return sb.toString().trim().replace(",$".toRegex(), "")
        }

    /**
     * Reads fields in the exact order writeToParcel writes them; any field added or moved must
     * change both, or every later value is read from the wrong position.
     */
    constructor(parcel: Parcel) : this() {
        internalItemId = parcel.readLong()
        // readValue gives a boxed value or null, so the safe cast keeps a written null id as null.
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        title = parcel.readString()
        phone = parcel.readString()
        currentBonus = parcel.readString()
        pushRadius = parcel.readValue(Int::class.java.classLoader) as? Int
        deliveryRootCategory = parcel.readString()
        // Builds each element with PlaceUnit's CREATOR, matching writeTypedList on the writing
        // side.
        placeUnitList = parcel.createTypedArrayList(PlaceUnit)
        isBooking = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        rating = parcel.readString()
        distance = parcel.readDouble()
        // Address has its own CREATOR; a null written by writeParcelable reads back as null.
        address = parcel.readParcelable(Address::class.java.classLoader)
        // Fills the existing webAddresses list rather than replacing it.
        parcel.readStringList(webAddresses)
        categoryName = parcel.readString()
    }

    /**
     * Appends a part followed by ", " and skips null and empty parts, so no ", ," gaps appear;
     * callers then strip the last separator.
     */
    private fun addToBuilder(sb: StringBuilder, value: String?) {
        if (!(value == null || value == "")) {
            sb.append(value)
            sb.append(", ")
        }
    }

    fun getLat(): Double? =
        address?.let {
            if (it.latitude != null && it.latitude != "")
                it.latitude!!.toDouble()
            else 0.0
        }


    /**
     * Stores the number as text on the current address and does nothing when address is null; a
     * null argument is stored as the text "null".
     */
    fun setLat(lat: Double?) {
        address?.let {
            it.latitude = lat.toString()
        }
    }

    /**
     * Same rules as getLat, applied to longitude.
     */
    fun getLng(): Double? =
        address?.let {
            if (it.longitude != null && it.longitude != "")
                it.longitude!!.toDouble()
            else 0.0
        }

    fun setLng(lng: Double?) {
        address?.let {
            it.longitude = lng.toString()
        }
    }

    /**
     * Convert POJO to ContentValues
     *
     * @param resources
     * @return ContentValues with this POJO data
     */
    override fun toContentValues(resources: Resources): ContentValues {
        val values = ContentValues()

        // Keys are the companion column names, which must match SQL_CREATE_TABLE and the lookups
        // in fillFromCursor.
        values.put(ID, id)
        values.put(TITLE, title)
        values.put(PHONE, phone)
        values.put(CURRENT_BONUS, currentBonus)
        values.put(PUSH_RADIUS, pushRadius)
        values.put(DELIVERY_ROOT, deliveryRootCategory)
        // With a null address the ad* columns are left out of the values entirely, so this call
        // writes nothing to them.
        address?.let {
            values.put(AD_COUNTRY, it.country)
            values.put(AD_REGION, it.region)
            values.put(AD_AREA, it.area)
            values.put(AD_CITY, it.city)
            values.put(AD_DISTRICT, it.district)
            values.put(AD_STREET, it.street)
            values.put(AD_HOUSE, it.house)
            values.put(AD_HOUSE_INDEX, it.houseIndex)
            values.put(AD_FLAT, it.flat)
            values.put(AD_INDEX, it.index)
            values.put(AD_BUILDING, it.building)
        }

        // Coordinates go in as numbers for the FLOAT columns; with a null address getLat and
        // getLng put null.
        values.put(LAT, getLat())
        values.put(LNG, getLng())

        // Stored as text: true becomes "true" and null becomes "null", which fillFromCursor reads
        // back as false, since only "true" in any case parses to true.
        values.put(BOOKING, isBooking.toString())
        values.put(RATING, rating)
        values.put(CATEGORY, categoryName)

        // Packs the list into one TEXT column as a JSON array string, e.g. two entries a and b
        // become ["a","b"].
        val array = JSONArray()
        for (s in webAddresses)
            array.put(s)

        values.put(WEB, array.toString())

        return values
    }

    /**
     * Fill this POJO from Cursor
     *
     * @param cursor from some model contain data
     */
    override fun fillFromCursor(cursor: Cursor) {
        // Columns are looked up by name, so the cursor must come from the places table with every
        // one of these columns present.
        id = cursor.getInt(cursor.getColumnIndex(ID))
        title = cursor.getString(cursor.getColumnIndex(TITLE))
        phone = cursor.getString(cursor.getColumnIndex(PHONE))
        currentBonus = cursor.getString(cursor.getColumnIndex(CURRENT_BONUS))
        pushRadius = cursor.getInt(cursor.getColumnIndex(PUSH_RADIUS))
        deliveryRootCategory = cursor.getString(cursor.getColumnIndex(DELIVERY_ROOT))

        val booking = cursor.getString(cursor.getColumnIndex(BOOKING))
        // The !! depends on toContentValues always writing a non-null string here; an SQL NULL in
        // this column throws.
        isBooking = booking!!.toBoolean()

        rating = cursor.getString(cursor.getColumnIndex(RATING))

        // Parses the JSON array text written by toContentValues and appends each entry to
        // webAddresses.
        val array = JSONArray(cursor.getString(cursor.getColumnIndex(WEB)))
        val size = array.length()
        for (i in 0 until size) {
            webAddresses.add(array.getString(i))
        }

        categoryName = cursor.getString(cursor.getColumnIndex(CATEGORY))

        // Replaces address with a new Address, so every part and both coordinates come from the
        // row.
        address = Address().apply {
            country = cursor.getString(cursor.getColumnIndex(AD_COUNTRY))
            region = cursor.getString(cursor.getColumnIndex(AD_REGION))
            area = cursor.getString(cursor.getColumnIndex(AD_AREA))
            city = cursor.getString(cursor.getColumnIndex(AD_CITY))
            district = cursor.getString(cursor.getColumnIndex(AD_DISTRICT))
            street = cursor.getString(cursor.getColumnIndex(AD_STREET))
            house = cursor.getString(cursor.getColumnIndex(AD_HOUSE))
            houseIndex = cursor.getString(cursor.getColumnIndex(AD_HOUSE_INDEX))
            flat = cursor.getString(cursor.getColumnIndex(AD_FLAT))
            index = cursor.getString(cursor.getColumnIndex(AD_INDEX))
            building = cursor.getString(cursor.getColumnIndex(AD_BUILDING))
            // The FLOAT coordinates are read as strings, and getLat and getLng parse them back
            // into doubles.
            latitude = cursor.getString(cursor.getColumnIndex(LAT))
            longitude = cursor.getString(cursor.getColumnIndex(LNG))
        }
    }

    /**
     * This order is what the Parcel constructor reads back, starting with internalItemId.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(internalItemId)
        // writeValue keeps a null Int or Boolean apart from 0 and false, which writeInt could not
        // do.
        parcel.writeValue(id)
        parcel.writeString(title)
        parcel.writeString(phone)
        parcel.writeString(currentBonus)
        parcel.writeValue(pushRadius)
        parcel.writeString(deliveryRootCategory)
        parcel.writeTypedList(placeUnitList)
        parcel.writeValue(isBooking)
        parcel.writeString(rating)
        parcel.writeDouble(distance)
        parcel.writeParcelable(address, flags)
        parcel.writeStringList(webAddresses)
        parcel.writeString(categoryName)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Address parts and coordinates held as strings; it is Parcelable so that Place can embed it
     * with writeParcelable.
     */
    class Address() : Parcelable {

        @SerializedName("country")
        @Expose
        var country: String? = ""

        @SerializedName("region")
        @Expose
        var region: String? = ""

        @SerializedName("area")
        @Expose
        var area: String? = ""

        @SerializedName("city")
        @Expose
        var city: String? = ""

        @SerializedName("district")
        @Expose
        var district: String? = ""

        @SerializedName("street")
        @Expose
        var street: String? = ""

        @SerializedName("house")
        @Expose
        var house: String? = ""

        @SerializedName("houseIndex")
        @Expose
        var houseIndex: String? = ""

        @SerializedName("flat")
        @Expose
        var flat: String? = ""

        @SerializedName("index")
        @Expose
        var index: String? = ""

        @SerializedName("building")
        @Expose
        var building: String? = ""

        @SerializedName("longitude")
        @Expose
        var longitude: String?

        @SerializedName("latitude")
        @Expose
        var latitude: String?

        init {
            // Coordinates start as the text "0", so a new Place reports 0.0 for both rather than
            // failing to parse.
            longitude = "0"
            latitude = "0"
        }

        /**
         * Same order as writeToParcel below, ending with longitude and then latitude.
         */
        constructor(parcel: Parcel) : this() {
            country = parcel.readString()
            region = parcel.readString()
            area = parcel.readString()
            city = parcel.readString()
            district = parcel.readString()
            street = parcel.readString()
            house = parcel.readString()
            houseIndex = parcel.readString()
            flat = parcel.readString()
            index = parcel.readString()
            building = parcel.readString()
            longitude = parcel.readString()
            latitude = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(country)
            parcel.writeString(region)
            parcel.writeString(area)
            parcel.writeString(city)
            parcel.writeString(district)
            parcel.writeString(street)
            parcel.writeString(house)
            parcel.writeString(houseIndex)
            parcel.writeString(flat)
            parcel.writeString(index)
            parcel.writeString(building)
            parcel.writeString(longitude)
            parcel.writeString(latitude)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * A companion named CREATOR compiles to the static CREATOR field that Android's Parcelable
         * lookup needs.
         */
        companion object CREATOR : Parcelable.Creator<Address> {
            override fun createFromParcel(parcel: Parcel): Address {
                return Address(parcel)
            }

            override fun newArray(size: Int): Array<Address?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Besides being the Parcelable CREATOR, it holds the column names and the DDL that
     * toContentValues and fillFromCursor depend on.
     */
    companion object CREATOR : Parcelable.Creator<Place> {
        const val TABLE_NAME = "places"

        const val INTERNAL_ID = "_id"
        const val ID = "id"
        const val TITLE = "title"
        const val PHONE = "phone"
        const val CURRENT_BONUS = "currentBonus"
        const val PUSH_RADIUS = "pushRadius"
        const val ADDRESS = "address"
        const val DELIVERY_ROOT = "deliveryRootCategory"
        const val UNITS = "units"
        const val BOOKING = "booking"
        const val RATING = "rating"
        const val WEB = "webAddresses"
        const val CATEGORY = "categoryName"

        const val AD_COUNTRY = "adCountry"
        const val AD_REGION = "adRegion"
        const val AD_AREA = "adArea"
        const val AD_CITY = "adCity"
        const val AD_DISTRICT = "adDistrict"
        const val AD_STREET = "adStreet"
        const val AD_HOUSE = "adHouse"
        const val AD_HOUSE_INDEX = "adHouseIndex"
        const val AD_FLAT = "adFlat"
        const val AD_INDEX = "adIndex"
        const val AD_BUILDING = "adBuilding"
        const val LNG = "longitude"
        const val LAT = "latitude"

        /**
         * Column order here does not matter to the model, because every access is by name; BOOKING
         * is TEXT because toContentValues stores the Boolean as a string.
         */
        const val SQL_CREATE_TABLE = "CREATE TABLE $TABLE_NAME (" +
                "$INTERNAL_ID INTEGER PRIMARY KEY, " +
                "$ID INTEGER, " +
                "$TITLE TEXT, " +
                "$PHONE TEXT, " +
                "$WEB TEXT, " +
                "$CURRENT_BONUS TEXT, " +
                "$RATING TEXT, " +
                "$CATEGORY TEXT, " +
                "$PUSH_RADIUS INTEGER, " +
                "$DELIVERY_ROOT TEXT, " +
                "$AD_COUNTRY TEXT, " +
                "$AD_REGION TEXT, " +
                "$AD_AREA TEXT, " +
                "$AD_CITY TEXT, " +
                "$AD_DISTRICT TEXT, " +
                "$AD_STREET TEXT, " +
                "$AD_HOUSE TEXT, " +
                "$AD_HOUSE_INDEX TEXT, " +
                "$BOOKING TEXT, " +
                "$AD_FLAT TEXT, " +
                "$AD_INDEX TEXT, " +
                "$AD_BUILDING TEXT, " +
                "$LAT FLOAT, " +
                "$LNG FLOAT);"

        const val SQL_DROP_TABLE = "DROP TABLE IF EXISTS $TABLE_NAME"

        override fun createFromParcel(parcel: Parcel): Place {
            return Place(parcel)
        }

        override fun newArray(size: Int): Array<Place?> {
            return arrayOfNulls(size)
        }
    }
}
