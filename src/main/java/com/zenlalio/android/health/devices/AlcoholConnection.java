/*
 * Reads raw bytes from a device stream on one thread and decodes them into framed commands on a
 * second thread, which passes each command to the inherited handler. The two threads share a
 * 2048-byte cache and its fill length, and both touch them only while holding mLock. The reader
 * appends bytes and the parser consumes whole frames from the front. connect() must run before any
 * data flows, because it starts both threads. The countdown methods make the reader disconnect
 * after 30000 ms with no data, and disConnect() stops both threads.
 */
package com.zenlalio.android.health.devices;

import android.os.Message;
import android.util.Log;

import com.zenlalio.android.health.util.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Which frame layouts are accepted depends on getConnectionMode(). Mode 0 looks only for a 0x05
 * header followed by four ASCII bytes. Modes 2, 3 and 4 each check their own set of header bytes
 * with XOR checksums.
 */
public class AlcoholConnection extends Connection {

	private static final String TAG = "AlcoholConnection";
	/**
	 * Both thread fields are replaced together in connect() and cleared together in disConnect(),
	 * so at most one reader and one parser exist per instance.
	 */
	private AlcoholThread mConnectedThread;
	private ParseThread mParseThread;
	/**
	 * Guards mCache and mBufferLen between the reader and parser threads, and also wraps the
	 * countdown flag change in stopCountDown().
	 */
	private final Object mLock = new Object();
	private final int BUFFER_LEN = 1024 * 2;
	private byte[] mCache = new byte[BUFFER_LEN];// 用来缓存接收到串口数据，留待解析
	private int mBufferLen = 0;// 缓存的数据长度

	public AlcoholConnection(InputStream is, OutputStream os) {
		super(is, os);
	}

	/**
	 * Does nothing before connect() has created the reader thread.
	 */
	@Override
	public void startMonitorConnectTimeOut() {
		if (mConnectedThread != null)
			mConnectedThread.startCountDown();
	}

	@Override
	public void stopMonitorConnectTimeOut() {
		if (mConnectedThread != null)
			mConnectedThread.stopCountDown();
	}

