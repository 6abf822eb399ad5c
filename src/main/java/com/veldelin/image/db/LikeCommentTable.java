/*
 * Records which comments the user has liked, one row per comment in the like_comment table, with
 * the comment pid as primary key plus the image it belongs to. insert and delete add or remove a
 * record, isCommentLiked tests for one, and two queries return liked pids for all images or for
 * one image. It works on a database handed in by the caller and leaves closing it to that caller.
 */
package com.veldelin.image.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.veldelin.image.model.Comment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LikeCommentTable {

    private static final String TAG = "LikeCommentTable";

    private SQLiteDatabase mDBStore;

    public static final String TABLE_NAME = "like_comment";

    public static final String COLUMN_ID = "_id";

    public static final String COLUMN_IMAGE_ID = "image_id";

    public static final String COLUMN_LIKE = "like";

    /**
     * With the pid as primary key a comment can be recorded at most once; a second insert for the
     * same pid fails.
     */
    public static final String COLUMN_ID_TYPE = "integer PRIMARY KEY";

    public static final String COLUMN_IMAGE_ID_TYPE = "integer";

    public static final String COLUMN_LIKE_TYPE = "integer";

    public LikeCommentTable(SQLiteDatabase store) {
        mDBStore = store;
    }

    public static String getDeleteTableSQLString() {
        return SqlHelper.formDeleteTableSqlString(TABLE_NAME);
    }

    public static String getCreateTableString() {
        HashMap<String, String> colNameAndColType = new HashMap<String, String>();
        colNameAndColType.put(COLUMN_ID, COLUMN_ID_TYPE);
        colNameAndColType.put(COLUMN_IMAGE_ID, COLUMN_IMAGE_ID_TYPE);
        colNameAndColType.put(COLUMN_LIKE, COLUMN_LIKE_TYPE);

        return SqlHelper.formCreateTableSqlString(
                TABLE_NAME, colNameAndColType);
    }

    public boolean insert(int pid, int imageID) {
        boolean result = false;

        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, pid);
        values.put(COLUMN_IMAGE_ID, imageID);
        // The like column is always written as 1; the presence of the row is what marks a comment
        // as liked.
        values.put(COLUMN_LIKE, 1);

        try {
            // A duplicate pid throws SQLiteConstraintException, which is caught so the method
            // returns false; any other failure to write also yields false.
            final long rowId = mDBStore.insertOrThrow(TABLE_NAME, null, values);
            if (-1 != rowId) {
                result = true;
            } else {
                Log.e(TAG, "Insert a new item failed! id = " + pid);
            }
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns the number of rows removed, 0 when the pid was not liked.
     */
    public int delete(int pid) {
        int result = mDBStore.delete(TABLE_NAME, COLUMN_ID + "=" + pid, null);
        return result;
    }

    public int delete(Comment comment) {
        int result = 0;
        if (comment != null) {
            result = mDBStore.delete(TABLE_NAME, COLUMN_ID + "=" + comment.pid, null);
        }
        return result;
    }

    public boolean isCommentLiked(int pid) {
        String sql = "SELECT * FROM like_comment WHERE _id=" + pid + ";";
        Cursor cursor = mDBStore.rawQuery(sql, null);
        // True when any row has this pid; the cursor is closed on both paths.
        if (cursor != null && cursor.moveToFirst()) {
            cursor.close();
            return true;
        }
        if (cursor != null) {
            cursor.close();
        }

        return false;
    }

    public List<Integer> getLikePIdList() {
        List<Integer> data = new ArrayList<Integer>();

        String sql = "SELECT * FROM like_comment;";

        Cursor cursor = null;
        try {
            cursor = mDBStore.rawQuery(sql, null);

            if (cursor != null) {
                if (!cursor.moveToFirst()) {
                    Log.i(TAG, "cursor is null");
                } else {
                    // 查到多条，展开循环

                    // 查询字段序号，为取值做准备
                    int indexID = cursor.getColumnIndex(COLUMN_ID);
                    int indexLike = cursor.getColumnIndex(COLUMN_LIKE);

                    // 展开循环，将游标从头到尾扫一遍
                    do {
                        // 取游标中的值
                        int pid = cursor.getInt(indexID);
                        cursor.getInt(indexLike);

                        // Inserting at index 0 returns the pids in reverse cursor order.
                        data.add(0, pid);
                    } while (cursor.moveToNext());
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                // 关闭游标，释放资源
                cursor.close();
            }
        }

        return data;
    }

    public List<Integer> getLikePIdListOfImage(int id) {
        // The list is created up front and returned even when there are no rows or an exception
        // occurs, so callers get an empty list, never null.
        List<Integer> data = new ArrayList<Integer>();

        // Only rows of the given image are read, giving the liked comments of that one image,
        // which is how CommentAdapter fills its like list.
        String sql = "SELECT * FROM like_comment WHERE image_id=" + id + ";";

        Cursor cursor = null;
        try {
            cursor = mDBStore.rawQuery(sql, null);

            if (cursor != null) {
                if (!cursor.moveToFirst()) {
                    Log.i(TAG, "cursor is null");
                } else {
                    // 查到多条，展开循环

                    // 查询字段序号，为取值做准备
                    int indexID = cursor.getColumnIndex(COLUMN_ID);
                    int indexLike = cursor.getColumnIndex(COLUMN_LIKE);

                    // 展开循环，将游标从头到尾扫一遍
                    do {
                        // 取游标中的值
                        int pid = cursor.getInt(indexID);
                        cursor.getInt(indexLike);

                        // Same reverse order as getLikePIdList: each pid goes to the front of the
                        // list.
                        data.add(0, pid);
                    } while (cursor.moveToNext());
                }

            }

        } catch (Exception e) {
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
