/*
 * Shows pollution details from a bundle passed in the launching intent. PolluteView draws that
 * data, and the int stored under "api" picks one impact text and one advice text. The action bar
 * has a share item: picking it captures the visible window as a bitmap and hands it to
 * ShareAsyncTask. That task shows a progress dialog, saves and shares the image off the UI thread,
 * then dismisses the dialog. A second menu handler either opens MainActivity or shares a capture
 * of the content view, and MobclickAgent session calls follow onResume and onPause.
 */
package com.zenlalio.android.health.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.zenlalio.android.common.ui.base.BaseActivity;
import com.zenlalio.android.common.ui.bottombar.PopupMenu;
import com.zenlalio.android.common.ui.menu.ActionBar;
import com.zenlalio.android.common.ui.menu.MenuBuilder;
import com.zenlalio.android.common.ui.widget.CustomProgressDialog;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.util.LogUtils;
import com.zenlalio.android.health.util.ShareUtils;
import com.zenlalio.android.health.widget.PolluteView;

public class PolluteActivity extends BaseActivity {

    private static final String TAG = "PolluteActivity";
    private PolluteView mPolluteView;
    private View mContentView;
    private TextView mTextPolluteAnalysis;
    private TextView mTextPolluteSuggest;
    private TextView mTextPolluteAnalysisHead;
    private TextView mTextPolluteSuggestHead;
    private MenuBuilder menu;
    /** 进度条对话框 */
    private CustomProgressDialog progressDialog;

    @Override
    public boolean onCreateMenu(Menu menu) {
        menu.add(0, 0, 0, R.string.text_test_share).setIcon(
                R.drawable.bottombar_icon_share);
        return true;
    }

    @Override
    public void onCreateContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateContentView(inflater, container, savedInstanceState);

        // With a non-null root, inflate attaches the layout to container and returns container
        // itself, so the share branch captures the whole container.
        mContentView = inflater.inflate(R.layout.pollute_activity_layout, container);

        mPolluteView = (PolluteView) mContentView.findViewById(R.id.pollute_view);
        mTextPolluteAnalysis = (TextView) mContentView.findViewById(R.id.tv_pollute_analysis);
        mTextPolluteSuggest = (TextView) mContentView.findViewById(R.id.tv_pollute_suggest);
        mTextPolluteAnalysisHead =
                (TextView) mContentView.findViewById(R.id.tv_pollute_analysis_head);
        mTextPolluteSuggestHead = (TextView) mContentView.findViewById(R.id.tv_pollute_suggest_head);
        // Precondition: the intent must carry a "data_bundle" extra, because the same bundle feeds
        // the chart and the text choice below.
        Bundle data = getIntent().getBundleExtra("data_bundle");
        mPolluteView.setPolluteData(data);

