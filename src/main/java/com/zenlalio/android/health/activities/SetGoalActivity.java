/*
 * Lets the user pick a daily step goal on a wheel and saves it when the finish button is tapped.
 * init reads the stored goal, turns it into a wheel index and keeps wheelValue in step with the
 * wheel. The button writes wheelValue through AppConfig and closes, while leaving through the up
 * action discards the choice. Start and stop are reported to UsageManager.
 */
package com.zenlalio.android.health.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;
import com.zenlalio.android.common.ui.base.BaseActivity;
import com.zenlalio.android.common.ui.menu.ActionBar;
import com.zenlalio.android.common.ui.wheelview.CustomWheelView;
import com.zenlalio.android.common.ui.wheelview.OnWheelChangedListener;
import com.zenlalio.android.common.ui.wheelview.WheelView;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.app.AppConfig;
import com.zenlalio.android.health.usage.UsageManager;
import com.zenlalio.android.health.util.Constants;

public class SetGoalActivity extends BaseActivity {
    private View mView;
    private Button okBtn;
    /**
     * Holds the goal the button will save, which init keeps equal to WHEEL_MIN × (index + 1).
     */
    private int wheelValue = 0;
    private int index = Constants.WHEEL_DEFAULT_ITEM;

    @Override
    public void onCreateContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.set_goal_activity, container);
        init();
    }

   private void init() {
       okBtn = (Button) mView.findViewById(R.id.finish_btn);
       okBtn.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View arg0) {
               // Saves the last computed value, so confirming without scrolling stores the shown
               // item's goal.
               AppConfig.setStepAmountOfDay(SetGoalActivity.this, wheelValue);
               finish();
           }
       });

       int wheel = AppConfig.getStepAmountOfDay(this);
       CustomWheelView customWheelView = (CustomWheelView) mView.findViewById(R.id.customWheelView);
       // A stored -1 means no goal has been saved yet.
       if (wheel == -1) {
           index = Constants.WHEEL_DEFAULT_ITEM;
       } else {
           // Inverts the mapping below: a stored goal of 5 × WHEEL_MIN gives index 4. Integer
           // division rounds a goal that lies between steps down to the lower step.
           index = (wheel - Constants.WHEEL_MIN) / Constants.WHEEL_MIN;
       }

       customWheelView.setCurrentItem(index);
       // Start from the shown item so confirming without scrolling keeps it
       wheelValue = Constants.WHEEL_MIN * index + Constants.WHEEL_MIN;
       customWheelView.setChangingListener(new OnWheelChangedListener() {
           @Override
           public void onChanged(WheelView wheel, int oldValue, int newValue) {
               wheelValue = Constants.WHEEL_MIN * newValue + Constants.WHEEL_MIN;
           }
       });
   }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStart() {
        // Reports the start before super.onStart, and onStop reports the stop before super.onStop,
        // both keyed by the simple class name.
        UsageManager.getInstance(this).setActivityStart(SetGoalActivity.class.getSimpleName());
        super.onStart();
    }

    @Override
    protected void onStop() {
        UsageManager.getInstance(this).setActivityStop(SetGoalActivity.class.getSimpleName());
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBindActionBar() {
        super.onBindActionBar();

        setTitle(getString(R.string.set_data_of_exercise_everyday));
        setIcon(null);
        setUpCallback(new ActionBar.OnUpCallback() {

            @Override
            public void onClick() {
                finish();
            }
        });
    }
}
