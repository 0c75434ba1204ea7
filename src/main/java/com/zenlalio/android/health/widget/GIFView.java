/*
 * Displays an animated GIF read from a raw resource, with a looping loading animation until the
 * first frame is ready. setGifResourece hands the stream to a GIFDecoder. Its callbacks may run
 * asynchronously, so they only post messages to mHandler, which relays size, first-frame and
 * finish events to layout, drawing and playback. onMeasure records a target size in
 * mScaleWidth/mScaleHeight, and the finish handler asks the decoder to resize when that differs
 * from the decoded size. Playback is run() posted on mHandler; it reposts itself with each frame's
 * delay and advances mPlayIndex, which onDraw reads.
 */
package com.zenlalio.android.health.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.zenlalio.android.health.R;
import com.zenlalio.android.health.util.LogUtils;

import java.io.InputStream;

public class GIFView extends View implements Runnable {
    private static final String TAG = "GIFView";
    /**
     * Message codes sent by the decoder callbacks so that view work happens on the handler's
     * thread rather than inside the decoder.
     */
    private static final int MSG_DECODE_ERROR = 0;
    private static final int MSG_DECODE_FINSHED = 1;
    private static final int MSG_DECODE_SIZE = 2;
    private static final int MSG_FIRST_FRAME = 3;
    private static final int MSG_RESIZE_FINSHED = 4;

    private GIFDecoder mDecoder;
    private GIFDecoder.DecodeCallBack mDecodeCallback;
    private Paint mPaint;
    private boolean mIsPlay = false;
    private Handler mHandler;
    private boolean mIsDecodeFinished = false;
    private int mPlayIndex = 0;
    /**
     * Target frame size, set by onMeasure only when the spec forces a size (EXACTLY, or AT_MOST
     * smaller than the GIF); 0 means keep the decoded size.
     */
    private int mScaleWidth = 0;
    private int mScaleHeight = 0;
    /**
     * First resized frame; once non-null, onDraw stops drawing the loading animation and the
     * loading callback stops rescheduling.
     */
    private Bitmap mCurrentBmp = null;
    private AnimationDrawable mLoadingDrawable;
    private Drawable.Callback mCallBack;
    /**
     * Reused by onDraw to avoid allocating a Rect per frame.
     */
    private Rect mTempRect = new Rect();

    public GIFView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public GIFView(Context context) {
        this(context, null);
    }

    public GIFView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        // The no-argument Handler binds to the looper of the thread that constructs the view, so
        // messages and run() are processed there.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_DECODE_ERROR:
                    LogUtils.e(TAG, "decode gif return error!");
                    break;

                case MSG_DECODE_FINSHED:
                    if (mDecoder == null) {
                        break;
                    }

                    // A scale of 0 leaves the difference at 0, so that axis never triggers a
                    // resize.
                    int dw = 0;
                    if (mScaleWidth > 0)
                        dw = mScaleWidth - mDecoder.getWidth();
                    int dh = 0;
                    if (mScaleHeight > 0)
                        dh = mScaleHeight - mDecoder.getHeight();
                    // Example: mScaleWidth 300 and a decoded width of 320 give dw = -20, so resize
                    // is requested and playback waits for MSG_RESIZE_FINSHED; a difference of 1
                    // pixel is accepted as is.
                    if (Math.abs(dw) > 1 || Math.abs(dh) > 1) {
                        mDecoder.resize(mScaleWidth, mScaleHeight);
                        break;
                    }
                    // Sizes already match, so no resize happens and playback can start with the
                    // first frame's delay.
                    mIsDecodeFinished = true;
                    if (mIsPlay) {
                        mPlayIndex = 0;
                        int delay = mDecoder.getDelay(0);
                        mHandler.postDelayed(GIFView.this, delay);
                    }
                    break;

                case MSG_DECODE_SIZE:
                    // Re-runs onMeasure, which returned early while the decoder still reported a
                    // zero width or height.
                    requestLayout();
                    break;

                case MSG_FIRST_FRAME:
                    invalidate();
                    break;

                case MSG_RESIZE_FINSHED:
                    // End of the resize path; it is the only place besides MSG_DECODE_FINSHED that
                    // marks decoding finished and starts pending playback.
                    mIsDecodeFinished = true;
                    if (mIsPlay && mDecoder != null) {
                        mPlayIndex = 0;
                        int delay = mDecoder.getDelay(0);
                        mHandler.postDelayed(GIFView.this, delay);
                    }

