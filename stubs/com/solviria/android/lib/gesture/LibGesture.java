package com.solviria.android.lib.gesture;

import java.util.LinkedList;

/**
 * Stand-in for the HAL of the ADUX1020 gesture and heart-rate sensor (a native library and the
 * chip behind it): a plain device. What a finger does on the sensor is fed through putFinger and
 * swipe; process() hands out one event a reading, as the chip does:
 * - heart mode (5): the state in gestureReserved, from the readings in a row with a finger on the
 *   sensor (none: 0 no finger; one: 1 no stable data yet; two: 2 measuring; from the third on:
 *   3 pulse available, heartRate the finger's pulse);
 * - gesture modes (1 to 3): the swipe's positions, gestureId by its direction after the configured
 *   orientation (1 left, 2 right, 3 up, 4 down; 0 no movement) and gestureLength its length.
 * In mode 0 the sensor is idle and gives nothing. Register writes and calibration always succeed.
 * Feeding returns once the reader of the events has handled the reading (or after 2 s).
 */
public class LibGesture {
	private static final int MODE_IDLE = 0;
	private static final int MODE_HEART = 5;
	private static final int PULSE_AVAILABLE = 3;
	private static final int SAMPLE_PERIOD_MS = 50;
	private static final int FEED_TIMEOUT_MS = 2000;

	private static final LinkedList<Event> sReadings = new LinkedList<Event>();
	// readings fed, handed out, and handled (all up to that number)
	private static int sFed;
	private static int sTaken;
	private static int sDone;

	private int mMode;
	private int mTranspose;
	private int mInvertX;
	private int mInvertY;
	private int mFingerReadings;
	private int mHeld;

	/**
	 * One reading with a finger of this pulse (beats a minute) on the sensor; 0 = no finger.
	 */
	public static void putFinger(int heartRate) {
		Event reading = new Event();
		reading.heartRate = heartRate;
		feed(reading);
	}

	/**
	 * A finger passing over the sensor from (x1, y1) to (x2, y2).
	 */
	public static void swipe(int x1, int y1, int x2, int y2) {
		Event reading = new Event();
		reading.x1 = x1;
		reading.y1 = y1;
		reading.x2 = x2;
		reading.y2 = y2;
		feed(reading);
	}

	private static synchronized void feed(Event reading) {
		sReadings.add(reading);
		int seq = ++sFed;
		LibGesture.class.notifyAll();
		try {
			for (int waited = 0; sDone < seq && waited < FEED_TIMEOUT_MS; waited += SAMPLE_PERIOD_MS) {
				LibGesture.class.wait(SAMPLE_PERIOD_MS);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static void done(int seq) {
		if (seq > sDone) {
			sDone = seq;
			LibGesture.class.notifyAll();
		}
	}

	public int setMode(int mode) {
		synchronized (LibGesture.class) {
			mMode = mode;
			mFingerReadings = 0;
			// what was fed for the last mode is gone
			sReadings.clear();
			sTaken = sFed;
			done(sFed);
		}
		return 0;
	}

	public int regWrite(int addr, int val) {
		return 0;
	}

	public int configure(Configuration cfg) {
		return orientationConfig(cfg.transpose, cfg.invertX, cfg.invertY);
	}

	public int orientationConfig(int transpose, int invertX, int invertY) {
		mTranspose = transpose;
		mInvertX = invertX;
		mInvertY = invertY;
		return 0;
	}

	public int calibrate() {
		return 0;
	}

	/**
	 * Fills evt from the next reading, waiting for one up to a sample period.
	 *
	 * @return 0 when evt was filled, 1 when there was no data
	 */
	public int process(Event evt) throws LibGestureException {
		Event reading;
		synchronized (LibGesture.class) {
			// a reader being stopped takes nothing more (the mode change releases its reading)
			if (Thread.currentThread().isInterrupted()) {
				return 1;
			}
			// the reader comes back: the last reading is handled
			done(mHeld);
			if (mMode != MODE_IDLE && sReadings.isEmpty()) {
				try {
					LibGesture.class.wait(SAMPLE_PERIOD_MS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return 1;
				}
			}
			if (mMode == MODE_IDLE || sReadings.isEmpty()) {
				return 1;
			}
			reading = sReadings.removeFirst();
			mHeld = ++sTaken;
		}
		if (mMode == MODE_HEART) {
			mFingerReadings = reading.heartRate > 0 ? mFingerReadings + 1 : 0;
			evt.gestureReserved = Math.min(mFingerReadings, PULSE_AVAILABLE);
			evt.heartRate = evt.gestureReserved == PULSE_AVAILABLE ? reading.heartRate : 0;
			return 0;
		}
		evt.x1 = reading.x1;
		evt.y1 = reading.y1;
		evt.x2 = reading.x2;
		evt.y2 = reading.y2;
		int dx = reading.x2 - reading.x1;
		int dy = reading.y2 - reading.y1;
		if (mTranspose != 0) {
			int t = dx;
			dx = dy;
			dy = t;
		}
		dx = mInvertX != 0 ? -dx : dx;
		dy = mInvertY != 0 ? -dy : dy;
		if (dx == 0 && dy == 0) {
			evt.gestureId = 0;
		} else if (Math.abs(dx) >= Math.abs(dy)) {
			evt.gestureId = dx < 0 ? 1 : 2;
		} else {
			evt.gestureId = dy < 0 ? 3 : 4;
		}
		evt.gestureLength = (int) Math.round(Math.hypot(dx, dy));
		return 0;
	}
}
