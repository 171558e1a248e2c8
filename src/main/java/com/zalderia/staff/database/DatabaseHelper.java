/*
 * Owns the SQLite schema of database.db. onCreate issues one CREATE TABLE per stored entity, and
 * onUpgrade drops every table and then calls onCreate, so any version change discards all stored
 * rows instead of migrating them. The constructor forces the database open, so creation or upgrade
 * happens when the helper is built rather than on the first query.
 */
package com.zalderia.staff.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
	private final static String LOG_TAG = "a";
	/**
	 * Raising this number is what triggers onUpgrade on installed copies. Since an upgrade
	 * rebuilds everything, any schema edit in onCreate needs a bump to reach existing databases.
	 */
	private final static int version = 20;

	public DatabaseHelper(Context context) {
		super(context, "database.db", null, version);
		// Opening here makes SQLiteOpenHelper run onCreate or onUpgrade immediately, on the
		// constructing thread.
		getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(LOG_TAG, "Creating database [" + "database.db" + " v." + version + "]...");
		// Each table's _id INTEGER PRIMARY KEY aliases the SQLite rowid, so it is assigned locally
		// and stays separate from the id column where one exists.
		String createCard = "CREATE TABLE cards (_id INTEGER PRIMARY KEY, id INTEGER, cardNum TEXT, phone TEXT, firstName TEXT, middleName TEXT, lastName TEXT, birthDate TEXT, email TEXT, balance FLOAT, amount FLOAT, updateTime BIGINT);";
		String createPlace = "CREATE TABLE places (_id INTEGER PRIMARY KEY, id INTEGER, title TEXT, phone TEXT, webAddresses TEXT, currentBonus TEXT, rating TEXT, categoryName TEXT, pushRadius INTEGER, deliveryRootCategory TEXT, adCountry TEXT, adRegion TEXT, adArea TEXT, adCity TEXT, adDistrict TEXT, adStreet TEXT, adHouse TEXT, adHouseIndex TEXT, booking TEXT, adFlat TEXT, adIndex TEXT, adBuilding TEXT, latitude FLOAT, longitude FLOAT);";
		String createPlaceUnits = "CREATE TABLE place_units (_id INTEGER PRIMARY KEY, place_id INTEGER, title TEXT);";

		String createOperations = "CREATE TABLE operations (_id INTEGER PRIMARY KEY, place INTEGER, dateOperation TEXT, amountEarn TEXT, amountSpend TEXT, type TEXT, state TEXT, extraAmount TEXT, amount TEXT);";
		String createNews = "CREATE TABLE news (_id INTEGER PRIMARY KEY, images TEXT, points TEXT, title TEXT, content TEXT);";

		String createRefers = "CREATE TABLE refer (_id INTEGER PRIMARY KEY, level TEXT, referalInfoPerTimes TEXT);";

		String createCashBack = "CREATE TABLE cashback (_id INTEGER PRIMARY KEY, name TEXT, link TEXT, action TEXT, image TEXT, rating TEXT);";

		String createGoodsitem = "CREATE TABLE goodsitem (_id INTEGER PRIMARY KEY, id TEXT, name TEXT, description TEXT, category TEXT, price TEXT, weight TEXT, vendorCode TEXT, images FLOAT);";

		String createCategorygoods = "CREATE TABLE categorygoods (_id INTEGER PRIMARY KEY, id TEXT, name TEXT, description TEXT, parentCategory TEXT, place TEXT, images TEXT);";

		String createItemcart = "CREATE TABLE itemcart (_id INTEGER PRIMARY KEY, place TEXT, cartitem TEXT);";

		String createBankcard = "CREATE TABLE bankcards (_id INTEGER PRIMARY KEY, bindingId INTEGER, cardMask TEXT, paymentSystem TEXT, cardHolder TEXT, bankName TEXT, bindingState TEXT, limitPay INTEGER, expiryDate TEXT);";

		db.execSQL(createCard);
		db.execSQL(createPlace);
		db.execSQL(createPlaceUnits);
		db.execSQL(createOperations);
		db.execSQL(createNews);
		db.execSQL(createRefers);
		db.execSQL(createCashBack);
		db.execSQL(createGoodsitem);
		db.execSQL(createCategorygoods);
		db.execSQL(createItemcart);
		db.execSQL(createBankcard);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String dropCard = "DROP TABLE IF EXISTS cards";
		String dropPlace = "DROP TABLE IF EXISTS places";
		String dropPlace_unit = "DROP TABLE IF EXISTS place_units";
		String dropOperation = "DROP TABLE IF EXISTS operations";
		String dropnews = "DROP TABLE IF EXISTS news";
		String dropRefer = "DROP TABLE IF EXISTS refer";
		String dropCashback = "DROP TABLE IF EXISTS cashback";
		String dropGoods = "DROP TABLE IF EXISTS goodsitem";
		String dropcategorygoods = "DROP TABLE IF EXISTS categorygoods";
		String dropitemcart = "DROP TABLE IF EXISTS itemcart";
		String dropbankcard = "DROP TABLE IF EXISTS bankcards";
		// Every table created in onCreate must also be dropped here, or the final onCreate call
		// would fail on a CREATE TABLE for a table that still exists.
		db.execSQL(dropCard);
		db.execSQL(dropPlace);
		db.execSQL(dropPlace_unit);
		db.execSQL(dropOperation);
		db.execSQL(dropnews);
		db.execSQL(dropRefer);
		db.execSQL(dropCashback);
		db.execSQL(dropGoods);
		db.execSQL(dropcategorygoods);
		db.execSQL(dropitemcart);
		db.execSQL(dropbankcard);
		// Recreates the now-empty schema at the current version.
		onCreate(db);
	}
}