                    break;
                }
            }
        };

        mCallBack = new Drawable.Callback() {
            @Override
            public void invalidateDrawable(Drawable who) {
                if (who == mLoadingDrawable)
                    invalidate();
            }

            @Override
            public void scheduleDrawable(Drawable who, Runnable what, long when) {
                if (who == mLoadingDrawable) {
                    // Once the first frame exists or decoding is done, the animation is stopped
                    // instead of scheduling its next frame.
                    if (mIsDecodeFinished || mCurrentBmp != null) {
                        if (mLoadingDrawable != null)
                            mLoadingDrawable.stop();
                        return;
                    }

                    // Drawable callbacks give an absolute uptime, while View.postDelayed needs a
                    // relative delay.
                    long delay = when - SystemClock.uptimeMillis();
                    postDelayed(what, delay);
                }
            }

            @Override
            public void unscheduleDrawable(Drawable who, Runnable what) {
                if (who == mLoadingDrawable) {
                    removeCallbacks(what);
                }
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Loaded anew on every attach; the cast requires R.drawable.loading to be an
        // AnimationDrawable. If a frame is already shown, the callback stops it on its first
        // schedule.
        mLoadingDrawable = (AnimationDrawable) getContext().getResources().getDrawable(
                R.drawable.loading);
        if (mLoadingDrawable != null) {
            mLoadingDrawable.setCallback(mCallBack);
            mLoadingDrawable.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mLoadingDrawable != null) {
            mLoadingDrawable.stop();
            // Clearing the callback keeps the drawable from referring back to a detached view.
            mLoadingDrawable.setCallback(null);
            mLoadingDrawable = null;
        }
    }

    /**
     * This function is used to distinguish whether the gif is playing.
     * 
     * @return This function will return whether the gif is playing. true: The
     *         gif is playing. false: The gif is stoped.
     */
    public boolean isPlaying() {
        return mIsPlay;
    }

    /**
     * This function is used to stop the gif.
     */
    public void stopPlay() {
        mIsPlay = false;
        // Removes the pending frame advance so no further frames are posted.
        mHandler.removeCallbacks(this);
    }

    /**
     * This function is used to start the gif.
     */
    public void startPlay() {
        if (mIsPlay) {
            return;
        }

        // The flag is set before the decoder check so a later finish message starts playback.
        mIsPlay = true;
        // Playback begins once decoding has finished if it is not done yet.
        if (mDecoder == null || mIsDecodeFinished == false) {
            return;
        }

        mPlayIndex = 0;
        int delay = mDecoder.getDelay(0);
        mHandler.postDelayed(this, delay);
    }

    /**
     * Releases the decoder and resets playback state; because mDecoder becomes null,
     * setGifResourece may be called again afterwards.
     */
    public void destroy() {
        mIsPlay = false;
        if (mDecoder != null) {
            mCurrentBmp = null;
            mHandler.removeCallbacks(this);
            mDecoder.recycle();
            mDecoder = null;
            mIsDecodeFinished = false;
            mPlayIndex = 0;
        }
    }

    /**
     * Accepts one resource per decoder; to load another, call destroy first.
     */
    public void setGifResourece(int resid, boolean autoplay) {
        if (mDecoder != null) {
            LogUtils.e(TAG, "setGifResourece(), had set resid. can not set again!");
            return;
        }

        InputStream in = getResources().openRawResource(resid);
        if (in == null) {
            LogUtils.d(TAG, "openRawResource() return null, id=" + resid);
            return;
        }

        mIsDecodeFinished = false;
        mPlayIndex = 0;
        mPaint = new Paint();
        mDecoder = new GIFDecoder();
        mDecodeCallback = new GIFDecoder.DecodeCallBack() {
            @Override
            public void onDecodeError(int errorCode) {
                // The error is only logged by the handler; the loading animation keeps running.
                mHandler.sendEmptyMessage(MSG_DECODE_ERROR);
            }

            @Override
            public void onDecodeSize(int width, int height) {
                mHandler.sendEmptyMessage(MSG_DECODE_SIZE);
            }

            @Override
            public void onDecodeImage(int index, Bitmap bmp) {
            }

            @Override
            public void onDecodeFinished(int imgcnt) {
                // With zero images no message is sent, so the view stays in its loading state.
                if (imgcnt > 0)
                    mHandler.sendEmptyMessage(MSG_DECODE_FINSHED);
            }

            @Override
            public void onResizeImage(int index, Bitmap bmp) {
                // Only the first resized frame matters here: it ends the loading state and
                // triggers a redraw.
                if (index == 0) {
                    mCurrentBmp = bmp;
                    mHandler.sendEmptyMessage(MSG_FIRST_FRAME);

                    if (mLoadingDrawable != null) {
                        mLoadingDrawable.stop();
                        mLoadingDrawable.setCallback(null);
                        mLoadingDrawable = null;
                    }
                }
            }

            @Override
            public void onResizeFinished(int imgcnt) {
                if (imgcnt > 0) {
                    mHandler.sendEmptyMessage(MSG_RESIZE_FINSHED);
                }
            }
        };

        // Decoding may complete later, so startPlay below only records the intent when frames are
        // not ready.
        mDecoder.decode(in, mDecodeCallback);

        // 上面函数有可能是异步执行的，所以设置起播标志进去。
        if (autoplay) {
            startPlay();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Decode not started, so return.
        if (mDecoder == null) {
            return;
        }

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width = 0;
        int widthneed = 0;
        int height = 0;
        int heightneed = 0;

        // Until the decoder knows its size, the measurement from super stands; MSG_DECODE_SIZE
        // later forces a new pass.
        if (mDecoder.getWidth() == 0 || mDecoder.getHeight() == 0) {
            return;
        }

        int minWidth = getSuggestedMinimumWidth();
        int minHeight = getSuggestedMinimumHeight();
        // Example: AT_MOST 200 with a 320-wide GIF and no padding gives width 200 and mScaleWidth
        // 200; a 150-wide GIF gives width 150 and leaves mScaleWidth unchanged.
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
            mScaleWidth = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            widthneed = mDecoder.getWidth();
            widthneed += getPaddingLeft() + getPaddingRight();
            if (widthSize < widthneed) {
                width = widthSize;
                mScaleWidth = widthSize;
            } else if (widthneed > minWidth) {
                width = widthneed;
            } else {
                width = minWidth;
            }
        } else if (widthMode == MeasureSpec.UNSPECIFIED) {
            widthneed = mDecoder.getWidth();
            widthneed += getPaddingLeft() + getPaddingRight();
            // UNSPECIFIED takes the larger of the GIF's needed width and what super measured.
            widthneed = Math.max(widthneed, getMeasuredWidth());
            width = widthneed;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
            mScaleHeight = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            // Unlike the width branches, padding is not added to the needed height.
            heightneed = mDecoder.getHeight();
            if (heightneed > heightSize) {
                height = heightSize;
                mScaleHeight = heightSize;
            } else if (heightneed > minHeight) {
                height = heightneed;
            } else {
                height = minHeight;
            }
        } else if (heightMode == MeasureSpec.UNSPECIFIED) {
            heightneed = mDecoder.getHeight();
            heightneed = Math.max(heightneed, getMeasuredHeight());
            height = heightneed;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mDecoder == null) {
            return;
        }

        // The loading animation shows until decoding finishes or the first resized frame arrives.
        if ((!mIsDecodeFinished) && (mCurrentBmp == null)) {
            // Decoding still in progress: draw the loading animation centered.
            if (mLoadingDrawable != null) {
                final int imgw = mLoadingDrawable.getIntrinsicWidth();
                final int imgh = mLoadingDrawable.getIntrinsicHeight();
                // Centers the animation: a 400-pixel-wide view and a 48-pixel image give left =
                // 176.
                mTempRect.left = (getWidth() - imgw) / 2;
                mTempRect.top = (getHeight() - imgh) / 2;
                mTempRect.right = mTempRect.left + imgw;
                mTempRect.bottom = mTempRect.top + imgh;
                mLoadingDrawable.setBounds(mTempRect);
                mLoadingDrawable.draw(canvas);
            }
            return;
        }

        // Frames are drawn unscaled at the padding offset, so any fitting comes from the decoder's
        // resize.
        Bitmap bmp = mDecoder.getFrame(mPlayIndex);
        if (bmp != null) {
            final int leftpadding = getPaddingLeft();
            final int toppadding = getPaddingTop();
            // The translation is undone afterwards so later drawing on the same canvas is not
            // shifted.
            if (leftpadding != 0 || toppadding != 0)
                canvas.translate(leftpadding, toppadding);
            canvas.drawBitmap(bmp, 0, 0, mPaint);
            if (leftpadding != 0 || toppadding != 0)
                canvas.translate(-leftpadding, -toppadding);
        }
    }

    @Override
    public void run() {
        // Guards against a run that was already posted when stopPlay or destroy was called.
        if (mDecoder == null || mIsPlay == false) {
            LogUtils.d(TAG, "in run(), mDecoder is null or mIsPlay=false");
            return;
        }

        try {
            if (mDecoder.getFrameCount() == 0) {
                LogUtils.d(TAG, "in run(), no frame. so return.");
                return;
            }

            // Loops the index: with 3 frames, 2 becomes 3, which wraps to 0.
            mPlayIndex++;
            if (mPlayIndex >= mDecoder.getFrameCount()) {
                mPlayIndex = 0;
            }
            // The redraw is requested before the next run is scheduled, so onDraw shows the new
            // index.
            postInvalidate();
            final int delay = mDecoder.getDelay(mPlayIndex);
            // A zero or negative frame delay falls back to 100 ms so the loop keeps going without
            // spinning.
            if (delay <= 0) {
                LogUtils.e(TAG, "playing..., delay=" + delay);
                mHandler.postDelayed(this, 100);
                return;
            }
            mHandler.postDelayed(this, delay);
        } catch (Exception ex) {
            LogUtils.e(TAG, ex);
        }
    }
}
