/*
 * Opens the database with the three app tables; a version change drops all three and builds them
 * again empty.
 */
package com.veldelin.image.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the favourite, liked picture and liked comment tables; an upgrade drops and recreates them.
 */
public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(ImageListTable.getCreateTableString());
		db.execSQL(LikeImageTable.getCreateTableString());
		db.execSQL(LikeCommentTable.getCreateTableString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Old and new versions are ignored: every upgrade drops the tables, so saved favourites
		// and likes are lost.
		db.execSQL(ImageListTable.getDeleteTableSQLString());
		db.execSQL(LikeImageTable.getDeleteTableSQLString());
		db.execSQL(LikeCommentTable.getDeleteTableSQLString());
		// Rebuilding through onCreate keeps the create and upgrade paths on one schema.
		onCreate(db);
	}
}
