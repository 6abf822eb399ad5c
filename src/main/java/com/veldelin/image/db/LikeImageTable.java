/*
 * Keeps the set of liked image ids in one SQLite table, where an image counts as liked when a row
 * with its id exists. The like column is always written as 1. The static helpers supply the create
 * and drop SQL. An instance wraps an already open database and adds, removes, checks and lists
 * those rows.
 */
package com.veldelin.image.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.veldelin.image.model.Picture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LikeImageTable {
	public static final String TABLE_NAME = "like_image";
	
	public static final String COLUMN_ID = "_id";
	/**
	 * The id is the primary key, so a second insert of the same id breaks the key constraint.
	 */
	public static final String COLUMN_ID_TYPE = "integer PRIMARY KEY";
	
	public static final String COLUMN_LIKE = "like";
	public static final String COLUMN_LIKE_TYPE = "integer";
	
	private static final String TAG = "LikeImageTable";
	private SQLiteDatabase mDBStore;
	
	public LikeImageTable(SQLiteDatabase db){
		mDBStore = db;
	}
	
	public static String getDeleteTableSQLString(){
		return SqlHelper.formDeleteTableSqlString(TABLE_NAME);
	}
	
	public static String getCreateTableString(){
		HashMap<String, String> columnNameAndType = new HashMap<String, String>();
		columnNameAndType.put(COLUMN_ID, COLUMN_ID_TYPE);
		columnNameAndType.put(COLUMN_LIKE, COLUMN_LIKE_TYPE);
		return SqlHelper.formCreateTableSqlString(TABLE_NAME, columnNameAndType);
	}

	/**
	 * 向数据库中增加一条记录
	 */
	public boolean insert(int id) {

		boolean result = false;
		ContentValues values = new ContentValues();
		values.put(COLUMN_ID, id);
		values.put(COLUMN_LIKE, 1);
		try {
			// insertOrThrow throws SQLiteConstraintException for a duplicate id. The catch turns
			// that into a false result, just like a -1 row id.
			long rowId = mDBStore.insertOrThrow(TABLE_NAME, null, values);
			if (-1 == rowId) {
				Log.e(TAG, "Insert a new item failed! id = " + id);
			} else {
				result = true;
			}
		} catch (SQLiteConstraintException e) {
			e.printStackTrace();
		}

		return result;
	}

	public int delete(int imageId) {
		// Returns how many rows were removed: 1 if the id was liked, 0 if it was not.
		int rows = mDBStore.delete(TABLE_NAME, COLUMN_ID + "=" + imageId, null);
		return rows;
	}

	public int delete(Picture image) {
		if(image != null){
			return delete(image.id);
		}
		// A null picture deletes nothing and reports zero rows.
		return 0;
	}
	
	public boolean isImageLiked(int imageId){
		final String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_ID +"="+ imageId + ";";
		Cursor cursor = mDBStore.rawQuery(sql, null);
		boolean isLiked = false;
		if(cursor != null){
			// Any matching row means liked. The stored like value is never read.
			if(cursor.moveToFirst()){
				isLiked = true;
			}
			cursor.close();
		}
		return isLiked;
	}
	
	public List<Integer> getLikeIdList(){
		Cursor cursor = null;
		final List<Integer> data = new ArrayList<Integer>();
		try {
			String sql = "SELECT * FROM " + TABLE_NAME + ";";
			cursor = mDBStore.rawQuery(sql,null);
			if (cursor != null) {
				// An empty table gives an empty list, not null.
				if (cursor.moveToFirst() == false) {
					Log.i(TAG, "cursor is null");
				} else {
					int indexID = cursor.getColumnIndex(COLUMN_ID);
					int indexLike = cursor.getColumnIndex(COLUMN_LIKE);

					do {
						int id = cursor.getInt(indexID);
						cursor.getInt(indexLike);
						// Each id goes to the front, so the list is the reverse of cursor order:
						// rows 3, 5, 9 give [9, 5, 3].
						data.add(0,id);
					} while (cursor.moveToNext());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return data;
	
	}
}
