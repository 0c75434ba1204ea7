/*
 * Shows a full-screen three-second countdown and opens the workout screen through UIHelper when it
 * finishes. The countdown view is built in code and is the whole content. Of its four callbacks
 * only the finish one acts. The count starts at once in onCreate and is cancelled when the page is
 * destroyed.
 */
package com.zenlalio.android.health.activities;

import android.app.Activity;
import android.os.Bundle;

import com.zenlalio.android.health.util.UIHelper;
import com.zenlalio.android.health.widget.CountDownView;

/**
 * The short waiting page before a workout (StepStart's start): counts down, then opens the
 * workout screen (StepMainStart).
 */
public class StepStartWaitingActivity extends Activity {

    private static final int WAITING_SECS = 3;

    private CountDownView mCountDownView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCountDownView = new CountDownView(this);
        mCountDownView.setCountDownSecs(WAITING_SECS);
        mCountDownView.setCountDownCallback(new CountDownView.CountDownCallBack() {
            @Override
            public void onCountDownStart() {
            }

            @Override
            public void onCountDownFinished() {
                // Runs only when the count reaches its end. Pausing or cancelling leaves the user
                // on this page.
                UIHelper.startStepMainStart(StepStartWaitingActivity.this);
            }

            @Override
            public void onCountDownPaused() {
            }

            @Override
            public void onCountDownCanceled() {
            }
        });
        setContentView(mCountDownView);
        mCountDownView.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the count when the page goes away.
        mCountDownView.cancel();
    }
}
