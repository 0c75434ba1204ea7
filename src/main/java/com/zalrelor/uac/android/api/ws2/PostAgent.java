/*
 * POSTs a string body, passed through zip, to a fixed url; when zip returns null, including for a
 * null body, no request is sent and rcode becomes 4007.
 */
package com.zalrelor.uac.android.api.ws2;

import com.zalrelor.uac.android.api.util.LOG;

public class PostAgent extends HTTPAgent {
	private static final String TAG = "PostAgent";
	private String url = null;
	private String req = null;
	
	public PostAgent(String url, String req) {
		this.url = url;
		this.req = req;
	}
	
	@Override
	public void execute() {
		byte[] buffer = zip(this.req);
		if (buffer == null) {
			LOG.e(TAG, "[req:" + this.req + "] zip failed");
			this.rcode = 4007;
			return ;
		}
		
		execute(url, buffer);
	}
}
