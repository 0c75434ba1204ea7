package hub;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Stand-in for the CoolHub2 Bluetooth hub (a device), its serial (SPP) side: it speaks the hub's
 * protocols over the two streams of an RFCOMM link. It answers the mode query with the mode the
 * app opened (alcohol, ECG, step or air quality), sends its alcohol parameters (R0 and the
 * R1-R3 thresholds) and keeps the R0 a calibration writes, streams the gas sensor's resistance
 * (Rs frames) once asked in the alcohol and air-quality modes, streams Priorcare ECG/pleth wave
 * frames and SpO2/pulse parameter frames in the ECG mode, sends its step records when a step
 * sync starts, and acknowledges air-quality alarms. Everything it sends comes from the readings
 * set on it. Its streams run on the clock of the main looper: a frame every 100 ms, ten wave
 * frames with it in the ECG mode and a parameter frame each second.
 */
public class CoolHub {

    public static final String NAME = "COOLHUB2";

    private static final int TICK_MS = 100;

    private final Handler mClock = new Handler(Looper.getMainLooper());

    private OutputStream mOut;

    private String mMode = "EERR";

    private boolean mSendRs = false;

    private long mTicks = 0;

    private int mR0 = 360;

    private int mRs = 360;

    private int mHeartRate = 0;

    private int mSpo2 = 0;

    private final List<long[]> mStepRecords = new ArrayList<long[]>();

    private final List<Integer> mAlarms = new ArrayList<Integer>();

