/*
 * Parses a complete GIF byte stream on a background thread into full-canvas ARGB frames with their
 * delays, passing each frame to the DecodeCallBack as soon as it is built. resize later replaces
 * all frames with scaled copies on another thread; it scales only the frames present at that
 * moment, so it belongs after onDecodeFinished. The frame and delay lists, width and height are
 * guarded by the object's lock. The volatile recycled flag lets recycle stop both worker threads.
 */
package com.zenlalio.android.health.widget;

import android.graphics.Bitmap;

import com.zenlalio.android.health.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * Decodes a GIF (87a/89a) on a thread of its own: each frame composed on the whole image
 * (transparency, disposal, interlace), with its delay. resize() scales the frames, also on
 * a thread. The DecodeCallBack is called on these threads.
 */
public class GIFDecoder {
    private static final String TAG = "GIFDecoder";

    public interface DecodeCallBack {
        void onDecodeError(int errorCode);

        void onDecodeSize(int width, int height);

        void onDecodeImage(int index, Bitmap bmp);

        void onDecodeFinished(int imgcnt);

        void onResizeImage(int index, Bitmap bmp);

        void onResizeFinished(int imgcnt);
    }

    /**
     * Passed to onDecodeError: ERROR_READ when the stream can't be read, ERROR_FORMAT when parsing
     * fails.
     */
    private static final int ERROR_READ = 1;
    private static final int ERROR_FORMAT = 2;

    /**
     * LZW codes are at most 12 bits wide, so the string table holds at most 4096 entries.
     */
    private static final int MAX_CODES = 4096;
    /**
     * Row order of an interlaced image: pass p starts at INTERLACE_START[p] and steps by
     * INTERLACE_STEP[p].
     */
    private static final int[] INTERLACE_START = { 0, 4, 2, 1 };
    private static final int[] INTERLACE_STEP = { 8, 8, 4, 2 };

    private DecodeCallBack mCallBack;
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Kept in step: the frame at index i has the delay at index i.
     */
    private ArrayList<Bitmap> mFrames = new ArrayList<Bitmap>();
    private ArrayList<Integer> mDelays = new ArrayList<Integer>();
    /**
     * volatile, so the decode loop and the resize thread see recycle() without taking the lock.
     */
    private volatile boolean mRecycled = false;

    public void decode(final InputStream in, DecodeCallBack callBack) {
        mCallBack = callBack;
        new Thread(TAG) {
            @Override
            public void run() {
                ByteBuffer data;
                try {
                    // The whole stream is buffered first; GIF stores its integers little-endian,
                    // hence the byte order.
                    data = ByteBuffer.wrap(readAll(in)).order(ByteOrder.LITTLE_ENDIAN);
                } catch (IOException e) {
                    LogUtils.e(TAG, e);
                    mCallBack.onDecodeError(ERROR_READ);
                    return;
                }
                try {
                    decodeFrames(data);
                } catch (RuntimeException e) {
                    LogUtils.e(TAG, e);
                    mCallBack.onDecodeError(ERROR_FORMAT);
                    return;
                }
                if (!mRecycled) {
                    mCallBack.onDecodeFinished(getFrameCount());
                }
            }
        }.start();
    }

    /**
     * Scales the frames to the size; a size of 0 or less follows the other one.
     */
    public void resize(int width, int height) {
        // For a 200x100 image, resize(50, 0) gives h = 100 * 50 / 200 = 25, which keeps the aspect
        // ratio.
        final int w = width > 0 ? width : mWidth * height / mHeight;
        final int h = height > 0 ? height : mHeight * width / mWidth;
        new Thread(TAG) {
            @Override
            public void run() {
                ArrayList<Bitmap> frames = new ArrayList<Bitmap>();
                for (int i = 0; i < getFrameCount(); i++) {
                    Bitmap bmp;
                    // not while recycle() runs
                    synchronized (GIFDecoder.this) {
                        if (mRecycled) {
                            return;
                        }
                        bmp = Bitmap.createScaledBitmap(mFrames.get(i), w, h, true);
                    }
                    frames.add(bmp);
                    mCallBack.onResizeImage(i, bmp);
                }
                // The new list and size are published together under the lock, and only if recycle
                // hasn't run in the meantime; the callback then runs outside the lock.
                synchronized (GIFDecoder.this) {
                    if (mRecycled) {
                        return;
                    }
                    mFrames = frames;
                    mWidth = w;
                    mHeight = h;
                }
                mCallBack.onResizeFinished(frames.size());
            }
        }.start();
    }

    public synchronized int getWidth() {
        return mWidth;
    }

    public synchronized int getHeight() {
        return mHeight;
    }

