/*
 * Sends a user-info request built from a BaseUserInfo through getUserHandler, which reports back
 * through the nested listener. Unlike the ranking and medal requests, udata here carries the user
 * data as a plain JSON object rather than an encrypted string. Only the whole envelope is
 * encrypted, with a null key argument, and it is then URL-encoded under "data".
 */
package com.zenlalio.android.health.user;

import com.zenlalio.android.health.zalrelor.BaseUserInfo;
import com.zenlalio.android.health.network.AESencrp;
import com.zenlalio.android.health.util.LogUtils;
import com.zenlalio.android.health.util.StringUtils;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class GetUserTask {
	private static final String TAG = "GetUserTask";
	private getUserHandler mHandler;
	
	public static interface UpdateUserFromServiceCompleteListener {
		public void onUpdateUserFromServiceComplete(Object result, int resultcode);
	}

	public GetUserTask() {
		LogUtils.d(TAG, "GetUserTask() <init>");
		mHandler = new getUserHandler();
	}

	public void quit() {
		mHandler.quit();
		mHandler = null;
	}

	public void updateUserFromService(BaseUserInfo model,
			UpdateUserFromServiceCompleteListener listener) {
		LogUtils.d(TAG, "updateUserFromService()");
		if (model == null) {
			// A null model is only logged, and no request is made.
			LogUtils.d(TAG, "getUserById() return null");
		} else {
			JSONObject userInfo = new JSONObject();
			model.getUserInfo2(userInfo);
			try {
				JSONObject object = new JSONObject();
				object.put("userid",
						StringUtils.getString(model.getChannel()) + "_"
								+ StringUtils.getString(model.getLonginId()))
						.put("meid",
								StringUtils.getString(model.getDeviceId()))
						.put("action", "static").put("udata", userInfo);
				HashMap<String, String> kvs = new HashMap<String, String>();
				kvs.put("data", URLEncoder.encode(AESencrp.encrypt(object.toString(), null)));

				LogUtils.d(TAG, "get_user=" + object.toString());
				mHandler.updateUser(kvs, listener);
			} catch (JSONException e) {
				// Errors are printed, and the listener is not called.
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
