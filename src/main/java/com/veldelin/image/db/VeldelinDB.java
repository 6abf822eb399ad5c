/*
 * Opens the app's SQLite database through DBHelper with a fixed file name and version 1 and hands
 * the writable handle to the table classes. CommentAdapter creates one per operation and closes it
 * afterwards.
 */
package com.veldelin.image.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class VeldelinDB {

	private DBHelper mDBHelper;

	private int mDBVersion = 1;
	public static String mDBName = "laifuimage2.db";

	private SQLiteDatabase mDB;
	private Context mContext;

	public VeldelinDB(Context context) {
		mContext = context;
		createDatabase(mContext);
	}

	private void createDatabase(Context context) {
		if (null == mDBHelper) {
			mDBHelper = new DBHelper(context, mDBName, null, mDBVersion);
		}

		if (null == mDB && null != mDBHelper) {
			// The writable database is opened eagerly in the constructor; close shuts this handle
			// and nothing reopens it.
			mDB = mDBHelper.getWritableDatabase();
		}
	}

	/**
	 * get Database pointer
	 */
	public SQLiteDatabase getDatabase() {
		return mDB;
	}

	public void close() {
		mDB.close();
	}
}
