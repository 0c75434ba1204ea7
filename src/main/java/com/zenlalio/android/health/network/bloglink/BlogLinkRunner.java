/*
 * Fetches one blog summary for a device code over HTTP, copies its id, abstract, title and image
 * into the held SingleBlogAbs, and notifies registered Observers. It is meant to run on its own
 * thread. Observers read the result through getSingleBlogAbs, and they are notified only when the
 * JSON parse succeeds.
 */
package com.zenlalio.android.health.network.bloglink;

import android.os.Looper;

import com.zenlalio.android.health.network.HttpManager;
import com.zenlalio.android.health.util.LogUtils;

import java.net.URLDecoder;
import java.util.Observable;

import org.json.JSONObject;

public class BlogLinkRunner extends Observable implements Runnable {

	private String tag = "BlogLinkRunner";
	private SingleBlogAbs blogAbs = new SingleBlogAbs();
	private String imei;

	/**
	 * A null code is replaced by "0", so the request URL always carries an mcode value.
	 */
	public BlogLinkRunner(String imei) {
		if (imei == null) {
			this.imei = "0";
		} else {
			this.imei = imei;
		}
	}

	public SingleBlogAbs getSingleBlogAbs() {
		return blogAbs;
	}

	public void setSingleBlogAbs(SingleBlogAbs blogAbs) {
		this.blogAbs = blogAbs;
	}

	@Override
	public void run() {
		
		// Gives this thread a Looper; loop is reached only after a successful parse, since every
		// failure returns first.
		Looper.prepare();
		
		String url = String
				.format("http://health.example/HealthManager/blog.do?mcode=%s",
						imei);
		try {
			String blogrtn = HttpManager.get(url);
			LogUtils.d(tag, "run, get rtn: " + blogrtn);

			if (blogrtn == null || blogrtn.isEmpty()) {
				LogUtils.w(tag, "http return is empty");
				return;
			}

			String blogStr = URLDecoder.decode(blogrtn);
			LogUtils.d(tag, "run, rtn decode: " + blogStr);
			// the server answers with a short error code instead of JSON on failure
			if (blogStr == null
					|| blogStr.equalsIgnoreCase("201")
					|| blogStr.equalsIgnoreCase("202")
					|| blogStr
							.equalsIgnoreCase("203")) {
				LogUtils.e(tag, "ruturn is " + blogStr + "; url is " + url);
				return;
			} else {
				JSONObject blogObj = new JSONObject(blogStr);

				blogAbs.setId(blogObj.getString("id"));
				blogAbs.setAbs(blogObj.getString("abs"));
				blogAbs.setTitle(blogObj.getString("title"));
				blogAbs.setImage(blogObj.getString("image"));

				// Observable sends nothing unless setChanged comes before notifyObservers.
				setChanged();
				notifyObservers();

			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e(tag, e.getMessage());
			return;
		}
		
		Looper.loop();
	}
}
