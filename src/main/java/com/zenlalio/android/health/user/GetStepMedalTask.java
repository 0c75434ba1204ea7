/*
 * Builds an encrypted step-medal request from a BaseUserInfo and sends it through
 * GetStepMedalHandler, which the constructor creates, so the listener fires on the thread that
 * constructed this task. The user info writes its medal data into a JSON object, which is
 * encrypted with a session-derived key and placed in an envelope holding the user and device ids.
 * The envelope is encrypted again, URL-encoded and posted as "data". quit stops the shared worker
 * looper and drops the handler.
 */
package com.zenlalio.android.health.user;

import com.zenlalio.android.health.zalrelor.BaseUserInfo;
import com.zenlalio.android.health.network.AESencrp;
import com.zenlalio.android.health.util.LogUtils;
import com.zenlalio.android.health.util.StringUtils;

import java.net.URLEncoder;
import java.security.Key;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetStepMedalTask {
	private static final String TAG = "GetStepMedalTask";
	private GetStepMedalHandler mHandler;

	public static interface UpdateGetStepMedalFromServiceCompleteListener {
		public void onUpdateGetStepMedalFromServiceComplete(Object result,int resultcode);
	}

	public GetStepMedalTask() {
		LogUtils.d(TAG,"GetStepMedalTask() <init>");
		mHandler = new GetStepMedalHandler();
	}

	public void quit() {
		mHandler.quit();
		mHandler = null;
	}

	public void updateGetStepMedalFromService(BaseUserInfo userinfo,UpdateGetStepMedalFromServiceCompleteListener listener) {
		LogUtils.d(TAG,"GetStepMedalTask()");
		// A null user is only logged: nothing is sent and the listener never fires.
		if (userinfo == null) {
			LogUtils.d(TAG,"getUserById() return null");
		} else {
			JSONObject decribeobject = new JSONObject();
			userinfo.getStepMedal(decribeobject);
			try {
				JSONObject object = new JSONObject();
				Key key = AESencrp.generateKey(StringUtils.getString(userinfo.getSession()));
				object.put("userid",
						StringUtils.getString(userinfo.getChannel()) + "_"
								+ StringUtils.getString(userinfo.getLonginId()))
						.put("meid",
								StringUtils.getString(userinfo.getDeviceId()))
						.put("action", "random")
						.put("udata",
								AESencrp.encrypt(decribeobject.toString(), key));

				HashMap<String, String> kvs = new HashMap<String, String>();
				kvs.put("data", URLEncoder.encode(AESencrp.encrypt(object.toString(), null)));

				LogUtils.d(TAG, "base_data=" + object.toString());
				// The send is asynchronous, so this method returns before any response arrives.
				mHandler.GetStepMedalFromService(kvs, listener);
			} catch (JSONException e) {
				// Failures while building the request are printed, and the listener is not called.
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