    /**
     * @return the delay of the frame in ms
     */
    public synchronized int getDelay(int index) {
        return index < mDelays.size() ? mDelays.get(index) : 0;
    }

    public synchronized Bitmap getFrame(int index) {
        return index < mFrames.size() ? mFrames.get(index) : null;
    }

    public synchronized int getFrameCount() {
        return mFrames.size();
    }

    /**
     * Shares the lock with resize's scaling, so a bitmap is never freed while it is being copied;
     * the flag also stops the decode loop at its next block.
     */
    public synchronized void recycle() {
        mRecycled = true;
        for (Bitmap bmp : mFrames) {
            bmp.recycle();
        }
        mFrames.clear();
        mDelays.clear();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // The stream is closed in finally, so it is released even when a read fails.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private void decodeFrames(ByteBuffer in) {
        byte[] signature = new byte[6];
        in.get(signature);
        // The 6-byte header is GIF87a or GIF89a; only the GIF prefix is checked.
        if (!new String(signature).startsWith("GIF")) {
            throw new IllegalArgumentException("not a GIF");
        }
        int width = in.getShort() & 0xffff;
        int height = in.getShort() & 0xffff;
        int flags = in.get() & 0xff;
        in.get(); // background color index
        in.get(); // pixel aspect ratio
        // Flag bit 0x80 marks a global color table whose size is 2 << (low 3 bits): 1 gives 4
        // colors, 7 gives 256.
        int[] globalTable = (flags & 0x80) != 0 ? readColorTable(in, 2 << (flags & 7)) : null;
        synchronized (this) {
            mWidth = width;
            mHeight = height;
        }
        mCallBack.onDecodeSize(width, height);

        // One canvas carries over between frames, so each frame is drawn on what the previous
        // disposal left; pixels start as 0, which is fully transparent.
        int[] image = new int[width * height];
        int delay = 0;
        int dispose = 0;
        int transparent = -1;
        while (!mRecycled) {
            // 0x21 starts an extension and 0x2c an image descriptor; any other byte ends decoding.
            int code = in.get() & 0xff;
            if (code == 0x21) {
                int label = in.get() & 0xff;
                byte[] block = readSubBlocks(in);
                if (label == 0xf9 && block.length >= 4) {
                    // graphic control: disposal, delay in 1/100 s, transparent color
                    dispose = (block[0] >> 2) & 7;
                    // Delay bytes 0x0a, 0x00 give 10 hundredths of a second, so 100 ms.
                    delay = ((block[1] & 0xff) | (block[2] & 0xff) << 8) * 10;
                    transparent = (block[0] & 1) != 0 ? block[3] & 0xff : -1;
                }
            } else if (code == 0x2c) {
                int x = in.getShort() & 0xffff;
                int y = in.getShort() & 0xffff;
                int w = in.getShort() & 0xffff;
                int h = in.getShort() & 0xffff;
                int imageFlags = in.get() & 0xff;
                // A local table (flag 0x80) replaces the global one for this image only; flag 0x40
                // marks interlaced rows.
                int[] table = (imageFlags & 0x80) != 0 ? readColorTable(in, 2 << (imageFlags & 7))
                        : globalTable;
                int codeSize = in.get() & 0xff;
                byte[] pixels = decodeLzw(readSubBlocks(in), codeSize, w * h);

                // Disposal 3 puts the canvas back as it was before this frame, so it is copied
                // before drawing.
                int[] before = dispose == 3 ? image.clone() : null;
                drawImage(image, width, height, pixels, table, transparent, x, y, w, h,
                        (imageFlags & 0x40) != 0);
                // Each frame is a full-canvas Bitmap built from the pixels composed so far.
                Bitmap frame = Bitmap.createBitmap(image, width, height, Bitmap.Config.ARGB_8888);
                int index;
                synchronized (this) {
                    mFrames.add(frame);
                    mDelays.add(delay);
                    index = mFrames.size() - 1;
                }
                mCallBack.onDecodeImage(index, frame);

                // the disposal of this frame leaves the ground of the next one
                if (dispose == 2) {
                    // Disposal 2 clears the frame's rectangle to transparent, clipped to the
                    // canvas.
                    for (int row = y; row < Math.min(y + h, height); row++) {
                        for (int col = x; col < Math.min(x + w, width); col++) {
                            image[row * width + col] = 0;
                        }
                    }
                } else if (dispose == 3) {
                    image = before;
                }
                // Graphic control values apply only to the next image, so they reset here.
                delay = 0;
                dispose = 0;
                transparent = -1;
            } else {
                // 0x3b: trailer
                break;
            }
        }
    }

