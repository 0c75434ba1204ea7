/*
 * Counts down from a configured number of seconds, showing the remaining count as its text.
 * start() schedules mTick on the view's own message queue, and mTick reschedules itself once a
 * second until it reaches 0. The callback hears about start, finish and cancel, all on the UI
 * thread.
 */
package com.zenlalio.android.health.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shows the seconds left of a test and counts them down after start().
 * The callback is called on the UI thread.
 */
public class CountDownView extends TextView {

    public interface CountDownCallBack {
        void onCountDownStart();

        void onCountDownFinished();

        void onCountDownPaused();

        void onCountDownCanceled();
    }

    private int mCountDownSecs = 0;
    private int mSecsLeft = 0;
    private boolean mIsCounting = false;
    private CountDownCallBack mCallBack;

    /**
     * With 3 seconds set, start shows 3, then ticks show 2, 1 and 0 at one-second intervals, and
     * the tick that shows 0 reports finished. With 0 seconds set, the first tick shows -1 and
     * finishes.
     */
    private Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mSecsLeft--;
            setText(String.valueOf(mSecsLeft));
            if (mSecsLeft > 0) {
                postDelayed(this, 1000);
                return;
            }
            mIsCounting = false;
            if (mCallBack != null) {
                mCallBack.onCountDownFinished();
            }
        }
    };

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextSize(48);
    }

    public void setCountDownSecs(int secs) {
        mCountDownSecs = secs;
        setText(String.valueOf(secs));
    }

    public void setCountDownCallback(CountDownCallBack callBack) {
        mCallBack = callBack;
    }

    public void start() {
        // Removing any pending tick first keeps a restart from running two chains at once.
        removeCallbacks(mTick);
        mSecsLeft = mCountDownSecs;
        setText(String.valueOf(mSecsLeft));
        mIsCounting = true;
        if (mCallBack != null) {
            mCallBack.onCountDownStart();
        }
        postDelayed(mTick, 1000);
    }

    public void cancel() {
        removeCallbacks(mTick);
        // Reports a cancel only while counting, so cancelling after the finish or twice stays
        // silent.
        if (mIsCounting) {
            mIsCounting = false;
            if (mCallBack != null) {
                mCallBack.onCountDownCanceled();
            }
        }
    }
}
