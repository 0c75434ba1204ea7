package com.zenlalio.android.health.pictures;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pictures of one feature (a place in the app that shows server pictures).
 */
public class PictureNote {
	public static final String KEY_FEATURE = "feature";
	public static final String KEY_CONTENT = "content";

	public String mFeature;
	// index of the feature in PictureManager.PIC_FEATURE_ARRAY
	public int mPosition;
	public String mLocalDir;
	public int mPlayIndex;
	public ArrayList<Picture> mPictures;

	/**
	 * @return index of the feature in PictureManager.PIC_FEATURE_ARRAY, -1 if unknown
	 */
	public static int transNameToIndex(String feature) {
		for (int i = 0; i < PictureManager.PIC_FEATURE_ARRAY.length; i++) {
			if (PictureManager.PIC_FEATURE_ARRAY[i].equals(feature)) {
				return i;
			}
		}
		return -1;
	}

	public static String transIndexToName(int index) {
		if (index < 0 || index >= PictureManager.PIC_FEATURE_ARRAY.length) {
			return null;
		}
		return PictureManager.PIC_FEATURE_ARRAY[index];
	}

	/**
	 * Builds a note from one item of the server's picture list:
	 * {"feature": name, "content": [picture, ...]}. Its local directory is created.
	 *
	 * @return null if the feature is unknown
	 */
	public static PictureNote createFromJson(JSONObject json) throws JSONException {
		String feature = json.getString(KEY_FEATURE);
		int index = transNameToIndex(feature);
		if (index < 0) {
			return null;
		}
		PictureNote note = obtain();
		note.mFeature = feature;
		note.mPosition = index;
		note.mLocalDir = PictureManager.PICTURE_FILE_PATH + index + "/";
		note.mPlayIndex = 0;
		note.mPictures = new ArrayList<Picture>();

		JSONArray content = json.getJSONArray(KEY_CONTENT);
		for (int i = 0; i < content.length(); i++) {
			Picture pic = Picture.obtain(index);
			if (pic.setJsonData(content.getJSONObject(i))) {
				note.mPictures.add(pic);
			} else {
				pic.recycle();
			}
		}
		new File(note.mLocalDir).mkdirs();
		return note;
	}

	// ======================================================
	// obtain and recycle
	private PictureNote next;

	private static PictureNote sPool;
	private static final Object sPoolSync = new Object();
	private static int sPoolSize = 0;
	private static final int MAX_POOL_SIZE = 10;

	public static PictureNote obtain() {
		synchronized (sPoolSync) {
			if (sPool != null) {
				PictureNote m = sPool;
				sPool = sPool.next;
				m.next = null;
				sPoolSize--;
				return m;
			}
		}
		return new PictureNote();
	}

	public void recycle() {
		mFeature = null;
		mPosition = -1;
		mLocalDir = null;
		mPlayIndex = 0;
		mPictures = null;

		synchronized (sPoolSync) {
			if (sPoolSize < MAX_POOL_SIZE) {
				next = sPool;
				sPool = this;
				sPoolSize++;
			}
		}
	}
}
