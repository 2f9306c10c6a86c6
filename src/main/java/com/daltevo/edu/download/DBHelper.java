/*
 * Opens download.db through SQLiteOpenHelper and, when the database is first created, makes the
 * download_info table whose rows hold a download URL, its file size and its completed size.
 */
package com.daltevo.edu.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database that keeps the progress of every download, in table download_info.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "download.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on databases already created at an older
	 * version.
	 */
	private static final int DB_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table download_info(_id integer primary key autoincrement, "
				+ "download_url char, file_size integer, complete_size integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