	@Override
	public void sendDisconnectMsg() {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = 22;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Polls the input stream, appends any bytes it reads to the shared cache, and enforces the
	 * no-data timeout while a countdown is active. It ends on cancel, loss of connection, an
	 * IOException from receive, the timeout, or any other exception, including the
	 * InterruptedException raised by cancel() during its sleep.
	 */
	private class AlcoholThread extends Thread {
		private long mStartTime = 0;
		private boolean mIsCanceled = false;
		private boolean mIsCountdown = false;

		public void cancel() {
			mIsCanceled = true;
			interrupt();
		}

		/**
		 * Resetting mStartTime to 0 makes the next loop pass stamp the current time, so the
		 * timeout window starts from the first poll after this call, not from any earlier value.
		 */
		public void startCountDown() {
			mIsCountdown = true;
			mStartTime = 0;
		}

		public void stopCountDown() {
			synchronized (mLock) {
				mIsCountdown = false;
				LogUtils.d(TAG, "AlcoholThread, stopCountDown, mIsCountdown=" + mIsCountdown);
			}
		}

		@Override
		public void run() {
			LogUtils.d(TAG, "run()");
			setName("AlcoholThread");

			try {
				if (mHandler == null) {
					LogUtils.e(TAG, "AlcoholThread.run()," + "getHandler return null! return");
					return;
				}
				Message msg = mHandler.obtainMessage();
				msg.what = 21;
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				return;
			}

			int ba = 0;
			int len = 1024;
			byte[] buffer = new byte[len];

			for (;;) {
				// Reads isConnected() and the cancel flag fresh on every pass. Once either fails,
				// the thread logs and ends without sending a disconnect message.
				if (isConnected() && !mIsCanceled) {
					try {
						ba = 0;
						try {
							// An IOException here is only logged, and ba stays 0, so this pass
							// counts as a pass with no data rather than a disconnect.
							ba = mInput.available();
						} catch (IOException e) {
							LogUtils.e(TAG, e);
						}

						long currTime = System.currentTimeMillis();

						// The start time is stamped only when a countdown is active and has no
						// stamp yet. Otherwise it is left alone.
						if (!mIsCountdown || mStartTime != 0) {
							;
						} else {
							mStartTime = currTime;
						}

						// Example: with the countdown stamped at t=1000 ms and no bytes arriving,
						// the first empty poll at or after t=31000 sends message 22, disconnects
						// and ends the loop.
						if (ba <= 0) {
							if (mIsCountdown && mStartTime > 0
									&& currTime - mStartTime >= 30000) {
								LogUtils.d(TAG, "AlcoholThread, run, mIsCountdown="
										+ mIsCountdown);
								LogUtils.d(TAG, "AlcoholThread.run(),not receive data more than 8 second, disconnect!");
								sendDisconnectMsg();
								disConnect();
								break;
							}
						} else {
							// receive() may return fewer bytes than requested. Only the first ba
							// bytes are used, so clearing the buffer first keeps stale bytes from
							// an earlier read out of it.
							Arrays.fill(buffer, (byte) 0);
							ba = receive(buffer, 0, len);
							LogUtils.d(TAG, "decodeCmd, read=" + ba);
							for (int i = 0; i < ba; i++) {

							}

							if (ba > 0) {
								synchronized (mLock) {
									// When the new bytes would fill the cache, only enough to
									// reach 2048 bytes are copied and the rest of this read is
									// dropped. Example: with 2000 bytes cached and 100 read, 48
									// are kept.
									if (mBufferLen + ba >= BUFFER_LEN) {
										System.arraycopy(buffer, 0, mCache,
												mBufferLen, BUFFER_LEN - mBufferLen);
										mBufferLen = BUFFER_LEN;
									} else {
										System.arraycopy(buffer, 0, mCache,
												mBufferLen, ba);
										mBufferLen += ba;
									}
								}

								// Each successful read restarts the timeout window, so the 30000
								// ms counts from the last data received.
								if (mIsCountdown)
									mStartTime = System.currentTimeMillis();
							}
						}

						// The 50 ms pause limits how often the stream is polled. cancel()
						// interrupts this sleep, and the general catch below then ends the loop.
						Thread.sleep(50);
					} catch (IOException e) {
						LogUtils.e(TAG, "AlcoholThread.run(), catch e=" + e);
						sendDisconnectMsg();
						disConnect();
						break;
					} catch (Exception e) {
						LogUtils.e(TAG, e);
						break;
					}
				} else {
					LogUtils.d(TAG,
							"AlcoholThread, isConnected()=" + isConnected()
									+ ", mIsCanceled=" + mIsCanceled);
					LogUtils.d(TAG, "AlcoholThread finished!");
					break;
				}
			}
		}
	}

	/**
	 * The base disconnect runs first, so isConnected() should already fail in both loops when they
	 * next check it. The threads are then interrupted, and the fields are cleared so a later
	 * connect() starts fresh threads. The reader thread itself calls this on timeout or read
	 * error, which also cancels it.
	 */
	@Override
	public synchronized void disConnect() {
		super.disConnect();

		LogUtils.d(TAG, "AlcoholThread, disConnect");
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}

		if (mParseThread != null) {
			mParseThread.cancel();
			mParseThread = null;
		}
	}

	/**
	 * Any running threads are stopped before the base connect, so the old and new threads never
	 * share the cache.
	 */
	@Override
	public synchronized void connect() {
		LogUtils.d(TAG, "AlcoholThread, connect");
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}

		if (mParseThread != null) {
			mParseThread.cancel();
			mParseThread = null;
		}

		super.connect();

		// The reader starts before the parser. The parser finds an empty cache until the first
		// read, so decodeCmd returns null and the parser just sleeps.
		mConnectedThread = new AlcoholThread();
		mConnectedThread.start();

