/*
 * A Runnable that start hands to a new WaitableThreadRunner. getId, isAlive and shutdown delegate
 * to the current runner; with no runner they return 0, return false, or do nothing.
 */
package com.iflytek.thread;

public abstract class WaitableThread implements Runnable {
	private WaitableThreadRunner mRunningThread;

	long mWaitTime;

	public WaitableThread() {
		mWaitTime = 0;
	}

	public WaitableThread(long waittime) {
		mWaitTime = waittime;
	}

	public static void sleep(long time) throws InterruptedException {
		Thread.sleep(time);
	}

	public long getId() {
		return mRunningThread != null ? mRunningThread.getId() : 0;
	}

	public boolean isAlive() {
		return mRunningThread != null ? mRunningThread.isRunning() : false;
	}

	abstract public void run();

	public void shutdown() {
		final WaitableThreadRunner thread = mRunningThread;
		if (null != thread){
			thread.requestStop();
		}
	}

	public void start() {
		if (!isAlive()) {
			mRunningThread = new WaitableThreadRunner(this);
			mRunningThread.begin();
		} else {
			// A second start while the runner is alive creates no new runner; it interrupts the
			// existing one instead.
			mRunningThread.interrupt();
		}
	}
}
