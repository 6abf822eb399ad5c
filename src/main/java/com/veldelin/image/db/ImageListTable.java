/*
 * Wraps the store_image SQLite table, which keeps one row per stored Picture keyed by the picture
 * id. Static methods produce the create and drop SQL for schema setup, while an instance works on
 * an already open database passed in by its creator and never closes it. insert copies each
 * Picture field into its column, delete and isImageStored match on _id, and query rebuilds Picture
 * objects from every row. query restores the date through the same Picture date string used on
 * insert and derives the gif flag from the URL.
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

public class ImageListTable {

	private static final String TAG = "ImageListTable";

	/**
	 * Owned by the caller: opened and closed by whoever constructs this table object.
	 */
	private SQLiteDatabase mDBStore;

	public static final String TABLE_NAME = "store_image";

	public static final String COLUMN_ID = "_id";

	public static final String COLUMN_TITLE = "biaoti";

	public static final String COLUMN_DIANJISHU = "dianjishu";

	public static final String COLUMN_DATE = "riqi";
	
	public static final String COLUMN_AUTHOR = "zuozhe";
	
	public static final String COLUMN_TYPE = "leibie";
	
	public static final String COLUMN_TYPEID = "leibieid";
	
	public static final String COLUMN_LIKECOUNT = "xihuan";

	public static final String COLUMN_WIDTH = "width";

	public static final String COLUMN_HEIGHT = "height";

	public static final String COLUMN_URL = "imageUrl";

	public static final String COLUMN_THUMBNAIL = "imageThumbnailUrl";

	public static final String COLUMN_COMMENT = "pinglun";

    /**
     * _id as integer primary key makes the picture id the row id, so a second insert with the same
     * id violates the key.
     */
    public static final String COLUMN_ID_TYPE = "integer PRIMARY KEY";
    
    public static final String COLUMN_TITLE_TYPE = "text";
    
    public static final String COLUMN_DIANJISHU_TYPE = "integer";
    
    public static final String COLUMN_DATE_TYPE = "text";
    
    public static final String COLUMN_AUTHOR_TYPE = "text";
    
    public static final String COLUMN_TYPE_TYPE = "text";
    
    public static final String COLUMN_TYPEID_TYPE = "integer";
    
    public static final String COLUMN_LIKECOUNT_TYPE = "integer";

    public static final String COLUMN_WIDTH_TYPE = "integer";

    public static final String COLUMN_HEIGHT_TYPE = "integer";

    public static final String COLUMN_URL_TYPE = "text";

    public static final String COLUMN_THUMBNAIL_TYPE = "text";

    public static final String COLUMN_COMMENT_TYPE = "integer";

	public ImageListTable(SQLiteDatabase store) {
		mDBStore = store;
	}

	public static String getDeleteTableSQLString() {
		return SqlHelper.formDeleteTableSqlString(TABLE_NAME);
	}

	public static String getCreateTableString() {
		// The map holds only name-to-type pairs, so the column order in the generated statement
		// follows HashMap iteration rather than the order of these puts.
		HashMap<String, String> colNameAndColType = new HashMap<String, String>();
	    colNameAndColType.put(COLUMN_ID, COLUMN_ID_TYPE);
        colNameAndColType.put(COLUMN_TITLE, COLUMN_TITLE_TYPE);
        colNameAndColType.put(COLUMN_DIANJISHU, COLUMN_DIANJISHU_TYPE);
        colNameAndColType.put(COLUMN_DATE, COLUMN_DATE_TYPE);
        colNameAndColType.put(COLUMN_AUTHOR, COLUMN_AUTHOR_TYPE);
        colNameAndColType.put(COLUMN_TYPE, COLUMN_TYPE_TYPE);
        colNameAndColType.put(COLUMN_TYPEID, COLUMN_TYPEID_TYPE);
        colNameAndColType.put(COLUMN_LIKECOUNT, COLUMN_LIKECOUNT_TYPE);
        colNameAndColType.put(COLUMN_WIDTH, COLUMN_WIDTH_TYPE);
        colNameAndColType.put(COLUMN_HEIGHT, COLUMN_HEIGHT_TYPE);
        colNameAndColType.put(COLUMN_URL, COLUMN_URL_TYPE);
        colNameAndColType.put(COLUMN_THUMBNAIL, COLUMN_THUMBNAIL_TYPE);
        colNameAndColType.put(COLUMN_COMMENT, COLUMN_COMMENT_TYPE);

		return SqlHelper.formCreateTableSqlString(
				TABLE_NAME, colNameAndColType);
	}

	/**
	 * Returns true only when a row was written; a null picture returns false without touching the
	 * database.
	 */
	public boolean insert(Picture picInfo) {
		if (picInfo != null) {
			ContentValues values = new ContentValues();
            values.put(COLUMN_ID, picInfo.id);
            values.put(COLUMN_TITLE, picInfo.biaoti);
            values.put(COLUMN_DIANJISHU, picInfo.dianjishu);
            values.put(COLUMN_DATE, picInfo.getOriginalDate());
            values.put(COLUMN_AUTHOR, picInfo.zuozhe);
            values.put(COLUMN_TYPE, picInfo.leibie);
            values.put(COLUMN_TYPEID, picInfo.leibieid);
            values.put(COLUMN_LIKECOUNT, picInfo.xihuan);
            values.put(COLUMN_WIDTH, picInfo.width);
            values.put(COLUMN_HEIGHT, picInfo.height);
            values.put(COLUMN_URL, picInfo.imageUrl);
            values.put(COLUMN_THUMBNAIL, picInfo.imageThumbnailUrl);
            values.put(COLUMN_COMMENT, picInfo.pinglun);

			try {
				// COLUMN_AUTHOR is the null-column hack, used only when values is empty, which
				// cannot happen here because every column is put. A duplicate id throws
				// SQLiteConstraintException, caught below so the method returns false; other SQL
				// errors are not caught.
				final long rowId = mDBStore.insertOrThrow(TABLE_NAME,
						COLUMN_AUTHOR, values);
				if (-1 != rowId) {
					return true;
				} else {
					Log.e(TAG, "Insert a new joke failed! id = " + picInfo.id);
				}
			} catch (SQLiteConstraintException e) {
				e.printStackTrace();
			}

		}
		return false;
	}

	/**
	 * Returns the number of rows removed: 1 when the id was stored, 0 otherwise.
	 */
	public int delete(int imageId) {
		int result = mDBStore.delete(TABLE_NAME, COLUMN_ID + "=" + imageId, null);
		return result;
	}

	public int delete(Picture picture) {
		int result = 0;
		if (picture != null) {
			// A null picture deletes nothing and returns 0.
			result = mDBStore.delete(TABLE_NAME, COLUMN_ID + "=" + picture.id, null);
		}
		return result;
	}

    public boolean isImageStored(int id) {
        String sql = "SELECT * FROM store_image WHERE _id=" + id + ";";
        Cursor cursor = mDBStore.rawQuery(sql, null);
        // Any row with the id counts as stored; the cursor is closed on both paths.
        if (cursor != null && cursor.moveToFirst()) {
            cursor.close();
            return true;
        }
        if (cursor != null) {
            cursor.close();
        }

        return false;
    }

	/**
	 * typeId is not used. This returns every stored picture, in reverse of cursor order
	 * because each one is added at index 0.
	 */
	public List<Picture> query(int typeId) {
		List<Picture> data = new ArrayList<Picture>();

		String sql = "SELECT * FROM store_image;";

		Cursor cursor = null;
		try {
			cursor = mDBStore.rawQuery(sql, null);

			if (cursor != null) {
				// An empty table only logs, and the empty list is returned.
				if (!cursor.moveToFirst()) {
					Log.i(TAG, "cursor is null");
				} else {
                    // Column indexes are resolved once before the loop rather than per row.
                    int indexID = cursor.getColumnIndex(COLUMN_ID);
                    int indexTitle = cursor.getColumnIndex(COLUMN_TITLE);
                    int indexDianji = cursor.getColumnIndex(COLUMN_DIANJISHU);
                    int indexDate = cursor.getColumnIndex(COLUMN_DATE);
                    int indexAuthor = cursor.getColumnIndex(COLUMN_AUTHOR);
                    int indexType = cursor.getColumnIndex(COLUMN_TYPE);
                    int indexTypeID = cursor.getColumnIndex(COLUMN_TYPEID);
                    int indexLikeCount = cursor.getColumnIndex(COLUMN_LIKECOUNT);
                    int indexWidth = cursor.getColumnIndex(COLUMN_WIDTH);
                    int indexHeight = cursor.getColumnIndex(COLUMN_HEIGHT);
                    int indexUrl = cursor.getColumnIndex(COLUMN_URL);
                    int indexThumbnail = cursor.getColumnIndex(COLUMN_THUMBNAIL);
                    int indexComment = cursor.getColumnIndex(COLUMN_COMMENT);
					do {
                        Picture picture = new Picture();
                        picture.id = cursor.getInt(indexID);
                        picture.biaoti = cursor.getString(indexTitle);
                        picture.dianjishu = cursor.getInt(indexDianji);
                        picture.setOriginalDate(cursor.getString(indexDate));
                        picture.leibie = cursor.getString(indexType);
                        picture.zuozhe = cursor.getString(indexAuthor);
                        picture.leibieid = cursor.getInt(indexTypeID);
                        picture.xihuan = cursor.getInt(indexLikeCount);
                        picture.width = cursor.getInt(indexWidth);
                        picture.height = cursor.getInt(indexHeight);
                        picture.imageThumbnailUrl = cursor.getString(indexThumbnail);
                        picture.imageUrl = cursor.getString(indexUrl);
                        picture.pinglun = cursor.getInt(indexComment);
                        // The gif flag is not stored: a URL ending in .gif in any letter case,
                        // such as a.GIF, marks the picture as gif.
                        picture.setGif(picture.imageUrl.toLowerCase().endsWith(".gif"));
						data.add(0, picture);
					} while (cursor.moveToNext());
				}

			}

		} catch (Exception e) {
			// Any exception while reading ends the scan; the pictures collected so far are
			// returned, and the finally block still closes the cursor.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				// 关闭游标，释放资源
				cursor.close();
			}
		}

		return data;
	}
}
