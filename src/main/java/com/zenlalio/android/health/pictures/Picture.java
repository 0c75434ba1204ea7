/*
 * Holds one remote picture's metadata (URL, MD5, link, validity window, local file name) tied to a
 * note id. It is filled from a network JSON object with setJsonData or from a database row with
 * setPictureInfo, and written back to a row with getPictureInfo. Instances come from a static
 * linked-list pool through obtain and return through recycle, which clears every field first. Time
 * checks compare the clock against the window, file checks join a caller-given directory with the
 * local name, and as a click listener it opens the link URL.
 */
package com.zenlalio.android.health.pictures;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import com.zenlalio.android.health.util.LogUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class Picture implements View.OnClickListener {
	// network data
	public static final String KEY_FILE_URL = "picurl";
	public static final String KEY_MD5 = "md5";
	public static final String KEY_LINK_URL = "action";
	public static final String KEY_VALID_START_TIME = "start";
	public static final String KEY_VALID_END_TIME = "end";
	
	// database info
	private int mNoteId;
	private String mFileUrl;
	private long mValidStartTime;
	private long mValidEndTime;
	private String mFileName;
	private String mLinkUrl;
	private String mMD5;
	
	private static final String TAG = "Picture";
	
	/**
	 * Pops the pool head under the lock; a reused instance was cleared by recycle, so only the
	 * note id is set here. With an empty pool a new instance is built.
	 */
	public static Picture obtain(int noteid) {
        synchronized (sPoolSync) {
            if (sPool != null) {
            	Picture m = sPool;
                sPool = sPool.next;
                m.next = null;
                sPoolSize--;
                m.mNoteId = noteid;
                return m;
            }
        }
        return new Picture(noteid);
    }

    /**
     * Fields are cleared before pooling so the next obtain gets no stale data. Once 20 instances
     * are pooled, further ones are simply dropped. The caller must stop using this instance, since
     * obtain may hand it out again.
     */
    public void recycle() {
        init();

        synchronized (sPoolSync) {
            if (sPoolSize < MAX_POOL_SIZE) {
                next = sPool;
                sPool = this;
                sPoolSize++;
            }
        }
    }
	
	/**
	 * Matches file URL, start time, end time and MD5 in that order; the link URL is not compared.
	 * A missing key throws JSONException, which is logged and yields false. An empty time string
	 * counts as -1, so it matches only a stored -1.
	 */
	public boolean equal2JsonData(JSONObject json) {
		boolean b = false;
		
		if (json != null) {
			try {
				String fileurl = json.getString(KEY_FILE_URL);
				if (fileurl != null && fileurl.equals(mFileUrl)) {
					long l1 = -1;
					String validstarttime = json.getString(KEY_VALID_START_TIME);
					if (validstarttime != null && validstarttime.length() > 0) {
						l1 = Long.valueOf(validstarttime);
					}
					if (l1 == mValidStartTime) {
						long l2 = -1;
						String validendtime = json.getString(KEY_VALID_END_TIME);
						if (validendtime != null && validendtime.length() > 0) {
							l2 = Long.valueOf(validendtime);
						}
						if (l2 == mValidEndTime) {
							String md5 = json.getString(KEY_MD5);
							if (md5 != null && md5.equals(mMD5)) {
								b = true;
							}
						}
					}
				}
			}
			catch (JSONException e) {
				LogUtils.e(TAG, e);
			}
		}
		
		return b;
	}
	
	/**
	 * Fields are assigned as they are read, so a missing key partway leaves the earlier ones
	 * updated while returning false. An empty time string keeps the previous value.
	 */
	public boolean setJsonData(JSONObject json) {
		boolean ret = false;
		
		try {
			mFileUrl = json.getString(KEY_FILE_URL);
			mLinkUrl = json.getString(KEY_LINK_URL);
			
			String validstarttime = json.getString(KEY_VALID_START_TIME);
			if (validstarttime != null && validstarttime.length() > 0) {
				mValidStartTime = Long.valueOf(validstarttime);
			}
			
			String validendtime = json.getString(KEY_VALID_END_TIME);
			if (validendtime != null && validendtime.length() > 0) {
				mValidEndTime = Long.valueOf(validendtime);
			}
			
			mMD5 = json.getString(KEY_MD5);
			// local file is named after the MD5 plus the extension of the remote file
			mFileName = new String(mMD5);
			
			if (mFileUrl != null && mFileUrl.length() > 0) {
				// With no slash, lastIndexOf gives -1 and the whole URL is the name. Example:
				// picurl ".../x/b.png" with md5 "abc" gives local name "abc.png"; a name without a
				// dot adds no extension.
				String filename = mFileUrl.substring(mFileUrl.lastIndexOf("/") + 1);
				if (filename != null && filename.lastIndexOf(".") >= 0) {
					String postfix = filename.substring(filename.lastIndexOf("."));
					mFileName += postfix;
				}
			}
			
			ret = true;
		}
		catch (JSONException e) {
			LogUtils.e(TAG, e);
		}
		
		return ret;
	}
	
	/**
	 * Columns are looked up by name. A missing required column logs and returns false, keeping
	 * fields already set. Only link_url is optional.
	 */
	public boolean setPictureInfo(Cursor c) {
		boolean ret = false;
		
		int index = c.getColumnIndex("file_url");
		if (index >= 0) {
			mFileUrl = c.getString(index);
		}
		else {
			LogUtils.w(TAG, "setRecordInfo(), get file Url failed!");
			return ret;
		}
		
		index = c.getColumnIndex("md5");
		if (index >= 0) {
			mMD5 = c.getString(index);
		}
		else {
			LogUtils.w(TAG, "setRecordInfo(), get file MD5 failed!");
			return ret;
		}
		
		index = c.getColumnIndex("file_name");
		if (index >= 0) {
			mFileName = c.getString(index);
		}
		else {
			LogUtils.w(TAG, "setRecordInfo(), get file name failed!");
			return ret;
		}
		
		index = c.getColumnIndex("start_time");
		if (index >= 0) {
			mValidStartTime = c.getLong(index);
		}
		else {
			LogUtils.w(TAG, "setRecordInfo(), get start time failed!");
			return ret;
		}
		
		index = c.getColumnIndex("end_time");
		if (index >= 0) {
			mValidEndTime = c.getLong(index);
		}
		else {
			LogUtils.w(TAG, "setRecordInfo(), get end time failed!");
			return ret;
		}
		
		index = c.getColumnIndex("note_index");
		if (index >= 0) {
			mNoteId = c.getInt(index);
		}
		else {
			LogUtils.w(TAG, "setRecordInfo(), get noteid failed!");
			return ret;
		}
		
		index = c.getColumnIndex("link_url");
		if (index >= 0) {
			mLinkUrl = c.getString(index);
		}
		
		ret = true;
		
		return ret;
	}
	
	/**
	 * Uses the same column names that setPictureInfo reads, so a row round-trips. Null strings are
	 * stored as empty strings, except MD5, which is put as is.
	 */
	public void getPictureInfo(ContentValues values) {
		if (values != null) {
			values.put("file_url", (mFileUrl == null ? "" : mFileUrl));
			values.put("file_name", (mFileName == null ? "" : mFileName));
			values.put("start_time", mValidStartTime);
			values.put("end_time", mValidEndTime);
			values.put("note_index", mNoteId);
			values.put("link_url", (mLinkUrl == null ? "" : mLinkUrl));
			values.put("md5", mMD5);
		}
	}
	
	public void setNoteId(int id) {
		mNoteId = id;
	}
	
	public int getNoteId() {
		return mNoteId;
	}
	
	public String getFileUrl() {
		return mFileUrl;
	}
	
	public long getValidStartTime() {
		return mValidStartTime;
	}
	
	public long getValidEndTime() {
		return mValidEndTime;
	}
	
	public String getLocalFileName() {
		return mFileName;
	}
	
	public String getLinkUrl() {
		return mLinkUrl;
	}
	
	public String getMD5String() {
		return mMD5;
	}
	
	/**
	 * Overdue at or after the end time; after init the end time is 0, so a cleared instance is
	 * always overdue.
	 */
	public boolean isPictureOverdue() {
		long l = System.currentTimeMillis();
		if (l >= mValidEndTime) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * The path is joined by plain concatenation, so it must end with a separator, e.g.
	 * "/sdcard/pics/" + "abc.png".
	 */
	public boolean isPictureExists(String localpath) {
		boolean b = false;
		
		if (localpath != null && !localpath.isEmpty()) {
			String filename = localpath + mFileName;
			File f = new File(filename);
			if (f != null && f.isFile()) {
				b = f.exists();
			}
		}
		
		return b;
	}
	
	public boolean isPictureValid() {
		long l = System.currentTimeMillis();
		// Valid only strictly inside the window; a time equal to either bound is invalid.
		if ((l >= mValidEndTime) || (l <= mValidStartTime)) {
			return false;
		}
		else {
			return true;
		}
	}
	
	/**
	 * Returns File.delete's result, false when the file is absent.
	 */
	public boolean deletePicture(String localpath) {	
		String filename = localpath + mFileName;
		File f = new File(filename);
		
		return f.delete();
	}

	@Override
	public void onClick(View v) {
		if (mLinkUrl != null && mLinkUrl.length() > 0) {
			Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(mLinkUrl));
			// Starting an activity from a non-Activity context requires a new task; if no app
			// handles the URI, the exception is logged.
			web.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				v.getContext().startActivity(web);
			}
			catch (ActivityNotFoundException e) {
				LogUtils.e(TAG, e);
			}
			
		}
	}
	
	// ======================================================
	// obtain and recycle
	private Picture next;

    /**
     * Head of the pool, a singly linked list chained through next and guarded by sPoolSync.
     */
    private static Picture sPool;
    private static final Object sPoolSync = new Object();
    private static int sPoolSize = 0;
    private static final int MAX_POOL_SIZE = 20;

    /**
     * Clears all fields: note id -1, times 0, strings null.
     */
    private void init() {
        mNoteId = -1;
        mFileUrl = null;
        mValidStartTime = 0;
        mValidEndTime = 0;
        mFileName = null;
        mLinkUrl = null;
        mMD5 = null;
    }
	
	private Picture(int noteid) {
		init();
		mNoteId = noteid;
	}

}
