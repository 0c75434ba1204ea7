/*
 * Builds command frames and a handshake pattern for a serial device protocol, and decodes the
 * bytes the device sends back. Each Encode method builds its frame through EncodeCmdData, which
 * appends an EncodeCRC8 checksum, and records the pending command in nCurCmd; several reply
 * decoders set nCurCmd back to -1. DecodeCmdData is the stream entry point: it adds incoming
 * chunks to the static cache, resynchronises on 0xD0 or 0xCB, and passes at most one complete
 * frame per call to the payload decoders. All protocol state lives in static fields, so every
 * instance shares it, and EncodeShakeHand resets the handshake counters.
 */
package com.zenlalio.android.health.devices;

public class JxhProtocalCommand {

    /**
     * Code of the last command encoded: 1 query, 2 start, 3 stop, 4 power off, or -1 once a reply
     * decoder has run.
     */
    private static int nCurCmd = -1;

    /**
     * Received bytes that DecodeCmdData has not consumed yet, or null when none are held;
     * DecodeStartDevice also sets it to null.
     */
    private static byte[] cache = null;
    /**
     * Count of consecutive 0xA5 bytes seen by DecodeShakeHand, kept across calls; 5 means the
     * handshake is complete.
     */
    private static int nStartBytes = 0;
    private static int nRvStartBytes = 0;

    /**
     * Bitwise CRC-8 with initial value 0, shifting right and XORing the reflected polynomial 0x8C
     * when the low bit is set. Java bytes are signed, so a shift copies the sign into bit 7, and
     * the negative branches clear that bit with ^ 0x80 to act as an unsigned shift.
     */
    public byte EncodeCRC8(byte[] pbt, int nOffset, int nLen) {
        byte crc8 = 0;
        int i; 
        int j; 

        for (i= nOffset; i < nOffset + nLen; i++) {
            crc8 ^= pbt[i]; 

            for (j = 0; j < 8; j++) {

                if ((crc8 & 0x01) == 0x01) {
                    if (crc8 < 0) {
                        // Example: 0x81 (-127) shifts to 0xC0, ^0x80 gives 0x40, and ^0x8C gives
                        // 0xCC.
                        crc8 =  (byte) ( (((byte) (crc8 >> 1)) ^ 0x80) ^ 0x8c);
                    } else {
                        crc8 = (byte) ((crc8 >> 1) ^ 0x8c);
                    }
                } else {
                    if (crc8 < 0) {
                        crc8 = (byte) (((byte) (crc8 >> 1)) ^ 0x80);
                    } else
                        crc8 >>= 1;
                }
            }
        }

        return crc8;
    }

    public byte[] EncodeCmdData(byte bCmd) {
        byte[] buf = new byte[6];

        buf[0] = 0x11;
        buf[1] = (byte) 0xBE;
        buf[2] = (byte) 0xB0;
        buf[3] = 0x01;
        buf[4] = bCmd;
        // The checksum covers bytes 1 to 4, so the leading 0x11 is outside it.
        buf[5] = EncodeCRC8(buf, 1, 4);

        return buf;
    }

    public byte[] EncodeShakeHand() {
        byte bt[] = { (byte) 0xA5, (byte) 0xA5, (byte) 0xA5, (byte) 0xA5, (byte) 0xA5,
                (byte) 0xA5 };

        nStartBytes = 0;
        nRvStartBytes = 0;

        return bt;
    }

    /**
     * Counts consecutive 0xA5 bytes across chunks; any other byte restarts the count. Example: A5
     * A5 A5 then A5 A5 A5 gives 3, then 5, and the sixth byte is ignored. Once the count reaches
     * 5, every call returns true until EncodeShakeHand resets it.
     */
    public boolean DecodeShakeHand(byte[] pbt, int nLen) {
        boolean bRtn = false;

        int nCount = 0;
        for (int i = 0; i < nLen; i++) {
            if (nStartBytes + nCount < 5) {
                if (pbt[i] == (byte) 0xA5)
                    nCount++;
                else {
                    nCount = 0;
                    nStartBytes = 0;
                }
            } else
                break;
        }

        nStartBytes += nCount;
        if (nStartBytes == 5)
            bRtn = true;

        return bRtn;
    }

