/*
 * Turns integer command ids into byte frames for a hub device. The one-argument encodeCmd returns
 * a fixed frame for ids 0 to 11 and 17 to 23. The two-argument form builds frames for ids 12 to 16
 * that start with 0x04 and a subcommand byte. Any other id, or a payload of the wrong length,
 * yields null, and the fixed frames are returned as the field arrays themselves, so changing a
 * returned array changes later results.
 */
package com.zenlalio.android.health.devices;

import com.zenlalio.android.health.util.LogUtils;

import java.util.Calendar;

public class HubCommand {
    private static final String TAG = "HubCommand";

    /**
     * Frames named for opening start with 0x01, the matching close frames differ only in that
     * first byte, 0x02, and the query frames start with 0x03.
     */
    private byte[] cmdOpenAlco = { 0x01, 0x41, 0x4c, 0x43 };

    private byte[] cmdOpenAQ = { 0x01, 0x65, 0x55, 0x77 };

    /**
     * The three alarm frames are three bytes long and differ only in the last byte, 0x01, 0x02 or
     * 0x03.
     */
    private byte[] cmdAQBadAlarm = { 0x05, 0x50, 0x01 };

    private byte[] cmdAQWorseAlarm = { 0x05, 0x50, 0x02 };

    private byte[] cmdAQBetterAlarm = { 0x05, 0x50, 0x03 };

    private byte[] cmdOpenECG = { 0x01, 0x45, 0x43, 0x47 };

    private byte[] cmdCloseAlco = { 0x02, 0x41, 0x4c, 0x43 };

    private byte[] cmdCloseAQ = { 0x02, 0x65, 0x55, 0x77 };

    private byte[] cmdCloseECG = { 0x02, 0x45, 0x43, 0x47 };

    private byte[] cmdOpenStep = { 0x01, 0x50, 0x45, 0x50 };

    private byte[] cmdCloseStep = { 0x02, 0x50, 0x45, 0x50 };

    private byte[] cmdQueryCurrentMode = { 0x03, 0x4D, 0x4F, 0x44 };

    private byte[] cmdQueryAlcoData = { 0x03, 0x56, 0x41, 0x4c };

    private byte[] cmdQueryAQRs = { 0x03, 0x65, 0x55, 0x77 };

    private byte[] cmdQueryAlcoParam = { 0x03, 0x42, 0x45, 0x47 };

    private byte[] cmdQueryPower = { 0x03, 0x43, 0x41, 0x50 };

    /**
     * These two are five bytes: 0x03, then 0x01 for start or 0x02 for end, then the three bytes
     * that follow the first byte of the step open and close frames.
     */
    private byte[] cmdStartSyncStep = { 0x03, 0x01, 0x50, 0x45, 0x50 };

    private byte[] cmdEndSyncStep = { 0x03, 0x02, 0x50, 0x45, 0x50 };

    private byte[] cmdAlcoCalibrate = { 0x03, 0x42, 0x45, 0x49 };

    public HubCommand() {
    }

    /**
     * Ids 12 to 16 have no case here and return null; they carry data and go through the
     * two-argument overload.
     */
    public byte[] encodeCmd(int cmdId) {
        byte[] cmd = null;
        switch (cmdId) {
        case 0:
            cmd = this.cmdQueryCurrentMode;
            break;
        case 1:
            cmd = this.cmdOpenAlco;
            break;
        case 2:
            cmd = this.cmdCloseAlco;
            break;
        case 3:
            cmd = this.cmdOpenECG;
            break;
        case 4:
            cmd = this.cmdCloseECG;
            break;
        case 5:
            cmd = this.cmdOpenStep;
            break;
        case 6:
            cmd = this.cmdCloseStep;
            break;
        case 7:
            cmd = this.cmdStartSyncStep;
            break;
        case 8:
            cmd = this.cmdEndSyncStep;
            break;
        case 9:
            cmd = this.cmdQueryPower;
            break;
        case 10:
            cmd = this.cmdQueryAlcoData;
            break;
        case 11:
            cmd = this.cmdQueryAlcoParam;
            break;
        case 17:
            cmd = this.cmdAlcoCalibrate;
            break;
        case 18:
            cmd = this.cmdOpenAQ;
            break;
        case 19:
            cmd = this.cmdCloseAQ;
            break;
        case 20:
            cmd = this.cmdQueryAQRs;
            break;
        case 22:
            cmd = this.cmdAQBadAlarm;
            break;
        // Case order does not affect matching: id 21 maps to the worse alarm and 22 to the bad
        // alarm.
        case 21:
            cmd = this.cmdAQWorseAlarm;
            break;
        case 23:
            cmd = this.cmdAQBetterAlarm;
            break;

        default:
            break;
        }

        return cmd;
    }

    /**
     * Returns null for ids other than 12 to 16. data is ignored for id 12, so null is accepted
     * there, but ids 13 to 16 read data.length and throw NullPointerException on null.
     */
    public byte[] encodeCmd(int cmdId, byte[] data) {
        byte[] cmd = null;
        switch (cmdId) {
        // 单属性控制命令，格式是：0x04 cmdId data
        case 12:
            if (true) {
                cmd = new byte[9];

                cmd[0] = 0x04;
                cmd[1] = 0x00;

                // Calendar.getInstance uses the default time zone, so the frame carries local
                // time.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());

                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) + 1; // 月份从0开始
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                int second = calendar.get(Calendar.SECOND);

                // The year is sent big-endian in two bytes; a year of 0x07E5 gives cmd[2] = 0x07
                // and cmd[3] = 0xE5.
                cmd[2] = (byte) ((year & 0xff00) >> 8);
                cmd[3] = (byte) (year & 0xff);
                cmd[4] = (byte) (month & 0xff);
                cmd[5] = (byte) (day & 0xff);
                cmd[6] = (byte) (hour & 0xff);
                cmd[7] = (byte) (minute & 0xff);
                cmd[8] = (byte) (second & 0xff);

                LogUtils.d(TAG, "encodeCmd, year=" + year + ", month=" + month + ", day=" + day + ", hour="
                        + hour + ", minute=" + minute + ", second=" + second);
            }
            break;
        case 13:

            // A 16-byte payload is copied after the two header bytes into an 18-byte frame; ids 13
            // and 14 differ only in cmd[1].
            if (data.length == 16) {
                cmd = new byte[18];
                cmd[0] = 0x04;
                cmd[1] = 0x01;
                for (int i = 2; i < 18; i++) {
                    cmd[i] = data[i - 2];
                }
            }

            break;
        case 14:

            if (data.length == 16) {
                cmd = new byte[18];
                cmd[0] = 0x04;
                cmd[1] = 0x02;
                for (int i = 2; i < 18; i++) {
                    cmd[i] = data[i - 2];
                }
            }

            break;
        case 15:

            // Ids 15 and 16 take exactly two payload bytes, giving a four-byte frame.
            if (data.length == 2) {
                cmd = new byte[4];
                cmd[0] = 0x04;
                cmd[1] = 0x03;
                for (int i = 2; i < 4; i++) {
                    cmd[i] = data[i - 2];
                }
            }

            break;
        case 16:

            if (data.length == 2) {
                cmd = new byte[4];
                cmd[0] = 0x04;
                cmd[1] = 0x04;
                for (int i = 2; i < 4; i++) {
                    cmd[i] = data[i - 2];
                }
            }

            break;

        default:
            break;
        }

        return cmd;
    }
}