		mParseThread = new ParseThread();
		mParseThread.start();
	}

	/**
	 * Repeatedly decodes one frame from the shared cache under mLock, and forwards each command
	 * with a non-negative type to the handler as message 23.
	 */
	private class ParseThread extends Thread {
		private boolean mIsCanceled = false;

		public void cancel() {
			mIsCanceled = true;
			interrupt();
		}

		/**
		 * Scans mCache from index 0 for a header byte valid in the current mode. It returns null
		 * when the cache is empty, type -1 when no complete valid frame was found, and type -2
		 * when a header was found but its frame is not yet fully buffered. Bytes before the
		 * stopping point are removed from the cache, including a decoded frame and any
		 * unrecognised bytes before it. A header whose checksum fails is skipped one byte at a
		 * time.
		 */
		public Cmd decodeCmd() {
			if (mBufferLen <= 0)
				return null;

			Cmd cmd = new Cmd();
			// -1: no command decoded, -2: more data needed
			cmd.type = -1;

			// The mode is read once per call, so a mode change takes effect on the next call.
			int mode = getConnectionMode();
			int i = 0; // 记录缓冲区中已解析出命令数据长度
			int checkSum = 0;
			// The label lets the frame branches leave the scan at once, and i then marks how many
			// leading bytes to remove.
			done: for (i = 0; i < mBufferLen; i++) {
				if (mode == 2) {
					// alcohol mode
					if (mCache[i] == 0x06) {
						// Needs bytes i+1 to i+3: a checksum byte and two data bytes. Example: 06
						// 35 12 27 passes because 0x12 ^ 0x27 = 0x35, and gives type 10 with data
						// {0x12, 0x27}.
						if (i + 3 < mBufferLen) {
							checkSum = (mCache[i + 2] & 0xFF)
									^ (mCache[i + 3] & 0xFF);
							if (checkSum == (mCache[i + 1] & 0xFF)) {
								LogUtils.d(TAG, "decodeCmd, HUB_ALCO_DATA_REACHED");
								cmd.type = 10;
								cmd.data = new byte[2];
								cmd.data[0] = mCache[i + 2];
								cmd.data[1] = mCache[i + 3];
								i += 4;
								break done;
							} else {
								LogUtils.d(TAG, "decodeCmd, checkSum error2");
								LogUtils.d(TAG,"decodeCmd, 0x06"
										+ ", mCache[i+1]=" + (mCache[i+1] & 0xFF) + ", mCache[i+2]="
										+ (mCache[i+2] & 0xFF) + ", mCache[i+3]="
										+ (mCache[i+3] & 0xFF) + ", tmp=" + checkSum);
							}
						} else {
							// The scan stops at the incomplete header, so the bytes before it are
							// removed and the header moves to index 0 to wait for more data.
							cmd.type = -2;
							break done;
						}
					} else if (mCache[i] == 0x0b) {
						// An 11-byte frame needs byte i+1 to equal 0x01 and byte i+2 to equal the
						// XOR of the eight data bytes at i+3 to i+10.
						if (i + 10 < mBufferLen) {
							checkSum = (mCache[i + 3] & 0xFF)
									^ (mCache[i + 4] & 0xFF)
									^ (mCache[i + 5] & 0xFF)
									^ (mCache[i + 6] & 0xFF)
									^ (mCache[i + 7] & 0xFF)
									^ (mCache[i + 8] & 0xFF)
									^ (mCache[i + 9] & 0xFF)
									^ (mCache[i + 10] & 0xFF);
							if (mCache[i + 1] == 0x01
									&& checkSum == (mCache[i + 2] & 0xFF)) {
								LogUtils.d(TAG, "decodeCmd, HUB_ALCO_PARAM_REACHED");
								cmd.type = 11;
								cmd.data = new byte[8];
								cmd.data[0] = mCache[i + 3];
								cmd.data[1] = mCache[i + 4];
								cmd.data[2] = mCache[i + 5];
								cmd.data[3] = mCache[i + 6];
								cmd.data[4] = mCache[i + 7];
								cmd.data[5] = mCache[i + 8];
								cmd.data[6] = mCache[i + 9];
								cmd.data[7] = mCache[i + 10];
								i += 11;
								break done;
							} else {
								LogUtils.d(TAG, "decodeCmd, checkSum error3");
								LogUtils.d(TAG,"decodeCmd, 0x0b" + ", mCache[i+1]="
										+ (mCache[i+1] & 0xFF) + ", mCache[i+2]="
										+ (mCache[i+2] & 0xFF) + ", mCache[i+3]="
										+ (mCache[i+3] & 0xFF) + ", mCache[i+4]="
										+ (mCache[i+4] & 0xFF) + ", mCache[i+5]="
										+ (mCache[i+5] & 0xFF) + ", mCache[i+6]="
										+ (mCache[i+6] & 0xFF) + ", mCache[i+7]="
										+ (mCache[i+7] & 0xFF) + ", mCache[i+8]="
										+ (mCache[i+8] & 0xFF) + ", mCache[i+9]="
										+ (mCache[i+9] & 0xFF) + ", mCache[i+10]="
										+ (mCache[i+10] & 0xFF)
										+ ", tmp=" + checkSum);
							}
						} else {
							cmd.type = -2;
							break done;
						}
					}
				} else if (mode == 4) {
					// Mode 4 accepts the same 0x06 and 0x0b layouts as mode 2, with the same
					// result types, and also accepts a 0x05 frame.
					LogUtils.d(TAG, "mode == Constants.HUB_AQ_DEVICE_MODE");
					if (mCache[i] == 0x06) {
						if (i + 3 < mBufferLen) {
							checkSum = (mCache[i + 2] & 0xFF)
									^ (mCache[i + 3] & 0xFF);
							if (checkSum == (mCache[i + 1] & 0xFF)) {
								LogUtils.d(TAG, "decodeCmd, HUB_AQ_DATA_REACHED");
								cmd.type = 10;
								cmd.data = new byte[2];
								cmd.data[0] = mCache[i + 2];
								cmd.data[1] = mCache[i + 3];
								i += 4;
								break done;
							} else {
								LogUtils.d(TAG, "decodeCmd, checkSum error2");
								LogUtils.d(TAG,"decodeCmd, 0x06"
										+ ", mCache[i+1]=" + (mCache[i+1] & 0xFF) + ", mCache[i+2]="
										+ (mCache[i+2] & 0xFF) + ", mCache[i+3]="
										+ (mCache[i+3] & 0xFF) + ", tmp=" + checkSum);
							}
						} else {
							cmd.type = -2;
							break done;
						}
					} else if (mCache[i] == 0x0b) {
						if (i + 10 < mBufferLen) {
							checkSum = (mCache[i + 3] & 0xFF)
									^ (mCache[i + 4] & 0xFF)
									^ (mCache[i + 5] & 0xFF)
									^ (mCache[i + 6] & 0xFF)
									^ (mCache[i + 7] & 0xFF)
									^ (mCache[i + 8] & 0xFF)
									^ (mCache[i + 9] & 0xFF)
									^ (mCache[i + 10] & 0xFF);
							if (mCache[i + 1] == 0x01
									&& checkSum == (mCache[i + 2] & 0xFF)) {
								LogUtils.d(TAG, "decodeCmd, HUB_AQ_PARAM_REACHED");
								cmd.type = 11;
								cmd.data = new byte[8];
								cmd.data[0] = mCache[i + 3];
								cmd.data[1] = mCache[i + 4];
								cmd.data[2] = mCache[i + 5];
								cmd.data[3] = mCache[i + 6];
								cmd.data[4] = mCache[i + 7];
								cmd.data[5] = mCache[i + 8];
								cmd.data[6] = mCache[i + 9];
								cmd.data[7] = mCache[i + 10];
								i += 11;
								break done;
							} else {
								LogUtils.d(TAG, "decodeCmd, checkSum error3");
								LogUtils.d(TAG,"decodeCmd, 0x0b" + ", mCache[i+1]="
										+ (mCache[i+1] & 0xFF) + ", mCache[i+2]="
										+ (mCache[i+2] & 0xFF) + ", mCache[i+3]="
										+ (mCache[i+3] & 0xFF) + ", mCache[i+4]="
										+ (mCache[i+4] & 0xFF) + ", mCache[i+5]="
										+ (mCache[i+5] & 0xFF) + ", mCache[i+6]="
										+ (mCache[i+6] & 0xFF) + ", mCache[i+7]="
										+ (mCache[i+7] & 0xFF) + ", mCache[i+8]="
										+ (mCache[i+8] & 0xFF) + ", mCache[i+9]="
										+ (mCache[i+9] & 0xFF) + ", mCache[i+10]="
										+ (mCache[i+10] & 0xFF)
										+ ", tmp=" + checkSum);
							}
						} else {
							cmd.type = -2;
							break done;
						}
					} else if (mCache[i] == 0x05) {
						// hub alarm
						if (i + 3 < mBufferLen) {
							// A valid 0x05 frame is handled right here with message 26 and is not
							// returned as a command. The plain break leaves the same loop as break
							// done, so the 4 bytes are removed while the type stays -1.
							checkSum = (mCache[i + 2] & 0xFF)
									^ (mCache[i + 3] & 0xFF);
							if ((mCache[i + 1] & 0xFF) == checkSum) {
								Log.d(TAG, "it is hub alarm back!");
								if (mHandler != null) {
									mHandler.sendEmptyMessage(26);
									LogUtils.d(TAG, "JOHNDOE ALARM LOGS!");
								} else {
									LogUtils.d(TAG,"in ParseThread.run(), mHandler is null!");
								}

								i += 4;
								break;
							} else {
								LogUtils.d(TAG, "decodeCmd, checkSum error2");
								LogUtils.d(TAG,"decodeCmd, 0x05"
										+ ", mCache[i+1]=" + (mCache[i+1] & 0xFF) + ", mCache[i+2]="
										+ (mCache[i+2] & 0xFF) + ", mCache[i+3]="
										+ (mCache[i+3] & 0xFF) + ", tmp=" + checkSum);
							}
						} else {
							cmd.type = -2;
							break done;
						} // end if (i + 3)
					} // end if (mCache[i])

				} else if (mode == 3) {
					// step mode
					if (mCache[i] == 0x09) {
						// Both 7-byte variants use the same checksum over bytes i+3 to i+6. Byte
						// i+1 decides the type: 0x01 gives type 13 and 0x02 gives type 17.
						if (i + 6 < mBufferLen) {
							checkSum = (mCache[i + 3] & 0xFF)
									^ (mCache[i + 4] & 0xFF)
									^ (mCache[i + 5] & 0xFF)
									^ (mCache[i + 6] & 0xFF);
							if (mCache[i + 1] == 0x01
									&& checkSum == (mCache[i + 2] & 0xFF)) {
								LogUtils.d(TAG, "decodeCmd, HUB_STEP_DATA_REACHED");
								cmd.type = 13;
								cmd.data = new byte[4];
								cmd.data[0] = mCache[i + 3];
								cmd.data[1] = mCache[i + 4];
								cmd.data[2] = mCache[i + 5];
								cmd.data[3] = mCache[i + 6];
								i += 7;
								break done;
							} else if (mCache[i + 1] == 0x02
									&& (mCache[i + 2] & 0xFF) == checkSum) {
								LogUtils.d(TAG, "decodeCmd, HUB_AIR_PRESSURE_DATA_REACHED");
								cmd.type = 17;
								cmd.data = new byte[4];
								cmd.data[0] = mCache[i + 3];
								cmd.data[1] = mCache[i + 4];
								cmd.data[2] = mCache[i + 5];
								cmd.data[3] = mCache[i + 6];
								i += 7;
								break done;
							} else {
								LogUtils.d(TAG, "decodeCmd, checkSum error4");
								LogUtils.d(TAG,"decodeCmd, 0x09"
										+ ", mCache[i+2]=" + (mCache[i+2] & 0xFF) + ", mCache[i+3]="
										+ (mCache[i+3] & 0xFF) + ", mCache[i+4]="
										+ (mCache[i+4] & 0xFF) + ", mCache[i+5]="
										+ (mCache[i+5] & 0xFF) + ", mCache[i+6]="
										+ (mCache[i+6] & 0xFF) + ", tmp=" + checkSum);
							}
						} else {
							cmd.type = -2;
							break done;
						}
					} else if (mCache[i] == 0x08) {
						// Unlike the other multi-byte frames, this 6-byte frame has no sub-type
						// byte, so the checksum sits at i+1 over bytes i+2 to i+5.
						if (i + 5 < mBufferLen) {
							checkSum = (mCache[i + 2] & 0xFF)
									^ (mCache[i + 3] & 0xFF)
									^ (mCache[i + 4] & 0xFF)
									^ (mCache[i + 5] & 0xFF);
							if (checkSum == (mCache[i + 1] & 0xFF)) {
								LogUtils.d(TAG, "decodeCmd, HUB_STEP_DATA_COUNT_REACHED");
								cmd.type = 14;
								cmd.data = new byte[4];
								cmd.data[0] = mCache[i + 2];
								cmd.data[1] = mCache[i + 3];
								cmd.data[2] = mCache[i + 4];
								cmd.data[3] = mCache[i + 5];

								// The four data bytes are read big-endian only for the log.
								// Example: 00 00 01 2C gives 300, with checksum 0x2D.
								int value = (cmd.data[0] & 0xFF) << 24
										| (cmd.data[1] & 0xFF) << 16
										| (cmd.data[2] & 0xFF) << 8
										| (cmd.data[3] & 0xFF);
								LogUtils.d(TAG, "decodeCmd, count=" + value);
								i += 6;
								break done;
							} else {
								LogUtils.d(TAG, "decodeCmd, checkSum error5");
								LogUtils.d(TAG,"decodeCmd, 0x08"
										+ ", (mCache[i+1] & 0xff)="
										+ (mCache[i + 1] & 0xff) + ", mCache[i+2]="
										+ (mCache[i+2] & 0xFF) + ", mCache[i+3]="
										+ (mCache[i+3] & 0xFF) + ", mCache[i+4]="
										+ (mCache[i+4] & 0xFF) + ", mCache[i+5]="
										+ (mCache[i+5] & 0xFF) + ", tmp=" + checkSum);
							}
						} else {
							cmd.type = -2;
							break done;
						}
					} else if (mCache[i] == 0x0a) {
						// The 10-byte frame checks bytes i+3 to i+9 against byte i+2. Byte i+1
						// selects type 15 for 0x01 or type 16 for 0x02.
						if (i + 9 < mBufferLen) {
							checkSum = (mCache[i + 3] & 0xFF)
									^ (mCache[i + 4] & 0xFF)
									^ (mCache[i + 5] & 0xFF)
									^ (mCache[i + 6] & 0xFF)
									^ (mCache[i + 7] & 0xFF)
									^ (mCache[i + 8] & 0xFF)
									^ (mCache[i + 9] & 0xFF);
							if (mCache[i + 1] == 0x01
									&& checkSum == (mCache[i + 2] & 0xFF)) {
								LogUtils.d(TAG, "decodeCmd, HUB_STEP_START_TIME_REACHED");
								cmd.type = 15;
								cmd.data = new byte[7];
								cmd.data[0] = mCache[i + 3];
								cmd.data[1] = mCache[i + 4];
								cmd.data[2] = mCache[i + 5];
								cmd.data[3] = mCache[i + 6];
								cmd.data[4] = mCache[i + 7];
								cmd.data[5] = mCache[i + 8];
								cmd.data[6] = mCache[i + 9];
								i += 10;
								break done;
							} else if (mCache[i + 1] == 0x02
									&& (mCache[i + 2] & 0xFF) == checkSum) {
								LogUtils.d(TAG, "decodeCmd, HUB_STEP_END_TIME_REACHED");
								cmd.type = 16;
								cmd.data = new byte[7];
								cmd.data[0] = mCache[i + 3];
								cmd.data[1] = mCache[i + 4];
								cmd.data[2] = mCache[i + 5];
								cmd.data[3] = mCache[i + 6];
								cmd.data[4] = mCache[i + 7];
								cmd.data[5] = mCache[i + 8];
								cmd.data[6] = mCache[i + 9];
								i += 10;
								break done;
							} else {
								LogUtils.d(TAG, "decodeCmd, checkSum error6");
								LogUtils.d(TAG,"decodeCmd, 0x0a" + ", mCache[i+1]="
										+ (mCache[i+1] & 0xFF) + ", mCache[i+2]="
										+ (mCache[i+2] & 0xFF) + ", mCache[i+3]="
										+ (mCache[i+3] & 0xFF) + ", mCache[i+4]="
										+ (mCache[i+4] & 0xFF) + ", mCache[i+5]="
										+ (mCache[i+5] & 0xFF) + ", mCache[i+6]="
										+ (mCache[i+6] & 0xFF) + ", mCache[i+7]="
										+ (mCache[i+7] & 0xFF) + ", mCache[i+8]="
										+ (mCache[i+8] & 0xFF) + ", mCache[i+9]="
										+ (mCache[i+9] & 0xFF) + ", tmp=" + checkSum);
							}
						} else {
							cmd.type = -2;
							break done;
						}
					}
				} else if (mode == 0 && mCache[i] == 0x05) {
					// device mode header: 0x05 followed by four mode bytes
					if (i + 4 < mBufferLen) {
						// The types returned for the four-byte tags (1, 2, 3 and 4) are the same
						// numbers the mode branches above compare against. The tag that returns 0
						// gives a type that is still forwarded, because the parser loop forwards
						// any type of 0 or more.
						if ((mCache[i + 1] & 0xFF) == 'A'
								&& mCache[i + 2] == 'E' && mCache[i + 3] == 'C'
								&& mCache[i + 4] == 'G') {
							i += 5;
							cmd.type = 1;
							LogUtils.d(TAG, "decodeCmd, HUB_ECG_DEVICE_MODE");
						} else if ((mCache[i + 1] & 0xFF) == 'N'
								&& mCache[i + 2] == 'A' && mCache[i + 3] == 'L'
								&& mCache[i + 4] == 'C') {
							i += 5;
							cmd.type = 2;
							LogUtils.d(TAG, "decodeCmd, HUB_ALCO_DEVICE_MODE");
						} else if ((mCache[i + 1] & 0xFF) == 'G'
								&& (mCache[i + 2] & 0xFF) == 'e'
								&& (mCache[i + 3] & 0xFF) == 'U'
								&& (mCache[i + 4] & 0xFF) == 'w') {
							i += 5;
							cmd.type = 4;
							LogUtils.d(TAG, "decodeCmd, HUB_AQ_DEVICE_MODE");
						} else if ((mCache[i + 1] & 0xFF) == 'E'
								&& mCache[i + 2] == 'P' && mCache[i + 3] == 'E'
								&& mCache[i + 4] == 'P') {
							i += 5;
							cmd.type = 3;
							LogUtils.d(TAG, "decodeCmd, HUB_STEP_DEVICE_MODE");
						} else if ((mCache[i + 1] & 0xFF) == 'E'
								&& mCache[i + 2] == 'E' && mCache[i + 3] == 'R'
								&& mCache[i + 4] == 'R') {
							i += 5;
							cmd.type = 0;
							LogUtils.d(TAG, "decodeCmd, HUB_ERR_DEVICE_MODE");
						} else {
							// An unknown tag consumes only the 0x05 byte, so the next call rescans
							// from the byte after it.
							i += 1;
							LogUtils.d(TAG, "decodeCmd, checkSum error1");
						}
					} else {
						// Unlike the other incomplete branches, this one reaches break done below
						// rather than breaking itself. Every 0x05 seen in mode 0 ends the scan.
						cmd.type = -2;
					}
					break done;
				}
			} // end for (i < mBufferLen)

			// Shifts the unconsumed tail to the front. Example: with 10 bytes cached and a valid
			// 4-byte 0x06 frame at index 2, i becomes 6 and the last 4 bytes move to indices 0 to
			// 3.
			if (i > 0) {
				mBufferLen -= i;
				for (int b = 0; b < mBufferLen; b++) {
					mCache[b] = mCache[i + b];
				}
			}

			return cmd;
		}

		@Override
		public void run() {
			setName("ParseThread");

			while (isConnected() && !mIsCanceled) {
				Cmd cmd = null;
				// Decoding holds mLock, so the reader cannot append while the cache is being
				// compacted. Forwarding and sleeping happen outside the lock.
				synchronized (mLock) {
					try {
						cmd = decodeCmd();
						Log.d(TAG, "cmd3 = " + cmd);
					} catch (Exception e) {
						LogUtils.e(TAG, e);
					}
				}

				try {
					// Types -1 and -2 are never forwarded. After a command is sent, the loop runs
					// again at once without sleeping, so a backlog of frames drains quickly.
					if (cmd != null && cmd.type >= 0) {

						Log.d(TAG, "cmd = " + cmd.data + "type"
								+ cmd.type);
						if (mHandler != null) {
							Message msg = mHandler.obtainMessage(
									23, cmd);
							mHandler.sendMessage(msg);
							LogUtils.d(TAG, "JOHNDOE LOGS!");
						} else {
							LogUtils.e(TAG,"in ParseThread.run(), mHandler is null!");
						}
					} else {
						// The idle wait between decode attempts is 500 ms in mode 4 and 25 ms in
						// every other mode. An interrupt from cancel() is caught here, and the
						// loop condition then ends the thread.
						if (getConnectionMode() == 4) {
							Thread.sleep(500);
						} else {
							Log.d(TAG, "Thread.sleep(25) mode ALCO");
							Thread.sleep(25);
						}
					}
				} catch (Exception e) {
					LogUtils.e(TAG, e);
				}
			}
			LogUtils.d(TAG, "ParseThread, isConnectioned()="
					+ isConnected() + ", mIsCanceled=" + mIsCanceled);
			LogUtils.d(TAG, "ParseThread finished!");
		}
	}
}