    /**
     * Same counting as DecodeShakeHand, but for 0x5A bytes, kept in nRvStartBytes.
     */
    public boolean DecodeShakeHandEx(byte[] pbt, int nLen) {
        boolean bRtn = false;

        int nCount = 0;
        for (int i = 0; i < nLen; i++) {
            if (nRvStartBytes + nCount < 5) {
                if (pbt[i] == (byte) 0x5A)
                    nCount++;
                else {
                    nCount = 0;
                    nRvStartBytes = 0;
                }
            } else
                break;
        }

        nRvStartBytes += nCount;
        if (nRvStartBytes == 5)
            bRtn = true;

        return bRtn;
    }

    /**
     * Checks only the first five bytes, without state, and ignores nLen and ndata. Returns 1 for
     * five 0xA5 bytes, 2 for five 0x5A bytes and 0 otherwise.
     */
    public int DecodeShakeHand(byte[] pbt, int nLen, short[] ndata) {
        int i;
        int nCounter = 0;
        int sCounter = 0;
        for (i = 0; i < 5; i++) {
            if (pbt[i] == (byte) 0xa5) {
                nCounter++;
            }
            if (pbt[i] == 0x5a) {
                sCounter++;
            }
        }

        if (nCounter == 5)
            return 1;
        else if (sCounter == 5)
            return 2;
        else
            return 0;
    }

    public byte[] EncodeQueryOnlineDevice() {
        nCurCmd = 1;

        byte[] buf = EncodeCmdData((byte) 0xB0);

        return buf;
    }

    public int DecodeQueryOnlineDevice(byte[] pbt, int nLen, short[] ndata) {
        nCurCmd = -1;

        int nRtn = 0;

        // nLen is not checked, so pbt must hold at least five bytes.
        if (pbt[0] == (byte) 0xd0 && pbt[1] == (byte) 0xc2 && pbt[2] == (byte) 0x02
                && pbt[3] == (byte) 0x00 && pbt[4] == (byte) 0x00)
            nRtn = 1;
        else if (pbt[0] == (byte) 0xd0 && pbt[1] == (byte) 0xc2 && pbt[2] == (byte) 0x02
                && pbt[3] == (byte) 0x00 && pbt[4] == (byte) 0xee)
            nRtn = 2;

        return nRtn;
    }

    public byte[] EncodeStarDevice() {
        nCurCmd = 2;

        byte[] buf = EncodeCmdData((byte) 0xC0);

        return buf;
    }

    /**
     * Requires length byte 2. Payloads 00 00, 00 EE, 00 FF and FF FF give 1 to 4, and anything
     * else gives 0.
     */
    public int DecodeStartDevice(byte[] pbt, int nLen, short[] ndata) {
        nCurCmd = -1;
        int nRtn = 0;

        cache = null;

        if (nLen >= 5) {
            if (pbt[2] == 2) {
                switch (pbt[3]) {
                case 0x00:
                    switch (pbt[4]) {
                    case 0x00: {
                        // 启动命令返回的数据
                        nRtn = 1;
                    }
                        break;
                    case (byte) 0xEE:
                        nRtn = 2;
                        break;
                    case (byte) 0xFF:
                        nRtn = 3;
                        break;
                    }
                    break;
                case (byte) 0xFF:
                    if (pbt[4] == (byte) 0xFF) {
                        nRtn = 4;
                    }
                    break;
                }

            }
        }

        return nRtn;
    }

    public byte[] EncodeStopDevice() {
        nCurCmd = 3;

        byte[] buf = EncodeCmdData((byte) 0xC1);

        return buf;
    }

    /**
     * Uses the 00 xx mapping of DecodeStartDevice without the length checks or the FF FF case.
     */
    public int DecodeStopDevice(byte[] pbt, int nLen, short[] ndata) {
        nCurCmd = -1;
        int nRtn = 0;

        switch (pbt[3]) {
        case 0x00:
            switch (pbt[4]) {
            case 0x00: {
                nRtn = 1;
            }
                break;
            case (byte) 0xEE:
                nRtn = 2;
                break;
            case (byte) 0xFF:
                nRtn = 3;
                break;
            }
            break;

        }

        return nRtn;
    }

