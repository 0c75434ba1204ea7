/*
 * Reads and writes alcohol records through the content provider at
 * Health.AlcoholRecord.CONTENT_URI, using one shared instance tied to the first Context it
 * receives. Per-user queries filter on user_id and sort by _id ascending, so "first" means the row
 * with the lowest _id; single records are matched by their alcohol_id column. Adding a record
 * counts the user's rows first and, at ten or more, removes the first one through
 * deleteAlcoholFirstRecordFromDb, which also clears that record's select-record rows before the
 * insert. Rows become AlcoholRecord objects through setRecordInfo, and objects become
 * ContentValues through getRecordInfo.
 */
package com.zenlalio.android.health.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.widget.Toast;

import com.zenlalio.android.health.R;
import com.zenlalio.android.health.provider.Health;
import com.zenlalio.android.health.record.AlcoholRecord;
import com.zenlalio.android.health.record.RecordManager;
import com.zenlalio.android.health.util.LogUtils;

import java.util.ArrayList;

public class AlcoholRecordDbHelper {
	private static final String TAG = "AlcoholRecordDbHelper";

	/**
	 * Lazily created singleton; it keeps the Context from the first getInstance call for every
	 * later provider query.
	 */
	private static AlcoholRecordDbHelper mInstance;
	private Context mContext;
	private static final String[] ALCO_PROJECTION = new String[] {
		"_id",
		"create_time",
		"deleted",
		"alcohol_id",
		"sync",
		"user_id",
		"alcohol_value"
	};
	private AlcoholRecordDbHelper(Context context) {
		mContext = context;
	}

