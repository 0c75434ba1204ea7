/*
 * Runs a WaitableThread's run method on its own thread, sleeping on this object's monitor for the
 * target's mWaitTime so that requestStop can clear the running flag and notify it early.
 */
package com.iflytek.thread;

final class WaitableThreadRunner extends Thread {
	private boolean running = false;

	private WaitableThread target;

	WaitableThreadRunner(WaitableThread target) {
		super();
		this.target = target;
	}

	private synchronized void wakeWaiter() {
		notify();
	}

	public final void begin() {
		running = true;
		start();
	}

	public final void requestStop() {
		running = false;
		wakeWaiter();
	}

	public final boolean isRunning() {
		return running;
	}

	// Runs the target once, then waits; an interrupt during the wait runs it again.
	public final synchronized void run() {
		while (running) {
			target.run();
			if (running && target.mWaitTime > 0) {
				try {
					// wait releases this monitor, which lets wakeWaiter enter and notify.
					wait(target.mWaitTime);
				} catch (InterruptedException ie) {
					continue;
				}
				break;
			} else {
				break;
			}
		}
		running = false;
	}
}
