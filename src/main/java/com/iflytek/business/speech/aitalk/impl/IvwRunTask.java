/*
 * The body of one wake-word session, run on its own thread by IvwEngine. It waits up to 2 s for
 * the engine's run lock, then resets and starts the native engine while holding it. It releases
 * the lock and reports through the listener. A wake result is reported as onIvwResult. Otherwise
 * it reports an error code: 800030 if the lock was not obtained, the native start's code if that
 * was nonzero, or 800032.
 */
package com.iflytek.business.speech.aitalk.impl;

import com.iflytek.aitalk.Ivw;
import com.iflytek.business.speech.aitalk.interfaces.IIvwListener;
import com.iflytek.util.log.Logging;

import java.util.concurrent.TimeUnit;

final class IvwRunTask implements Runnable {
	
	private IvwEngine engine;
	private IIvwListener listener;
	private IIvwListener callback;
	private String keywordFile;
	private String cmdFile;
	/**
	 * Records whether tryLock succeeded, so the finally block unlocks only a lock this task holds.
	 */
	private boolean locked;
	String logTag;
	private int result;

	IvwRunTask(IvwEngine engine, IIvwListener listener, String keywordFile, String cmdFile) {
		this.engine = engine;
		this.listener = listener;
		this.keywordFile = keywordFile;
		this.cmdFile = cmdFile;
		locked = false;
		logTag = "SPEECH_IvwEngine";
		result = 0;
	}

	@Override
	public final void run() {
		callback = listener;
		try {
			Logging.i("SPEECH_IvwEngine", "IvwRunThread  start");
			// 等待运行锁最多2s
			locked = engine.mRunlock.tryLock(2000L, TimeUnit.MILLISECONDS);
			// If the lock is still held after 2 s, the native engine is stopped and this run ends
			// with 800030.
			if (!locked) {
				Ivw.JniStop();

				Logging.e(logTag, "IvwRunThread tryLock  is unavailable");

				result = 800030;
				return;
			} else {
				Ivw.reset();
				Logging.i(logTag, "IvwRunThread  begin.");
				result = Ivw.JniStart(keywordFile, cmdFile);

				if (result != 0)
					Logging.i(logTag, "IvwRunThread Start Error! nRet = " + result);
			}
			Logging.i(logTag, "IvwRunThread run ok ");
		} catch (InterruptedException e) {
			Logging.e(logTag, "IvwRunThread interrupted");
		} finally {
			// The lock is released before the callback, so IvwEngine reports the run as finished
			// by the time the listener hears of it.
			if (locked)
				engine.mRunlock.unlock();
			if (callback != null) {
				if (Ivw.getResult()) {
					callback.onIvwResult();
				} else {
					// A run with no wake result, including a clean start or an interrupted wait,
					// still reports an error, using 800032.
					if (result == 0)
						result = 800032;
					callback.onIvwError(result);
				}
			}
			Logging.i(logTag, "IvwRunThread run End!");
		}
	}
}