    public byte[] EncodePowerOffDevice() {
        nCurCmd = 4;

        byte[] buf = EncodeCmdData((byte) 0xD0);
        return buf;
    }

    /**
     * value = signed pbt[1] * 256 + unsigned pbt[2]; for example 01 2C gives 256 + 44 = 300. The
     * return of 3 is the number of ndata entries written: tag 1, the value, and pbt[3].
     */
    public int DecodeTestingDataEx(byte[] pbt, int nLen, short[] ndata) {
        nCurCmd = -1;

        int nRtn = 0;

        if (nLen >= 4) {
            short nPress = pbt[2];
            if (nPress < 0)
                nPress += 256;

            nPress += pbt[1] * 256;

            ndata[0] = 1;
            ndata[1] = nPress;
            ndata[2] = pbt[3];

            nRtn = 3;
        }

        return nRtn;
    }

    /**
     * Short frame CB vv ff: the low nibble of the third byte must equal the low nibble of the CRC
     * taken with that nibble zeroed. The nibble is cleared in pbt itself, whether or not the check
     * passes.
     */
    public int DecodeTestingData(byte[] pbt, int nLen, short[] ndata) {
        nCurCmd = -1;

        int nRtn = 0;

        if (nLen >= 3 && pbt[0] == (byte) 0xcb) {
            byte crc0 = (byte) (pbt[2] & 0xf);
            pbt[2] = (byte) (pbt[2] & 0xf0);

            byte crc1 = (byte) (EncodeCRC8(pbt, 0, 3) & 0xf);
            if (crc0 == crc1) {
                crc0 = (byte) (pbt[2] & 0x80);
                // Twice unsigned pbt[1], plus bit 7 of pbt[2]; for example 0x64 with bit 7 set
                // gives 201.
                short nPress = (short) (2 * pbt[1]);
                if (pbt[1] < 0)
                    nPress = (short) (2 * (pbt[1] + 256));

                if (crc0 != 0)
                    nPress++;

                ndata[0] = 1;
                ndata[1] = nPress;

                ndata[2] = 0;

                crc0 = (byte) (pbt[2] & 0x10);
                if (crc0 != 0)
                    ndata[2] = 1;

                nRtn = 3;
            }
        }

        return nRtn;
    }

    public int DecodeResultData(byte[] pbt, int nLen, short[] ndata) {
        int nRtn = 0;

        if (nLen >= 5) {
            // Writes five entries: tag 2, bytes 1 to 3 as unsigned 0-255, and byte 4 as signed.
            ndata[0] = 2;
            ndata[1] = (short) (pbt[1] >= 0 ? pbt[1] : (pbt[1] + 256));
            ndata[2] = (short) (pbt[2] >= 0 ? pbt[2] : (pbt[2] + 256));
            ndata[3] = (short) (pbt[3] >= 0 ? pbt[3] : (pbt[3] + 256));
            ndata[4] = pbt[4];

            nRtn = 5;
        }

        return nRtn;
    }