    private boolean mAckAlarms = true;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            tick();
            mClock.postDelayed(this, TICK_MS);
        }
    };

    /** The gas sensor's resistance now (in clean air it reads about R0; alcohol or bad air lower it). */
    public synchronized void setGasSensor(int rs) {
        mRs = rs;
    }

    /** @return the sensor's clean-air resistance R0 the hub keeps (written by a calibration) */
    public synchronized int getR0() {
        return mR0;
    }

    /** The finger on the ECG/SpO2 sensor: heart (and pulse) rate, oxygen saturation. */
    public synchronized void setHeart(int heartRate, int spo2) {
        mHeartRate = heartRate;
        mSpo2 = spo2;
    }

    /** A walk the hub counted: start and end (ms), steps, air pressure (hPa). */
    public synchronized void addStepRecord(long start, long end, int steps, float airPressure) {
        mStepRecords.add(new long[] { start, end, steps, Float.floatToIntBits(airPressure) });
    }

    /** @return the step records the hub keeps (a finished sync clears them) */
    public synchronized int getStepRecordCount() {
        return mStepRecords.size();
    }

    /** @return the air-quality alarms received, in order (1 bad, 2 worse, 3 better) */
    public synchronized List<Integer> getAlarms() {
        return new ArrayList<Integer>(mAlarms);
    }

    /** Whether the hub acknowledges the alarms it receives. */
    public synchronized void setAckAlarms(boolean ack) {
        mAckAlarms = ack;
    }

    /**
     * Answers the app on one link until the app closes it.
     *
     * @param in what the app writes
     * @param out what the app reads
     */
    public void serve(InputStream in, OutputStream out) {
        synchronized (this) {
            mOut = out;
            mMode = "EERR";
            mSendRs = false;
        }
        mClock.post(mTick);
        try {
            int op;
            while ((op = in.read()) != -1) {
                switch (op) {
                    case 0x01:
                        open(tag(in.read(), in));
                        break;
                    case 0x02:
                        close();
                        break;
                    case 0x03:
                        query(in);
                        break;
                    case 0x04:
                        setting(in);
                        break;
                    case 0x05:
                        alarm(in);
                        break;
                    default:
                        break;
                }
            }
        } catch (IOException e) {
            // the link is gone
        }
        mClock.removeCallbacks(mTick);
        synchronized (this) {
            mOut = null;
        }
    }

    private static String tag(int first, InputStream in) throws IOException {
        return new String(new char[] { (char) first, (char) in.read(), (char) in.read() });
    }

    private synchronized void open(String tag) {
        mSendRs = false;
        if ("ALC".equals(tag)) {
            mMode = "NALC";
        } else if ("ECG".equals(tag)) {
            mMode = "AECG";
        } else if ("PEP".equals(tag)) {
            mMode = "EPEP";
        } else if ("eUw".equals(tag)) {
            mMode = "GeUw";
        }
    }

    private synchronized void close() {
        mMode = "EERR";
        mSendRs = false;
    }

    private synchronized void query(InputStream in) throws IOException {
        int first = in.read();
        if (first == 0x01 || first == 0x02) {
            tag(in.read(), in);
            if (first == 0x01) {
                sendStepRecords();
            } else {
                mStepRecords.clear();
            }
            return;
        }
        String tag = tag(first, in);
        if ("MOD".equals(tag)) {
            send(new byte[] { 0x05, (byte) mMode.charAt(0), (byte) mMode.charAt(1),
                    (byte) mMode.charAt(2), (byte) mMode.charAt(3) });
        } else if ("BEG".equals(tag)) {
            // R0, then R1 = 0.4, R2 = 0.3, R3 = 0.16 times 100
            send(withXor(new byte[] { 0x0b, 0x01 }, new byte[] { (byte) (mR0 >> 8), (byte) mR0,
                    0, 40, 0, 30, 0, 16 }));
        } else if ("VAL".equals(tag) || "BEI".equals(tag) || "eUw".equals(tag)) {
            mSendRs = true;
        }
    }

    private synchronized void setting(InputStream in) throws IOException {
        int id = in.read();
        int length = id == 0x00 ? 7 : (id == 0x01 || id == 0x02) ? 16 : 2;
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = (byte) in.read();
        }
        if (id == 0x03) {
            mR0 = (data[0] & 0xFF) << 8 | (data[1] & 0xFF);
        }
    }

    private synchronized void alarm(InputStream in) throws IOException {
        int a = in.read();
        int b = in.read();
        mAlarms.add(b);
        if (mAckAlarms) {
            send(new byte[] { 0x05, (byte) (a ^ b), (byte) a, (byte) b });
        }
    }

    private synchronized void tick() {
        mTicks++;
        if (mSendRs) {
            send(withXor(new byte[] { 0x06 }, new byte[] { (byte) (mRs >> 8), (byte) mRs }));
        }
        if ("AECG".equals(mMode)) {
            long period = 60000 / Math.max(mHeartRate, 1);
            for (int i = 0; i < 10; i++) {
                // ten samples of the 100 ms: an R wave at each beat, the pleth falling after it
                long phase = (mTicks * TICK_MS + i * TICK_MS / 10) % period;
                send(priorcare(0x02, phase < TICK_MS / 10 ? 255 : 128,
                        (int) (255 - 255 * phase / period), 0, 0));
            }
            if (mTicks % 10 == 0) {
                send(priorcare(0x04, mSpo2, mHeartRate >> 8, mHeartRate & 0xFF, mHeartRate >> 8,
                        mHeartRate & 0xFF));
            }
        }
    }

    /** Step count, then each record: start time, air pressure, steps, end time. */
    private void sendStepRecords() {
        int count = mStepRecords.size();
        send(withXor(new byte[] { 0x08 }, new byte[] { (byte) (count >> 24), (byte) (count >> 16),
                (byte) (count >> 8), (byte) count }));
        for (long[] record : mStepRecords) {
            send(withXor(new byte[] { 0x0a, 0x01 }, time(record[0])));
            float ap = Float.intBitsToFloat((int) record[3]);
            int whole = (int) ap * 10;
            int part = Math.round((ap - (int) ap) * 1000);
            send(withXor(new byte[] { 0x09, 0x02 }, new byte[] { (byte) (whole >> 8), (byte) whole,
                    (byte) (part >> 8), (byte) part }));
            int steps = (int) record[2];
            send(withXor(new byte[] { 0x09, 0x01 }, new byte[] { (byte) (steps >> 24),
                    (byte) (steps >> 16), (byte) (steps >> 8), (byte) steps }));
            send(withXor(new byte[] { 0x0a, 0x02 }, time(record[1])));
        }
    }

    private static byte[] time(long ms) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ms);
        int year = calendar.get(Calendar.YEAR);
        return new byte[] { (byte) (year >> 8), (byte) year,
                (byte) (calendar.get(Calendar.MONTH) + 1), (byte) calendar.get(Calendar.DAY_OF_MONTH),
                (byte) calendar.get(Calendar.HOUR_OF_DAY), (byte) calendar.get(Calendar.MINUTE),
                (byte) calendar.get(Calendar.SECOND) };
    }

    /** header, the XOR of data, data */
    private static byte[] withXor(byte[] header, byte[] data) {
        byte[] frame = new byte[header.length + 1 + data.length];
        System.arraycopy(header, 0, frame, 0, header.length);
        byte xor = 0;
        for (int i = 0; i < data.length; i++) {
            xor ^= data[i];
            frame[header.length + 1 + i] = data[i];
        }
        frame[header.length] = xor;
        return frame;
    }

    /** A Priorcare frame: header, the bit 7 of each data byte, the data with bit 7 set. */
    private static byte[] priorcare(int header, int... data) {
        byte[] frame = new byte[data.length + 2];
        frame[0] = (byte) header;
        int bits = 0x80;
        for (int i = 0; i < data.length; i++) {
            bits |= (data[i] >> 7 & 1) << i;
            frame[i + 2] = (byte) (0x80 | data[i]);
        }
        frame[1] = (byte) bits;
        return frame;
    }

    private synchronized void send(byte[] frame) {
        if (mOut == null) {
            return;
        }
        try {
            mOut.write(frame);
            mOut.flush();
        } catch (IOException e) {
            // the app has closed its side; the link ends when the app's stream does
            mOut = null;
        }
    }
}
