/*
 * Shows the outcome of one combined heart-rate and blood-oxygen test, loaded by the record id in
 * the launch intent, and offers sharing, deleting and restarting the test. onCreateContentView
 * fetches the record through RecordManager, fills the texts, the mood image and the pillar view,
 * and sizes two bar columns from the two values; with no record it shows error texts and both
 * values stay at zero. A full wake lock is taken at creation and released once, by a runnable
 * posted for five seconds later or in onDestroy. The delete dialog is built lazily and reopened
 * after recreation from saved state.
 */
package com.zenlalio.android.health.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.zenlalio.android.common.ui.base.BaseActivity;
import com.zenlalio.android.common.ui.bottombar.PopupMenu;
import com.zenlalio.android.common.ui.menu.ActionBar;
import com.zenlalio.android.common.ui.menu.MenuBuilder;
import com.zenlalio.android.common.ui.model.User;
import com.zenlalio.android.common.ui.widget.CustomProgressDialog;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.record.CardiographRecord;
import com.zenlalio.android.health.record.RecordManager;
import com.zenlalio.android.health.usage.UsageManager;
import com.zenlalio.android.health.util.LogUtils;
import com.zenlalio.android.health.util.ShareUtils;
import com.zenlalio.android.health.util.TestResultUtils;
import com.zenlalio.android.health.widget.ESPillarView;

public class EsResultActivity extends BaseActivity {
    /**
     * Intent extra holding the id of the record to show; a missing or empty value leads to the
     * error layout.
     */
    public static final String KEY_EXTRA_RECORD_ID = "EsRecordId";

    private static final String TAG = "EsResultActivity";

    /**
     * Bundle key recording whether the delete dialog was open when state was saved.
     */
    private static final String KEY_SAVESTATE_DIALOG = "DialogShowing";

    private View mContentView = null;

    private ImageView mMoodView = null;
    private TextView mCreateTimeView = null;
    private ESPillarView mPillarView = null;
    private TextView mESResultStateView = null;
    private TextView mSpo2ResultStateView = null;
    private TextView mResultTitleView = null;
    private TextView mResultView = null;
    private TextView mProposeView = null;
    private LinearLayout mESLinearLayout = null;

    private Button mTestAgainButton = null;
    private LinearLayout mTestAgainLinearLayout = null;

    private RecordManager mRecordManager = null;

    /**
     * Copied from the record; they stay 0 when no record loads, and those zeros still drive the
     * state texts and column heights.
     */
    private int mHrValue = 0;
    private int mSpo2Value = 0;
    private int mPrValue = 0;

    private CardiographRecord mRecord = null;

    /**
     * Created lazily by showDeleteDialog and reused on later calls; dismissed and cleared in
     * onDestroy.
     */
    private AlertDialog mDialog = null;

    /**
     * Non-null only while a share task runs; stopProgressDialog clears it, so the next share
     * builds a fresh dialog.
     */
    private CustomProgressDialog progressDialog = null;

    private PowerManager mPowerManager = null;
    private PowerManager.WakeLock mWakeLock = null;

    private ScrollView mEsScrollView = null;

    private MenuBuilder menu;

    @Override
    public boolean onCreateMenu(Menu menu) {
        // Registers the single share entry with item id 0; setUpBarView feeds this into its own
        // MenuBuilder.
        menu.add(0, 0, 0, R.string.text_test_share)
                .setIcon(R.drawable.bottombar_icon_share);
        return true;
    }

