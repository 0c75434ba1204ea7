/*
 * Callback contract for a speech session: grammar IDs, search data, recognition chunks with an end
 * flag, session start, errors, traffic.
 */
package com.iflytek.business.speech.msc.interfaces;

public interface IMscListener {
	public void onContactGrammarID (String grammarId, int i);
	public void onSearchResult(byte[] clientData, int i);
	public void onResult(byte[] recognition, boolean isEnd);
	public void onSessionBegin();
	public void onError(int errorCode);
	void setLastTrafficFlow(int lastUpTraffic, int lastDownTraffic);
}