    // 数据解析结果，数据的长度，数据
    public int DecodeCmdData(byte[] pbt, int nLen, short[] ndata) {
        // Returns 0 when nothing was decoded, the decoder's status or entry count on success, or
        // the frame length on a CRC failure. A call with nLen 0 processes bytes left in the cache.
        int nRtn = 0;

        int nCacheLen = JxhProtocalCommand.cache != null ? JxhProtocalCommand.cache.length : 0;

        byte[] old = JxhProtocalCommand.cache;
        JxhProtocalCommand.cache = new byte[nLen + nCacheLen];

        for (int i = 0; i < nCacheLen; i++) {
            JxhProtocalCommand.cache[i] = old[i];
        }

        for (int i = 0; i < nLen; i++) {
            JxhProtocalCommand.cache[i + nCacheLen] = pbt[i];
        }

        // 清除掉数据的头，碰到数据头 D0或CB后的继续处理，不是就继续移除最前面的值
        int nTotalLen = nLen + nCacheLen;
        int nStartPos = 0;
        // Example: 00 12 D0 ... gives nStartPos 2. If there is no D0 or CB byte, the cache stays
        // as it was and the call returns 0 below.
        for (nStartPos = 0; nStartPos < nTotalLen && JxhProtocalCommand.cache[nStartPos] != (byte) 0xD0
                && JxhProtocalCommand.cache[nStartPos] != (byte) 0xCB; nStartPos++) {
        }

        if (nStartPos > 0 && (nTotalLen - nStartPos) > 0) {
            old = JxhProtocalCommand.cache;
            JxhProtocalCommand.cache = new byte[nTotalLen - nStartPos];
            for (int i = 0; i < nTotalLen - nStartPos; i++) {
                JxhProtocalCommand.cache[i] = old[i + nStartPos];
            }
        }

        nTotalLen = nTotalLen - nStartPos;

        // Fewer than three bytes cannot include the length byte, so they wait for the next call.
        if (nTotalLen < 3)
            return nRtn;

        // DecodeStartDevice 会清空静态缓存，这里保留当前数据的引用
        byte[] cur = JxhProtocalCommand.cache;

        int nCmdLen = cur[2];
        // Layout is D0 C2, length, payload, CRC; for example length 2 gives six bytes with the CRC
        // at index 5. A length byte of 0x80 or above is negative and fails nCmdLen > 0.
        int nCmdAllLen = 3 + nCmdLen + 1;

        // 当前指令
        if ((cur[0] == (byte) 0xd0 && cur[1] == (byte) 0xc2)
                && nCmdLen > 0 && nTotalLen >= nCmdAllLen && (nCmdAllLen - 1) >= 0) {
            // nCacheLen now counts bytes to drop; dropping one byte lets the next call
            // resynchronise on a later header.
            nCacheLen = 1;
            // 校验失败时返回整条指令的长度
            nRtn = nCmdAllLen;
            if (cur[nCmdAllLen - 1] == EncodeCRC8(cur, 0, (nCmdAllLen - 1))) {
                nRtn = DecodeStartDevice(cur, nTotalLen, ndata);
                if (nRtn <= 0) {
                    nCmdLen = cur[2];

                    byte[] buf = new byte[nCmdLen];
                    for (int i = 0; i < nCmdLen; i++)
                        buf[i] = cur[i + 3];

                    // 00 is a plain acknowledgement, CC is result data and CB is a reading; any
                    // other type leaves nRtn at 0, so only one byte is dropped.
                    switch (buf[0]) {
                    case (byte) 0x00: {
                        nRtn = 1;
                    }
                        break;
                    case (byte) 0xCC: {
                        nRtn = DecodeResultData(buf, nCmdLen, ndata);
                    }
                        break;
                    case (byte) 0xCB: {
                        nRtn = DecodeTestingDataEx(buf, nCmdLen, ndata);
                    }
                        break;
                    }
                }
                if (nRtn > 0) {
                    nCmdLen = cur[2];
                    nCacheLen = nCmdLen + 3 + 1;
                }
            }
        } else {
            // The front is not a complete D0 C2 frame. A CB-led buffer whose check fails drops one
            // byte; a D0-led buffer under nine bytes is kept whole until more data arrives.
            nCacheLen = cur[0] == (byte) 0xCB || nTotalLen >= 9 ? 1 : 0;
            nRtn = DecodeTestingData(cur, nTotalLen, ndata);
            if (nRtn > 0)
                nCacheLen = 3;
        }

        // The remaining bytes after the consumed ones become the new cache, or null if none
        // remain.
        nTotalLen = nTotalLen - nCacheLen;
        if (nTotalLen > 0) {
            JxhProtocalCommand.cache = new byte[nTotalLen];
            for (int i = 0; i < nTotalLen; i++) {
                JxhProtocalCommand.cache[i] = cur[nCacheLen + i];
            }
        } else
            JxhProtocalCommand.cache = null;

        return nRtn;
    }
}