    @Override
    public void onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keep the screen on; the lock is released after 5 seconds or in onDestroy().
        mPowerManager = (PowerManager) this.getSystemService(POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen fully on, and acquire() has no timeout, so the lock
        // holds until the timed runnable or onDestroy releases it.
        mWakeLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
        if (mWakeLock != null) {
            mWakeLock.acquire();
        }

        mContentView = inflater.inflate(R.layout.es_result, container);

        mEsScrollView = (ScrollView) mContentView.findViewById(R.id.es_scrollview);
        mPillarView = (ESPillarView) mContentView.findViewById(R.id.es_pillar);
        mCreateTimeView = (TextView)mContentView.findViewById(R.id.tv_create_time);
        mESResultStateView = (TextView) mContentView.findViewById(R.id.ecg_text_cell_state);
        mSpo2ResultStateView = (TextView) mContentView.findViewById(R.id.spo2_text_cell_state);
        mResultTitleView = (TextView)mContentView.findViewById(R.id.tv_result_lable);
        mResultView = (TextView)mContentView.findViewById(R.id.tv_result);
        mProposeView = (TextView)mContentView.findViewById(R.id.tv_propose);
        mMoodView = (ImageView)mContentView.findViewById(R.id.iv_mood);
        mESLinearLayout = (LinearLayout)mContentView.findViewById(R.id.es_column_img_layout);
        mTestAgainLinearLayout = (LinearLayout)mContentView.findViewById(R.id.es_test_again_layout);

        mTestAgainButton = (Button) mContentView.findViewById(R.id.es_test_again_btn);
        // Restarts the test flow by opening HubConnectHelpActivity with entry 0 and closes this
        // screen, the same as the action_again menu item.
        mTestAgainButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName("com.zenlalio.android.health",
                        "com.zenlalio.android.health.activities.HubConnectHelpActivity");
                intent.putExtra("start_test_entry", 0);
                startActivity(intent);
                finish();
            }
        });

        mRecordManager = RecordManager.getInstance(this);
        Intent intent = this.getIntent();
        if (intent != null) {
            String recordid = intent.getStringExtra(KEY_EXTRA_RECORD_ID);
            // A null or empty id skips the lookup, leaving mRecord null; the result is cast to
            // CardiographRecord.
            if (recordid != null && recordid.length() > 0){
                mRecord = (CardiographRecord) mRecordManager.getRecordById(recordid);
            }
            if (mRecord != null){
                mHrValue = mRecord.getHrValue();
                mSpo2Value = mRecord.getSpoValue();
                mPrValue = mRecord.getPrValue();
            }
        }

        mPillarView.setEcgSpo2PillarImage(
                getResources().getDrawable(R.drawable.ic_ecg_pillar_large), getResources().getDrawable(R.drawable.ic_spo2_pillar_large));

        // Without a record the pillar view gets no values and the analysis texts switch to the
        // error strings, with the current time shown as the test time.
        if (mRecord == null) {
            mCreateTimeView.setText(User.getCurrentTime());
            mResultTitleView.setText(R.string.text_spo_result_error);
            mResultView.setText(R.string.text_spo_result_error_analyse);
            mProposeView.setText(R.string.text_spo_result_error_advise);
            mMoodView.setImageResource(R.drawable.faces_feed_07_exhausted);
        } else {
            mPillarView.setEcgSpo2Value(mHrValue, mSpo2Value);
            mCreateTimeView.setText(mRecord.getCreateTime());
            String Es_result = TestResultUtils.getTestAnalysis(this, mRecord).toString();
            String Es_propose = TestResultUtils.getSPOResultSuggestion(this, mSpo2Value, mHrValue).toString();
            int moodRes = TestResultUtils.getResultMood(this, mRecord);

            mResultView.setText(Es_result);
            mProposeView.setText(Es_propose);
            mMoodView.setImageResource(moodRes);
        }
        // Runs in both branches, so with no record the state texts are computed from zero values.
        mESResultStateView.setText(TestResultUtils.getEcgResultString(this, mHrValue));
        mSpo2ResultStateView.setText(TestResultUtils.getSpo2ResultString(this, mSpo2Value));

        LinearLayout ecgColumnImg = new LinearLayout(this);
        ecgColumnImg.setBackgroundResource(R.drawable.electrocardio_column);
        // Height is a 32dp base plus 180dp scaled by heart rate over 200, with pixels converted
        // before the integer division; at density 2 a rate of 100 gives 360*100/200 = 180 plus 64,
        // so 244 px.
        ecgColumnImg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ShareUtils.dip2px(this, 180) * (mHrValue) / 200 + ShareUtils.dip2px(this, 32)));

        View esFillView = new View(this);
        // A 4dp-wide spacer placed between the two columns.
        esFillView.setLayoutParams(new ViewGroup.LayoutParams(ShareUtils.dip2px(this, 4), ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout spo2ColumnImg = new LinearLayout(this);
        spo2ColumnImg.setBackgroundResource(R.drawable.spo2_column);
        // Oxygen maps 85..100 onto the 180dp span above the 32dp base; at density 2 a value of 95
        // gives 360*10/15 = 240 plus 64, so 304 px.
        spo2ColumnImg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ShareUtils.dip2px(this, 180) * (mSpo2Value - 85) / 15 + ShareUtils.dip2px(this, 32)));
        mESLinearLayout.addView(ecgColumnImg);
        mESLinearLayout.addView(esFillView);
        mESLinearLayout.addView(spo2ColumnImg);

        // Schedules the timed wake-lock release five seconds after the content is built.
        mContentView.postDelayed(mWakeLockRunnable, 5000);
    }

    @Override
    public void onBindActionBar() {
        super.onBindActionBar();
        setTitle(getString(R.string.function_ecg_spo2));

        setUpBarView();
        setUpCallback(new ActionBar.OnUpCallback() {

            @Override
            public void onClick() {
                EsResultActivity.this.finish();
            }
        });
    }

    private void setUpBarView() {
        menu = new MenuBuilder(this);
        this.onCreateMenu(menu);

        // Selecting any item in this bar menu captures the visible window as a bitmap and hands it
        // to a ShareAsyncTask; the item itself is not inspected.
        setMenu(menu, new PopupMenu.PopupMenuListener() {

            @Override
            public boolean onMenuItemSelected(MenuItem item, MenuItem subItem) {
                Bitmap bBitmap;
                bBitmap = ShareUtils.getWindowVisibleDisplayFrameBitmap((EsResultActivity.this));
                new ShareAsyncTask(bBitmap).execute(bBitmap);
                return true;
            }

        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        boolean isDialogShowing = false;
        // Only a dialog currently on screen is recorded; onRestoreInstanceState reopens it through
        // showDeleteDialog.
        if (mDialog != null && mDialog.isShowing()) {
            isDialogShowing = true;
        }
        outState.putBoolean(KEY_SAVESTATE_DIALOG, isDialogShowing);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        boolean isDialogNeedShow = savedInstanceState.getBoolean(KEY_SAVESTATE_DIALOG, false);
        if (isDialogNeedShow) {
            // showDeleteDialog does nothing when mRecord is null, so the restored flag alone
            // cannot open a dialog without a record.
            showDeleteDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking, paired with the call in onPause.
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
        // Ensures the share directory exists before any share writes an image file into it.
        ShareUtils.createShareDirIfNeed();

        // Usage timing, paired with setActivityStop in onStop; both are keyed by the class's
        // simple name.
        UsageManager.getInstance(this).setActivityStart(EsResultActivity.class.getSimpleName());

    }

    @Override
    protected void onStop() {
        super.onStop();
        UsageManager.getInstance(this).setActivityStop(EsResultActivity.class.getSimpleName());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LogUtils.d(TAG, "onDestroy()");

        mMoodView.removeCallbacks(mWakeLockRunnable);
        // Same guard as the timed runnable: whichever path runs first releases the lock and sets
        // the flag, so release() is called at most once.
        if (mWakeLock != null && !mWakeLockReleased) {
            mWakeLockReleased = true;
            mWakeLock.release();
            LogUtils.d(TAG, "onDestroy(), release WakeLock!");
        }

        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        // Routes the R.id.action_* items; every branch falls through to return false.
        switch (item.getItemId()) {
            case R.id.action_flow:
                Intent intent = new Intent();;
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName("com.zenlalio.android.health",
                        "com.zenlalio.android.health.activities.MainActivity");
                // With no record the user filter is null; the type filter is always 0.
                String userId = (mRecord != null ? mRecord.getUserId() : null);
                intent.putExtra("filter_user_id", userId);
                intent.putExtra("filter_type_ids", 0);
                // CLEAR_TOP brings an existing MainActivity instance forward and finishes the
                // activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                EsResultActivity.this.finish();
                break;
            case R.id.action_again:
                Intent intent2 = new Intent();
                intent2.setAction(Intent.ACTION_VIEW);
                intent2.setClassName("com.zenlalio.android.health",
                        "com.zenlalio.android.health.activities.HubConnectHelpActivity");
                intent2.putExtra("start_test_entry", 0);
                startActivity(intent2);
                EsResultActivity.this.finish();
                break;
            case R.id.action_share:
                // Hides the test-again row so it is left out of the captured scroll content; it is
                // shown again after the share attempt whether or not the file was written.
                mTestAgainLinearLayout.setVisibility(View.GONE);
                // Name is the record id, or a fixed prefix without a record, followed by the
                // current millisecond time; id "r1" at time 1000 gives "r11000.png".
                String filename = (mRecord != null ? mRecord.getRecordId() : "es_result_")
                        + System.currentTimeMillis() + ".png";
                String fullfilepath = ShareUtils.prepareSharedScroll(mEsScrollView, filename, 0);
                // A null path means the image could not be written, so the user gets a toast
                // instead of the share chooser.
                if (fullfilepath != null) {
                    Intent it = ShareUtils.createShareIntent(fullfilepath);
                    startActivity(Intent.createChooser(it, getString(R.string.text_test_result_share)));
                } else {
                    LogUtils.e(TAG, "create share image file failed!");
                    Toast.makeText(this, R.string.text_create_image_error,
                            Toast.LENGTH_SHORT).show();
                }
                mTestAgainLinearLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.action_delete:
                showDeleteDialog();
                break;
        }

        return false;
    }

    /**
     * Does nothing without a record; otherwise builds the confirm dialog once and shows it on
     * every call.
     */
    private void showDeleteDialog() {
        if (mRecord != null) {
            if (mDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this,
                        AlertDialog.THEME_HOLO_LIGHT);
                builder.setTitle(R.string.dialog_title_prompt);
                builder.setMessage(R.string.delete_record_dialog_message);
                builder.setPositiveButton(R.string.text_confirm,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int arg1) {
                                // After a successful delete the screen closes, since its record is
                                // gone; on failure it stays open with a toast.
                                if (mRecordManager.deleteRecord(mRecord.getRecordId())) {
                                    Toast.makeText(EsResultActivity.this, R.string.text_delete_sucess, Toast.LENGTH_SHORT).show();
                                    EsResultActivity.this.finish();
                                } else {
                                    Toast.makeText(EsResultActivity.this, R.string.text_delete_failed, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                // A null listener means cancel just dismisses the dialog.
                builder.setNegativeButton(R.string.text_cancel, null);
                mDialog = builder.create();
            }
            mDialog.show();
        }
    }

    /**
     * Writes and shares the bitmap on a background thread while a progress dialog is shown; the
     * constructor opens the dialog, so the task must be created on the UI thread, and
     * onPostExecute closes it.
     */
    class ShareAsyncTask extends AsyncTask<Bitmap, Void, Void> {
        private Bitmap bitmap;

        public ShareAsyncTask(Bitmap bitmap) {
            this.bitmap = bitmap;
            startProgressDialog();
        }

        @Override
        protected Void doInBackground(Bitmap... params) {
            // Uses the bitmap stored by the constructor rather than the execute() arguments.
            shareStepDetail(bitmap);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            stopProgressDialog();
        }
    }

    private void shareStepDetail(Bitmap bitmap) {
        // Writes the bitmap to a timestamped PNG and passes the path to ShareUtils.shareContents
        // with empty text.
        String filename = "es_result_" + System.currentTimeMillis() + ".png";
        String fullfilepath = ShareUtils.prepareSharedMap(bitmap, filename);
        ShareUtils.shareContents(EsResultActivity.this, fullfilepath, "");
    }

    private void startProgressDialog() {
        // A dialog still held from an earlier share is shown again instead of building a new one.
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(EsResultActivity.this);
            progressDialog.setMessage(getString(R.string.text_share_tips));
        }
        progressDialog.show();
    }

    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    /**
     * Shared by the timed runnable and onDestroy so that only the first of them releases the lock.
     */
    private boolean mWakeLockReleased = false;
    private Runnable mWakeLockRunnable = new Runnable() {
        @Override
        public void run() {
            if (mWakeLock != null && !mWakeLockReleased) {
                mWakeLockReleased = true;
                mWakeLock.release();
                LogUtils.d(TAG, "after 5 second, release WakeLock!");
            }
        }
    };
}
