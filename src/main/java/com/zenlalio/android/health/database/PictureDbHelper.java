/*
 * Reads and writes picture rows in the picture-note content provider table, converting between
 * cursor rows or ContentValues and Picture objects. Reads filter on the note_index column, while
 * updates and deletes are keyed on the picture's MD5 string. A single lazily created instance
 * keeps the Context first passed to getInstance and sends every call through its ContentResolver.
 */
package com.zenlalio.android.health.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zenlalio.android.health.pictures.Picture;
import com.zenlalio.android.health.provider.Health;
import com.zenlalio.android.health.util.LogUtils;

import java.util.ArrayList;

public class PictureDbHelper {
    private static final String TAG = "PictureDbHelper";

    private Context mContext;

    private static PictureDbHelper mInstance = null;

    private PictureDbHelper(Context context) {
        mContext = context;
    }

    /**
     * The context argument matters only on the first call; later calls return the stored instance
     * and ignore it.
     */
    public static PictureDbHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PictureDbHelper(context);
        }

        return mInstance;
    }

    /**
     * Returns null for a noteId outside 0 to 6 or a null cursor, and an empty list when no rows
     * match. Otherwise it returns one Picture per row; after an exception it returns the rows read
     * before it.
     */
    public ArrayList<Picture> getPictureByNoteId(int noteId) {
        if (noteId < 0 || noteId > 6) {
            LogUtils.d(TAG, "getPictureByNoteId() error! noteId = " + noteId);
            return null;
        }

        Uri queryUri = Health.PictureNote.CONTENT_URI;

        String[] selectionArgs = new String[] { "" + noteId};

        Cursor cursor = mContext.getContentResolver().query(queryUri, null,
                "note_index=?", selectionArgs, null);
        if (cursor == null) {
            LogUtils.d(TAG, "getPictureByNoteId, query return cursor is null");
            return null;
        }

        ArrayList<Picture> array = new ArrayList<>();

        try {
            if (!cursor.moveToFirst()) {
                LogUtils.d(TAG, "getPictureByNoteId, cursor.moveToFirst return false");
                return array;
            }

            // Rows for which Picture.obtain returns null are skipped, so the list can be shorter
            // than the cursor.
            for (boolean doNext = cursor.moveToFirst(); doNext; doNext = cursor.moveToNext()) {
                Picture record = Picture.obtain(noteId);
                if (record != null) {
                    record.setPictureInfo(cursor);
                    array.add(record);
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        } finally {
            cursor.close();
        }

        LogUtils.d(TAG, "getPictureByNoteId, return array size =" + array.size());

        return array;
    }

    /**
     * Returns false only for null input and true otherwise, without checking the Uri that insert
     * returns.
     */
    public boolean addPicture(Picture picture) {
        boolean result = false;
        if (picture == null) {
            return result;
        }

        Uri uri = Health.PictureNote.CONTENT_URI;
        LogUtils.d(TAG, "addPicture()");

        ContentValues values = new ContentValues();
        picture.getPictureInfo(values);

        mContext.getContentResolver().insert(uri, values);

        result = true;

        return result;
    }

    public boolean deletePicture(Picture picture) {
        boolean result = false;
        if (picture == null) {
            return result;
        }

        Uri uri = Health.PictureNote.CONTENT_URI;
        LogUtils.d(TAG, "deletePicture()");

        String[] selectionArgs = new String[] { picture.getMD5String()};

        // Every row whose md5 column equals this picture's MD5 string is removed, so all rows
        // sharing that hash go together.
        mContext.getContentResolver().delete(uri, "md5=?", selectionArgs);

        result = true;

        return result;
    }

    /**
     * Rewrites the columns that getPictureInfo fills in rows matching the picture's MD5; returns
     * true even if no row matched.
     */
    public boolean updatePicture(Picture picture) {
        boolean result = false;
        if (picture == null) {
            return result;
        }

        Uri uri = Health.PictureNote.CONTENT_URI;
        LogUtils.d(TAG, "updatePicture()");

        String[] selectionArgs = new String[] { picture.getMD5String()};

        ContentValues values = new ContentValues();
        picture.getPictureInfo(values);

        mContext.getContentResolver().update(uri, values, "md5=?",
                selectionArgs);

        result = true;

        return result;
    }
}
