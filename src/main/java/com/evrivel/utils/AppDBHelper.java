package com.evrivel.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Keeps the app locker's table: one row per app package with its locked state.
 */
public class AppDBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "applock.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "apps";
	private static final String COL_PACKAGE = "package";
	private static final String COL_STATE = "state";

	public AppDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (" + COL_PACKAGE
				+ " TEXT PRIMARY KEY, " + COL_STATE + " INTEGER NOT NULL DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	/** Saves whether the app with this package is locked. */
	public void setAppState(String packageName, boolean state) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COL_PACKAGE, packageName);
		values.put(COL_STATE, state ? 1 : 0);
		db.insertWithOnConflict(TABLE, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
	}

	/** The packages of the locked apps. */
	public ArrayList<String> getApsHasStateTrue() {
		ArrayList<String> list = new ArrayList<String>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query(TABLE, new String[] { COL_PACKAGE }, COL_STATE
				+ " = ?", new String[] { "1" }, null, null, COL_PACKAGE);
		try {
			while (c.moveToNext()) {
				list.add(c.getString(0));
			}
		} finally {
			c.close();
			db.close();
		}
		return list;
	}
}
