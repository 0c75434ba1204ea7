/*
 * Builds an encrypted ranking request from a RankingModel and passes it to GetPersonalRankHandler,
 * which delivers the outcome through the nested listener. The model writes its ranking data into a
 * JSON object, which is encrypted with a key derived from the model's session and placed in an
 * envelope naming the user and device. The envelope is then encrypted again, URL-encoded and sent
 * under the form field "data". quit nulls the handler, so it must be the last call on an instance.
 */
package com.zenlalio.android.health.user;

import com.zenlalio.android.common.ui.model.RankingModel;
import com.zenlalio.android.health.network.AESencrp;
import com.zenlalio.android.health.util.LogUtils;
import com.zenlalio.android.health.util.StringUtils;

import java.net.URLEncoder;
import java.security.Key;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPersonalRankTask {
	private static final String TAG = "GetPersonalRankTask";
	private GetPersonalRankHandler mHandler;

	public static interface UpdatePersonalRankingFromServiceCompleteListener {
		public void onUpdatePersonalRankingFromServiceComplete(Object result,int resultcode);
	}

	public GetPersonalRankTask() {
		LogUtils.d(TAG,"PersonalRankingTask() <init>");
		mHandler = new GetPersonalRankHandler();
	}

	public void quit() {
		mHandler.quit();
		mHandler = null;
	}

	public void updatePersonalRankingFromService(RankingModel model,UpdatePersonalRankingFromServiceCompleteListener listener) {
		LogUtils.d(TAG,"updateRankingFromService()");
		// A null model is only logged: nothing is sent and the listener is never called.
		if (model == null) {
			LogUtils.d(TAG,"getUserById() return null");
		} else {
			JSONObject userInfo = new JSONObject();
			model.getPersonalRanking(userInfo);
			try {
				JSONObject object = new JSONObject();
				// The udata payload is encrypted with a key built from the session string, while
				// userid joins the channel and login id strings with an underscore.
				Key key = AESencrp.generateKey(StringUtils.getString(model.getSession()));
				object.put("userid",
						StringUtils.getString(model.getChannel()) + "_"
								+ StringUtils.getString(model.getLonginId()))
						.put("meid",
								StringUtils.getString(model.getDeviceId()))
						.put("action", "random")
						.put("udata",
								AESencrp.encrypt(userInfo.toString(), key));

				HashMap<String, String> kvs = new HashMap<String, String>();

				// The whole envelope is encrypted a second time, with a null key argument, and
				// then URL-encoded so it can travel as a form value.
				kvs.put("data", URLEncoder.encode(AESencrp.encrypt(object.toString(), null)));

				LogUtils.d(TAG, "base_data=" + object.toString());
				mHandler.updateRanking(kvs, listener);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