	/**
	 * Later calls return the existing instance and ignore their context argument.
	 */
	public static AlcoholRecordDbHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new AlcoholRecordDbHelper(context);
		}
		return mInstance;
	}

	/**
	 * Counts the rows for one user, or returns 0 when userId is null or empty or when the provider
	 * returns no cursor, so callers cannot tell "no rows" from "query failed".
	 */
	public int getAlcoholRecordCount(String userId) {
		int mResultInt = 0;
		Cursor alcoCursor = null;
		if (userId == null || userId.length() == 0) {
			LogUtils.d(TAG, "getAllUser, coolYunId is not a useful param");
			return mResultInt;
		}
		String alcoId = "user_id=?";
		String alcoIdValues[] = new String[] { userId };
		alcoCursor = mContext.getContentResolver().query(Health.AlcoholRecord.CONTENT_URI,
				null, alcoId, alcoIdValues, "_id ASC");
		if (alcoCursor == null) {
			LogUtils.d(TAG,
					"getAllAlcoholRecord, query base info return cursor is null");
			return mResultInt;
		}
		mResultInt = alcoCursor.getCount();
		alcoCursor.close();
		return mResultInt;
	}
	
	/**
	 * Returns null, not an empty list, for a null or empty userId, a null cursor, zero rows, or a
	 * failed moveToFirst. Otherwise it returns the rows in _id order that setRecordInfo accepted.
	 * The early returns inside the try still close the cursor through the finally block.
	 */
	public ArrayList<AlcoholRecord> getAllAlcoholRecord(String userId) {
		boolean bcursormove = false;
		ArrayList<AlcoholRecord> mResultArrayList = null;
		Cursor alcoCursor = null;
		if (userId == null || userId.length() == 0) {
			LogUtils.d(TAG, "getAllAlcoholRecord, userId is not a useful param");
			return null;
		}
		String alcoId = "user_id=?";
		String[] alcoIdValues = new String[] { userId };
		alcoCursor = mContext.getContentResolver().query(Health.AlcoholRecord.CONTENT_URI,
				null, alcoId, alcoIdValues, "_id ASC");
		if (alcoCursor == null) {
			LogUtils.d(TAG,
					"getAllAlcoholRecord, query base info return cursor is null");
		} else {
			ArrayList<AlcoholRecord> tempInfoes = new ArrayList<AlcoholRecord>();
			try {
				int amount = alcoCursor.getCount();
				if (amount == 0) {
					LogUtils.d(TAG,
							"getAllAlcoholRecord, query base info return cursor.getCount is 0");
					return mResultArrayList;
				}
				bcursormove = alcoCursor.moveToFirst();
				if (!bcursormove) {
					LogUtils.d(
							TAG,
							"getAllAlcoholRecord, query base info return cursor.moveToFirst return false");
					return mResultArrayList;
				}

				// Each row gets its own AlcoholRecord from obtain(); a row whose setRecordInfo
				// returns false is skipped. Example: three rows where the second is rejected give
				// a list of two.
				bcursormove = alcoCursor.moveToFirst();
				while (bcursormove) {
					AlcoholRecord mAlcoholRecord = AlcoholRecord.obtain();
					if (mAlcoholRecord.setRecordInfo(alcoCursor))
						tempInfoes.add(mAlcoholRecord);
					bcursormove = alcoCursor.moveToNext();
				}

			} catch (Exception e) {
				LogUtils.e(TAG, e);
			} finally {
				alcoCursor.close();
			}
			// If an exception stops the loop, the records read up to that point are still
			// returned.
			mResultArrayList = tempInfoes;

			LogUtils.d(TAG, "getAllAlcoholRecord(" + userId + "), loaded "
					+ tempInfoes.size() + " user's info from db!");
		}

		return mResultArrayList;
	}

	/**
	 * Returns true for any non-null record, whatever the insert does; false only for null.
	 */
	public boolean addRecordToDb(AlcoholRecord aqRecord) {
		LogUtils.d(TAG, "addRecordToDb()");
		boolean bresult = true;
		if (aqRecord == null) {
			LogUtils.d(TAG, "addRecordToDb, param is null");
			bresult = false;
		} else {
			int recordCount = getAlcoholRecordCount(aqRecord.getUserId());
			// Trims before inserting, so a user with exactly 10 rows drops to 9 and returns to 10
			// after the insert. Only one row is removed per call, so a user already above 10 stays
			// above it.
			if (recordCount >= 10) {
				deleteAlcoholFirstRecordFromDb(aqRecord.getUserId());
				Toast.makeText(mContext,
						R.string.temporary_account_data_too_much,
						Toast.LENGTH_LONG).show();
			}
			ContentValues values = new ContentValues();
			aqRecord.getRecordInfo(values);

			mContext.getContentResolver()
					.insert(Health.AlcoholRecord.CONTENT_URI, values);
			Log.e(TAG, "insert ");
		}
		return bresult;
	}
	/**
	 * Deletes the first record returned by the provider, together with its
	 * rows in the select-record table.
	 * */
	public synchronized boolean deleteAlcoholFirstRecordFromDb() {
		return deleteAlcoholFirstRecordFromDb(null);
	}

	/**
	 * With a null userId the query spans the whole table; otherwise it only sees that user's rows.
	 * It returns false when the cursor is null or the first row has no alcohol_id.
	 */
	private synchronized boolean deleteAlcoholFirstRecordFromDb(String userId) {
		Cursor mCursor = null;
		String deleteSPOId = null;
		try {
			mCursor = mContext.getContentResolver().query(Health.AlcoholRecord.CONTENT_URI,
					null, userId == null ? null : "user_id=?",
					userId == null ? null : new String[] { userId }, "_id ASC");
			if (mCursor == null) {
				return false;
			}
			
			if (mCursor != null && mCursor.moveToFirst()) {
				int spoIdColumn = mCursor.getColumnIndex("alcohol_id");
				deleteSPOId = mCursor.getString(spoIdColumn);
			}
			// The cursor is closed here because this return skips the close at the end.
			if (deleteSPOId == null) {
				mCursor.close();
				return false;
			}
			//同时删除SelectRecordDb表中该record相关的记录
			SelectRecordDbHelper.getInstance(mContext).deleteSelectRecordFromDb(deleteSPOId);
			
			mCursor.close();
			mCursor = null;
			String selections = "(alcohol_id=?)";
			String[] selectionArgs = new String[] { deleteSPOId };
			// The second query only checks that rows with this alcohol_id still exist; the delete
			// then removes every row sharing the id, which can be more than one.
			mCursor = mContext.getContentResolver().query(Health.AlcoholRecord.CONTENT_URI,
					null, selections, selectionArgs, null);
			if (mCursor != null && mCursor.getCount() != 0) {
				mContext.getContentResolver().delete(Health.AlcoholRecord.CONTENT_URI,
						selections, selectionArgs);
			}
		} catch (Exception ex) {
			Log.e(TAG, "deleteAlcoholFirstRecordFromDb get an exception: " + ex.getMessage());
			ex.printStackTrace();
		}
		// Reached after success and after a caught exception alike, so any failure past the id
		// lookup still reports true.
		if (mCursor != null) {
			mCursor.close();
		}
		return true;
	}

	/**
	 * Overwrites every column supplied by getRecordInfo on the rows whose alcohol_id equals the
	 * record's id. It returns true for any non-null record, even when no row matched.
	 */
	public boolean updateRecordToDb(AlcoholRecord aqRecord) {
		LogUtils.d(TAG, "updateUserToDb()");
		boolean bresult = false;
		if (aqRecord == null) {
			LogUtils.d(TAG, "updateUserToDb, param is null");
		} else {
			ContentValues values = new ContentValues();
			aqRecord.getRecordInfo(values);
			String whereClause = "alcohol_id=?";
			String[] alcoIdValues = new String[] { aqRecord.getRecordId() };
			mContext.getContentResolver().update(Health.AlcoholRecord.CONTENT_URI,
					values, whereClause, alcoIdValues);
			bresult = true;
		}
		return bresult;
	}
	
	/**
	 * Deletes every alcohol row for the user. An empty string is passed through rather than
	 * rejected. It returns false only for a null userId or a provider exception.
	 */
	public boolean deleteUserFromStepDb(String userId) {
		boolean bresult = false;
		LogUtils.d(TAG, "deleteUserFromStepDb(" + userId + ")");
		if (userId != null) {
			String whereClause = "user_id=?";
			String[] alcoIdValues = new String[] { userId };
			try {
				mContext.getContentResolver().delete(Health.AlcoholRecord.CONTENT_URI,
						whereClause, alcoIdValues);
				bresult = true;
			} catch (Exception e) {
				Log.e(TAG, "deleteUserFromStepDb get Exception" + e.getMessage());
			}
		}
		return bresult;
	}
	
	/**
	 * A null selection deletes every row in the table, for all users.
	 */
	public boolean deleteAllAlcoholRecordFromDb() {
		LogUtils.d(TAG, "deleteAllAlcoholRecordFromDb()");
		boolean bresult = false;

		try {
			mContext.getContentResolver().delete(Health.AlcoholRecord.CONTENT_URI, null, null);
			bresult = true;
		} catch (Exception e) {
			Log.e(TAG, "deleteAllAlcoholRecordFromDb get Exception");
		}
		return bresult;
	}
	
	/**
	 * Returns null when the cursor is null, when no row matches, or when moveToFirst fails. In
	 * those early-return cases a record obtained from RecordManager is not returned.
	 */
	public AlcoholRecord getRecordFromDb(String recordId) {
		boolean bcursormove = false;

		AlcoholRecord result = null;
		LogUtils.d(TAG, "getUserFromDb(" + recordId + ")");
		String alcoId = "alcohol_id=?";
		String alcoIdValues[] = new String[] { recordId };
		Cursor alcoCursor = mContext.getContentResolver().query(Health.AlcoholRecord.CONTENT_URI,
				null, alcoId, alcoIdValues, null);
		if (alcoCursor == null) {
			LogUtils.d(TAG,
					"getUserFromDb, query base info return cursor is null");
		} else {
			AlcoholRecord bInfo = null;
			try {
				// Prefers the object that RecordManager returns for this id and falls back to a
				// fresh AlcoholRecord. If the cast throws, bInfo stays null and the method returns
				// null.
				bInfo = (AlcoholRecord) RecordManager.getInstance(mContext).getRecordById(recordId);
				if (bInfo == null)
					bInfo = AlcoholRecord.obtain();
				int amount = alcoCursor.getCount();
				if (amount == 0) {
					LogUtils.d(TAG,
							"getUserFromDb, query base info return cursor.getCount is 0");
					return result;
				}
				bcursormove = alcoCursor.moveToFirst();
				if (!bcursormove) {
					LogUtils.d(
							TAG,
							"getUserFromDb, query base info return cursor.moveToFirst is false");
					return result;
				}
				// Only the first matching row is copied into bInfo. If setRecordInfo throws, the
				// exception is logged and the partly filled object is still returned.
				bInfo.setRecordInfo(alcoCursor);
			} catch (Exception e) {
				LogUtils.e(TAG, e);
			} finally {
				alcoCursor.close();
			}
			result = bInfo;
		}

		return result;
	}
}
