/*
 * Issues a GET with no body to the url fixed at construction.
 */
package com.zalrelor.uac.android.api.ws2;

public class GetAgent extends HTTPAgent {
	private String url = null;
	
	public GetAgent(String url) {
		this.url = url;
	}
	
	@Override
	public void execute() {
		execute(url, null);
	}
}
