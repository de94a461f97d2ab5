/*
 * Opens one SQLite database file through a shared helper and creates, on first open, a table of
 * log rows, each with an auto-increment key, a required URL text and an optional blob. Version
 * changes are only logged, so existing rows and schema are left unchanged.
 */
package com.pelnemex.tp.pkgcheck.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {
	private final String CREATE_TABLE_SQL = "CREATE TABLE 'tp_statistics_logs' ('log_id'  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"+ "'notify_url'  TEXT NOT NULL,"+ "'other_param'  BLOB)";
	private static DataBaseHelper  baseHelper;
	
	private DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/**
	 * Creates the helper on the first call; later calls return that same helper and ignore the
	 * context passed in.
	 */
	public static DataBaseHelper getInstance(Context context){
		if(baseHelper == null){
			baseHelper = new DataBaseHelper(context, "tpStatistics.db", null, 1);
		}
		return baseHelper;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_SQL);
		TLog.i("create table success");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int old, int newVer) {
		TLog.i("dataBase version change---------------old="+old+"----------------new="+newVer);
	}
	
}
