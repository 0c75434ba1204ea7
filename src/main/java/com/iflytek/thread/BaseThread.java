package com.iflytek.thread;

/**
 * 工作线程基类：子类在 threadProc 中循环处理，直到 running 为 false
 */
public abstract class BaseThread extends Thread {
	protected volatile boolean running = true;

	protected abstract void threadProc();

	@Override
	public final void run() {
		threadProc();
		running = false;
	}

	/**
	 * 停止线程
	 * @param timeout 等待线程结束的最长时间(ms)，0 表示不等待
	 */
	public void stop(int timeout) {
		running = false;
		interrupt();
		if (timeout > 0 && currentThread() != this) {
			try {
				join(timeout);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// 被 stop 打断
		}
	}
}