    private static int[] readColorTable(ByteBuffer in, int count) {
        int[] table = new int[count];
        for (int i = 0; i < count; i++) {
            // Three bytes R, G, B become one opaque ARGB int: ff, 80, 00 gives 0xffff8000.
            table[i] = 0xff000000 | (in.get() & 0xff) << 16 | (in.get() & 0xff) << 8 | (in.get() & 0xff);
        }
        return table;
    }

    /**
     * @return the data of the sub-blocks up to the block terminator
     */
    private static byte[] readSubBlocks(ByteBuffer in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int size;
        // Each sub-block is a length byte followed by that many bytes; a zero length ends the
        // chain.
        while ((size = in.get() & 0xff) > 0) {
            byte[] block = new byte[size];
            in.get(block);
            out.write(block, 0, size);
        }
        return out.toByteArray();
    }

    /**
     * @return the color indexes of the image, row by row
     */
    private static byte[] decodeLzw(byte[] data, int minCodeSize, int count) {
        // Entry k of the string table is the string of prefix[k] followed by the byte suffix[k];
        // stack collects a string's bytes in reverse, and they are popped into pixels in order.
        byte[] pixels = new byte[count];
        short[] prefix = new short[MAX_CODES];
        byte[] suffix = new byte[MAX_CODES];
        byte[] stack = new byte[MAX_CODES + 1];
        // With minCodeSize 2: clear code 4, end code 5, first free entry 6, and codes start 3 bits
        // wide.
        int clear = 1 << minCodeSize;
        for (int i = 0; i < clear; i++) {
            suffix[i] = (byte) i;
        }
        int codeSize = minCodeSize + 1;
        int next = clear + 2;
        int old = -1;
        int first = 0;
        int datum = 0;
        int bits = 0;
        int top = 0;
        int di = 0;
        int pi = 0;
        // Pixels left unwritten when the data runs out or the end code arrives keep index 0.
        while (pi < count) {
            if (top > 0) {
                pixels[pi++] = stack[--top];
                continue;
            }
            // Bits are consumed least-significant first: each new byte is shifted above the bits
            // already held.
            if (bits < codeSize) {
                if (di >= data.length) {
                    break;
                }
                datum |= (data[di++] & 0xff) << bits;
                bits += 8;
                continue;
            }
            int code = datum & ((1 << codeSize) - 1);
            datum >>>= codeSize;
            bits -= codeSize;
            if (code == clear) {
                codeSize = minCodeSize + 1;
                next = clear + 2;
                old = -1;
                continue;
            }
            // The end code, or a code beyond the next free entry, stops decoding.
            if (code == clear + 1 || code > next) {
                break;
            }
            // The first code after a clear is a root code; it is output alone and adds no entry.
            if (old == -1) {
                stack[top++] = suffix[code];
                old = code;
                first = suffix[code] & 0xff;
                continue;
            }
            int inCode = code;
            // A code equal to next isn't in the table yet: its string is the previous string plus
            // that string's first byte.
            if (code == next) {
                stack[top++] = (byte) first;
                code = old;
            }
            while (code > clear) {
                stack[top++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code] & 0xff;
            stack[top++] = (byte) first;
            // Adds the previous string plus the first byte of this one. When next reaches 1 <<
            // codeSize, codes grow by one bit, up to 12, and at 4096 entries the table stops
            // growing until a clear code.
            if (next < MAX_CODES) {
                prefix[next] = (short) old;
                suffix[next] = (byte) first;
                next++;
                if (next == 1 << codeSize && codeSize < 12) {
                    codeSize++;
                }
            }
            old = inCode;
        }
        return pixels;
    }

    private static void drawImage(int[] image, int width, int height, byte[] pixels, int[] table,
            int transparent, int x, int y, int w, int h, boolean interlaced) {
        // Without any color table nothing can be drawn, so the canvas keeps its previous content.
        if (table == null) {
            return;
        }
        int pass = 0;
        int row = 0;
        for (int i = 0; i < h; i++) {
            int line = i;
            if (interlaced) {
                // For h = 8 the passes visit rows 0, 4, 2, 6, 1, 3, 5, 7, and the i-th decoded row
                // goes to that line.
                while (row >= h) {
                    pass++;
                    row = INTERLACE_START[pass];
                }
                line = row;
                row += INTERLACE_STEP[pass];
            }
            // Rows and columns past the canvas are skipped, so an oversized frame is clipped.
            if (y + line >= height) {
                continue;
            }
            for (int j = 0; j < w && x + j < width; j++) {
                int index = pixels[i * w + j] & 0xff;
                // Transparent pixels leave the canvas below visible, and indexes past the table
                // are skipped.
                if (index != transparent && index < table.length) {
                    image[(y + line) * width + x + j] = table[index];
                }
            }
        }
    }
}
