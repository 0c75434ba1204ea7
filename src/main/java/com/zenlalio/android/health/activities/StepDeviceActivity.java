/*
 * Presents a picker of three step devices and sends the user to the matching setup or test screen
 * in the same app package. onCreateContentView stores the incoming start_test_entry value in
 * mTestType, inflates the layout and gives each device view its own click handler. Each handler
 * builds an explicit ACTION_VIEW intent carrying start_test_entry 2. The two handlers that open
 * the test screen also add a step_entry value. The action-bar menu uses the stored mTestType to
 * return to MainActivity, and lifecycle callbacks report visibility to the analytics agent and to
 * UsageManager.
 */
package com.zenlalio.android.health.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;
import com.zenlalio.android.common.ui.base.BaseActivity;
import com.zenlalio.android.common.ui.menu.ActionBar;
import com.zenlalio.android.common.ui.menu.MenuBuilder;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.usage.UsageManager;

public class StepDeviceActivity extends BaseActivity {

    private static final String TAG = "StepDeviceActivity";

    private View mContentView;
    private View mCoolHub;
    private View mCoolWatch;
    private View mCoolMini;

    /**
     * Stays -1 only when there is no launching intent. Otherwise it holds the start_test_entry
     * extra, or 0 when that extra is absent, and is later forwarded to MainActivity as
     * filter_type_ids.
     */
    private int mTestType = -1;

    @Override
    public boolean onCreateMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.connect_help, menu);
        return true;
    }

    @Override
    public void onBindActionBar() {
        super.onBindActionBar();
        setTitle(getString(R.string.step_partner));
        setIcon(null);
        // The up arrow only closes this screen.
        setUpCallback(new ActionBar.OnUpCallback() {

            @Override
            public void onClick() {
                StepDeviceActivity.this.finish();
            }
        });
    }

    @Override
    public void onCreateContentView(LayoutInflater inflater,
                                    ViewGroup container, Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            mTestType = intent.getIntExtra("start_test_entry", 0);
        }

        String title = getResources().getString(R.string.function_step);
        setTitle(title);

        // The three device views looked up below are found inside this inflated step_devices
        // layout.
        mContentView = inflater.inflate(R.layout.step_devices, container);

        mCoolHub = mContentView.findViewById(R.id.coolhub2);
        mCoolHub.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName("com.zenlalio.android.health",
                        "com.zenlalio.android.health.activities.HubConnectHelpActivity");
                // The hub choice opens the connect-help screen instead of the test screen, and
                // this picker then closes so that back does not return to it.
                intent.putExtra("start_test_entry", 2);
                startActivity(intent);
                StepDeviceActivity.this.finish();
            }
        });

        mCoolWatch = mContentView.findViewById(R.id.coolwatch);
        mCoolWatch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName("com.zenlalio.android.health",
                        "com.zenlalio.android.health.activities.StartTestActivity");
                intent.putExtra("start_test_entry", 2);
                // step_entry separates the watch (1) from the mini (2), which both open the same
                // test screen.
                intent.putExtra("step_entry", 1);
                startActivity(intent);
                StepDeviceActivity.this.finish();
            }
        });

        mCoolMini = mContentView.findViewById(R.id.coolmini);
        mCoolMini.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName("com.zenlalio.android.health",
                        "com.zenlalio.android.health.activities.StartTestActivity");
                intent.putExtra("start_test_entry", 2);
                intent.putExtra("step_entry", 2);
                // Unlike the other two handlers, this one does not call finish, so the picker
                // stays on the back stack.
                startActivity(intent);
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
        super.onStart();
        // Paired with setActivityStop in onStop, which uses the same simple class name.
        UsageManager.getInstance(this).setActivityStart(
                StepDeviceActivity.class.getSimpleName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        UsageManager.getInstance(this).setActivityStop(
                StepDeviceActivity.class.getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_flow:

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName("com.zenlalio.android.health",
                        "com.zenlalio.android.health.activities.MainActivity");
                intent.putExtra("filter_type_ids", mTestType);
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing MainActivity and removes the
                // activities above it, and finish also closes this screen. For example, a launch
                // without start_test_entry sends 0 as filter_type_ids.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;

            default:
                break;
        }
        return false;
    }
}
