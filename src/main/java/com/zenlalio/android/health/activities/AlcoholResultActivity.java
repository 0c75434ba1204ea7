/*
 * Shows one stored alcohol test result: it loads the record named by the launching intent, fills a
 * histogram, time stamp, cartoon, analysis and suggestion from it, and offers navigation, sharing
 * and deletion. The views are built in onCreateContentView. onBindActionBar then sets a share menu
 * whose selection captures the screen as a bitmap and hands it to ShareAsyncTask, which saves and
 * shares the image off the UI thread while a progress dialog shows. onMenuItemSelected handles
 * list navigation, a new test, a scroll view share and deletion. The delete dialog lives in
 * mDialog, its showing state survives recreation through the saved bundle, and it is dismissed in
 * onDestroy.
 */
package com.zenlalio.android.health.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.zenlalio.android.common.ui.widget.CustomProgressDialog;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.record.AlcoholRecord;
import com.zenlalio.android.health.record.RecordManager;
import com.zenlalio.android.health.usage.UsageManager;
import com.zenlalio.android.health.util.LogUtils;
import com.zenlalio.android.health.util.ShareUtils;
import com.zenlalio.android.health.util.TestResultUtils;
import com.zenlalio.android.health.widget.HistogramView;

public class AlcoholResultActivity extends BaseActivity {
    /**
     * Bundle key recording whether the delete dialog was on screen when state was saved.
     */
    private static final String KEY_SAVESTATE_DIALOG = "DialogShowing";

    private static final String TAG = "AlcoholResultActivity";

    /**
     * Intent extra holding the id of the record to show; a null or empty id means no record is
     * loaded and the activity finishes.
     */
    public static final String KEY_EXTRA_RECORD_ID = "AlcoholRecordId";

    private View mContentView;

    private HistogramView mPillarView;

    private ImageView mCartoonImage;

    private TextView mResultView;

    private TextView mProposeView;

    private TextView mCreateTimeView;

    private LinearLayout mTestAgainLinearLayout;

    private Button mTestAgainButton;

    private ScrollView mAlScrollView;

    /**
     * Level fed to the histogram, cartoon and text lookups; replaced by the record's own value
     * once the record loads.
     */
    private int mAlcoholValue = 1;

    private RecordManager mRecordManager;

    private AlcoholRecord mRecord = null;

    private MenuBuilder menu;

    /**
     * Delete confirmation dialog, built on first request and reused afterwards, so the saved
     * showing state always refers to this one instance.
     */
    private AlertDialog mDialog = null;

    /**
     * Set back to null when dismissed, so the next share builds a fresh dialog.
     */
    private CustomProgressDialog progressDialog;

    @Override
    public boolean onCreateMenu(Menu menu) {
        // Single item with id 0; setUpBarView fills its MenuBuilder through this method, and that
        // menu's listener treats any selection as a share.
        menu.add(0, 0, 0, R.string.text_test_share).setIcon(R.drawable.bottombar_icon_share);
        return true;
    }

