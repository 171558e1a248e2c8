/*
 * Hands the ORM content provider a DatabaseHelper built on the provider's context, so queries
 * reach database.db.
 */
package com.zalderia.staff.database;

import android.database.sqlite.SQLiteOpenHelper;

import com.evvanor.orm.DatabaseContentProvider;

public class DatabaseProvider extends DatabaseContentProvider {

	@Override
	protected SQLiteOpenHelper createDatabaseHelper() {
		return new DatabaseHelper(getContext());
	}
}