        // A missing "api" key reads as 0 and lands in the first band.
        int api = data.getInt("api");
        // Each band includes its upper bound: 50 is in the first band and 51 in the second, while
        // 120 falls in (100, 150] and gets the third texts. Negative values also take the first
        // band.
        if (api <= 50) {
            mTextPolluteAnalysis.setText(R.string.pollute_impact_one);
            mTextPolluteSuggest.setText(R.string.pollute_advice_one);
        } else if (api > 50 && api <= 100) {
            mTextPolluteAnalysis.setText(R.string.pollute_impact_two);
            mTextPolluteSuggest.setText(R.string.pollute_advice_two);
        } else if (api > 100 && api <= 150) {
            mTextPolluteAnalysis.setText(R.string.pollute_impact_three);
            mTextPolluteSuggest.setText(R.string.pollute_advice_three);
        } else if (api > 150 && api <= 200) {
            mTextPolluteAnalysis.setText(R.string.pollute_impact_four);
            mTextPolluteSuggest.setText(R.string.pollute_advice_four);
        } else if (api > 200 && api <= 300) {
            mTextPolluteAnalysis.setText(R.string.pollute_impact_five);
            mTextPolluteSuggest.setText(R.string.pollute_advice_five);
        } else if (api > 300 && api <= 500) {
            mTextPolluteAnalysis.setText(R.string.pollute_impact_six);
            mTextPolluteSuggest.setText(R.string.pollute_advice_six);
        } else {
            // Values above 500 reuse the sixth band's texts, so 600 reads the same as 400.
            mTextPolluteAnalysis.setText(R.string.pollute_impact_six);
            mTextPolluteSuggest.setText(R.string.pollute_advice_six);
        }
        mTextPolluteAnalysisHead.setText(R.string.pollute_impact);
        mTextPolluteSuggestHead.setText(R.string.pollute_advice);
    }

    @Override
    public void onBindActionBar() {
        super.onBindActionBar();

        setTitle(R.string.pollute_activity_title);
        // Passing null clears the bar icon.
        setIcon(null);

        setUpBarView();
        // The up action only closes this screen.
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
        // Every popup selection shares a capture. The bitmap is taken here on the UI thread before
        // the task starts, so it matches the screen at tap time.
        setMenu(menu, new PopupMenu.PopupMenuListener() {

            @Override
            public boolean onMenuItemSelected(MenuItem parentMenuItem, MenuItem subMenuItem) {
                Bitmap bitmap = ShareUtils.getWindowVisibleDisplayFrameBitmap(PolluteActivity.this);
                new ShareAsyncTask(bitmap).execute(bitmap);
                return true;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start so the share directory exists before either share path writes into
        // it.
        ShareUtils.createShareDirIfNeed();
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
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        switch (item.getItemId()) {
        case R.id.action_flow:
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // Opens MainActivity by explicit package and class name. finish() then removes this
            // screen from the back stack.
            intent.setClassName("com.zenlalio.android.health",
                    "com.zenlalio.android.health.activities.MainActivity");
            startActivity(intent);
            finish();
            break;
        case R.id.action_share:
            // The timestamp keeps successive shares from overwriting one another's image.
            String filename = "air_pollute" + System.currentTimeMillis() + ".png";
            // 生成分享的截图
            String fullfilepath = ShareUtils.prepareSharedImage(mContentView, filename);
            // A null path means the image could not be written, so the user gets a toast instead
            // of the chooser.
            if (null != fullfilepath) {
                Intent shareintent = ShareUtils.createShareIntent(fullfilepath);
                startActivity(Intent.createChooser(shareintent,
                        getResources().getText(R.string.pollute_share_title)));
            } else {
                LogUtils.e(TAG, "create share image file failed!");
                Toast.makeText(this, R.string.text_create_image_error, Toast.LENGTH_SHORT).show();
            }
            break;
        default:
            break;
        }
        return false;
    }

    /**
     * Called on ShareAsyncTask's worker thread. It saves the bitmap under a timestamped name and
     * passes the returned path to shareContents.
     */
    private void shareStepDetail(Bitmap bitmap) {
        String filename = "weather_result_" + System.currentTimeMillis() + ".png";
        String fullfilepath = ShareUtils.prepareSharedMap(bitmap, filename);
        ShareUtils.shareContents(PolluteActivity.this, fullfilepath, "");
    }

    /** 启动进度条对话框 */
    private void startProgressDialog() {
        // The dialog is created lazily and reused while the field still holds it.
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setMessage(getString(R.string.text_share_tips));
        }

        progressDialog.show();
    }

    /** 结束进度条对话框 */
    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field after dismissing makes the next share build a fresh dialog.
            progressDialog = null;
        }
    }

    /**
     * The constructor runs on the caller's thread, here the UI thread, so the dialog shows before
     * execute. doInBackground does the file work, and onPostExecute returns to the UI thread to
     * dismiss the dialog.
     */
    class ShareAsyncTask extends AsyncTask<Bitmap, Void, Void> {
        private Bitmap bitmap;

        public ShareAsyncTask(Bitmap bitmap) {
            this.bitmap = bitmap;
            startProgressDialog();
        }

        @Override
        protected Void doInBackground(Bitmap... params) {
            // Reads the field set in the constructor, which holds the same bitmap that was passed
            // to execute.
            shareStepDetail(bitmap);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            stopProgressDialog();
        }
    }
}