    @Override
    public void onCreateContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.alcohol_result, container);
        mAlScrollView = (ScrollView)mContentView.findViewById(R.id.al_scrollview);
        mPillarView = (HistogramView)mContentView.findViewById(R.id.alcohol_pillar);
        mCreateTimeView = (TextView)mContentView.findViewById(R.id.tv_create_time);
        mCartoonImage = (ImageView)mContentView.findViewById(R.id.cartoon_image);
        mResultView = (TextView)mContentView.findViewById(R.id.tv_result);
        mProposeView = (TextView)mContentView.findViewById(R.id.tv_propose);
        mTestAgainLinearLayout = (LinearLayout)mContentView.findViewById(R.id.start_test_again_layout);
        mTestAgainButton = (Button)mContentView.findViewById(R.id.start_test_again);
        // Starts a new test through the hub connection help screen with entry flag 1, and finishes
        // this screen so Back does not return to the old result.
        mTestAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setClassName("com.zenlalio.android.health",
                        "com.zenlalio.android.health.activities.HubConnectHelpActivity");
                intent.putExtra("start_test_entry", 1);
                startActivity(intent);
                finish();
            }
        });
        mRecordManager = RecordManager.getInstance(this);

        Intent intent = getIntent();
        if (intent != null) {
            String recordId = intent.getStringExtra(KEY_EXTRA_RECORD_ID);

            // The lookup runs only for a non-empty id, and the cast assumes the record stored
            // under that id is an alcohol record.
            if (recordId != null && recordId.length() > 0) {
                mRecord = (AlcoholRecord)mRecordManager.getRecordById(recordId);
            }
            if (mRecord != null) {
                mAlcoholValue = mRecord.getAlcoholValue();
            }
        }

        // Without a record there is nothing to draw, so the activity closes before any result view
        // is filled.
        if (mRecord == null) {
            Toast.makeText(this,"",Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // setLevel, pillarInfo
            mPillarView.setLevel(mAlcoholValue, 4);
            mPillarView.setHistogramImage(R.drawable.ic_alcohol_pillar);
            mPillarView.setResultText(TestResultUtils.getAlcoholResult(this, mAlcoholValue));
            mPillarView.setTestType(R.string.text_alcohol_test);
            mPillarView.setMood(TestResultUtils.getResultMood(this, mRecord));
            // createTime
            mCreateTimeView.setText(mRecord.getCreateTime());
            // cartoonImage
            mCartoonImage.setImageResource(TestResultUtils.getAlcoholCartoonId(mAlcoholValue));

            // The analysis is derived from the whole record, while the suggestion depends only on
            // the alcohol value.
            String result = TestResultUtils.getTestAnalysis(this, mRecord).toString();
            String propose = TestResultUtils.getAlcoholResultSuggestion(this, mAlcoholValue)
                    .toString();
            mResultView.setText(result);
            mProposeView.setText(propose);
        }
    }

    @Override
    public void onBindActionBar() {
        super.onBindActionBar();
        setTitle(getString(R.string.function_alcohol));
        setUpBarView();
        // The up arrow simply closes this screen.
        setUpCallback(new ActionBar.OnUpCallback() {
            @Override
            public void onClick() {
                finish();
            }
        });
    }

    private void setUpBarView() {
        menu = new MenuBuilder(this);
        onCreateMenu(menu);
        setMenu(menu, new PopupMenu.PopupMenuListener() {
            @Override
            public boolean onMenuItemSelected(MenuItem parentMenuItem, MenuItem subMenuItem) {
                // The capture is taken here on the UI thread before the task starts; the bitmap
                // goes to the task's constructor, and the copy passed to execute is not read.
                Bitmap bitmap = ShareUtils.getWindowVisibleDisplayFrameBitmap(AlcoholResultActivity.this);
                new ShareAsyncTask(bitmap)
                .execute(bitmap);
                return true;
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a dialog that exists and is visible counts as showing.
        boolean state = false;
        if (mDialog != null && mDialog.isShowing())
            state = true;
        outState.putBoolean(KEY_SAVESTATE_DIALOG, state);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The false default keeps a bundle without the key from opening the dialog; a recreated
        // activity has a null mDialog, so showDeleteDialog builds a new one.
        boolean isDialogNeedShow = savedInstanceState.getBoolean(KEY_SAVESTATE_DIALOG, false);
        if (isDialogNeedShow) {
            showDeleteDialog();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Makes sure the share directory exists before any share writes an image into it.
        ShareUtils.createShareDirIfNeed();
        // Paired with setActivityStop in onStop, both keyed by the class's simple name.
        UsageManager.getInstance(this).setActivityStart(AlcoholResultActivity.class.getSimpleName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        UsageManager.getInstance(this).setActivityStop(AlcoholResultActivity.class.getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking, paired with onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog window from outliving the activity; clearing the field
        // lets a later instance start clean.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        // Every branch, handled or not, returns false.
        switch (item.getItemId()) {
            case R.id.action_flow:
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setClassName("com.zenlalio.android.health",
                        "com.zenlalio.android.health.activities.MainActivity");
                // The main list is filtered to this record's user and type id 1; CLEAR_TOP brings
                // an existing MainActivity forward and removes the activities above it.
                intent.putExtra("filter_user_id",
                        mRecord.getUserId());
                intent.putExtra("filter_type_ids",
                        1);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case R.id.action_again:
                final Intent intent2 = new Intent();
                intent2.setAction("android.intent.action.VIEW");
                intent2.setClassName("com.zenlalio.android.health",
                        "com.zenlalio.android.health.activities.HubConnectHelpActivity");
                intent2.putExtra("start_test_entry", 1);
                startActivity(intent2);
                finish();
                break;
            case R.id.action_share:
                // Record id followed by the current milliseconds, e.g. id "r7" at 1000 ms gives
                // "r71000.png", so repeated shares do not overwrite each other.
                String filename = mRecord.getRecordId() + String.valueOf(System.currentTimeMillis())
                        + ".png";
                String fullfilepath = ShareUtils.prepareSharedScroll(mAlScrollView, filename, 1);
                // A null path means the scroll view image could not be written, so the user sees
                // an error toast instead of a chooser.
                if (fullfilepath != null) {
                    Intent shareintent = ShareUtils.createShareIntent(fullfilepath);
                    startActivity(Intent.createChooser(shareintent,
                            getString(R.string.text_test_result_share)));
                } else {
                    LogUtils.e(TAG, "create share image file failed!");
                    Toast.makeText(this, R.string.text_create_image_error, Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.action_delete:
                showDeleteDialog();
                break;
            default:
                break;
        }
        return false;
    }

    private void showDeleteDialog() {
        // The builder runs only once; later calls just show the cached dialog again.
        if (mDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this,
                    AlertDialog.THEME_HOLO_LIGHT);
            builder.setTitle(R.string.dialog_title_prompt);
            builder.setMessage(R.string.delete_record_dialog_message);
            builder.setPositiveButton(R.string.text_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only a successful delete closes the screen; on failure the result stays
                    // visible so the user can try again.
                    if (mRecordManager.deleteRecord(mRecord.getRecordId())) {
                        Toast.makeText(AlcoholResultActivity.this, R.string.text_delete_sucess,
                                Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(AlcoholResultActivity.this, R.string.text_delete_failed,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // A null listener means Cancel only closes the dialog.
            builder.setNegativeButton(R.string.text_cancel, null);
            mDialog = builder.create();
        }
        mDialog.show();
    }

    private void shareStepDetail(Bitmap bitmap) {
        // For example, at 1000 ms the name is "alcohol_result_1000.png".
        String filename = "alcohol" + "_result_"
                + String.valueOf(System.currentTimeMillis()) + ".png";
        // Called from doInBackground, so the file is written off the UI thread.
        String fullfilepath = ShareUtils.prepareSharedMap(bitmap, filename);
        ShareUtils.shareContents(this, fullfilepath, "");
    }

    private void startProgressDialog() {
        // Reuses an existing dialog instead of stacking a second one.
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setMessage(getString(R.string.text_share_tips));
        }

        progressDialog.show();
    }

    private void stopProgressDialog() {
        // The null check makes repeated calls harmless.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Inner class, so it reaches the activity's dialog and share helpers directly.
     */
    class ShareAsyncTask extends AsyncTask<Bitmap, Void, Void> {

        private Bitmap bitmap;

        public ShareAsyncTask(Bitmap bitmap) {
            this.bitmap = bitmap;
            // The progress dialog opens in the constructor, so the task must be created on the UI
            // thread, as it is in the menu listener.
            startProgressDialog();
        }

        @Override
        protected Void doInBackground(Bitmap... params) {
            // Uses the bitmap field, not the params array.
            shareStepDetail(bitmap);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // onPostExecute runs on the UI thread, where the progress dialog can be dismissed once
            // sharing has been handed off.
            stopProgressDialog();
        }
    }
}
