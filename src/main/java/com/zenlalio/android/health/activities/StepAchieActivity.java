/*
 * Shows three ranking lists (calories, distance and step count) on pages of a horizontal scroll
 * layout, with a tab button for each page. On creation it requests all three rankings from
 * `UserManager` and registers an observer. The observer's callbacks hand each result to the
 * `UiHander` handler, which hides that page's loading animation and fills its list. A share menu
 * item captures the visible window as a bitmap and shares it from an `AsyncTask` while a progress
 * dialog is showing.
 */
package com.zenlalio.android.health.activities;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.zenlalio.android.common.ui.base.BaseActivity;
import com.zenlalio.android.common.ui.base.BaseUIHandler;
import com.zenlalio.android.common.ui.bottombar.PopupMenu;
import com.zenlalio.android.common.ui.menu.ActionBar;
import com.zenlalio.android.common.ui.menu.MenuBuilder;
import com.zenlalio.android.common.ui.model.FrendDetail;
import com.zenlalio.android.common.ui.model.RankingModel;
import com.zenlalio.android.common.ui.widget.CustomProgressDialog;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.app.AppContext;
import com.zenlalio.android.health.zalrelor.BaseUserInfo;
import com.zenlalio.android.health.database.BaseUserInfoDbHelper;
import com.zenlalio.android.health.usage.UsageManager;
import com.zenlalio.android.health.user.UserManager;
import com.zenlalio.android.health.util.ShareUtils;
import com.zenlalio.android.health.util.StringUtils;
import com.zenlalio.android.health.widget.RankingListView2;
import com.zenlalio.android.health.widget.ScrollLayout;

import java.util.ArrayList;

public class StepAchieActivity extends BaseActivity {
    private View mView;
    private ScrollLayout mScrollLayout;
    private Button expendBtn, distanceBtn, timesBtn;
    private RelativeLayout timesLoadLayout, expendLoadLayout, distanceLoadLayout;
    private RankingListView2 mExpendListView, mDistanceListView, mTimesListView;
    private AnimationDrawable mTimesAnimation, mDistanceAnimation, mExpendAnimation;
    private MenuBuilder menu;
    /**
     * The one handler for all list updates; each observer callback stores its list in the
     * handler's data slot just before sending the message that reads it back.
     */
    private UiHander uiHander;

    /**
     * Message code for an empty or null ranking; `arg1` carries the code of the page it belongs
     * to, so the handler knows which loading layout to hide.
     */
    private static final int MSG_WHAT_NULL = 999;
    /**
     * The page codes equal the page indexes used with `snapToScreen`: 0 is calories, 1 is distance
     * and 2 is count, matching the order the tab buttons and the `OnViewChange` indexes use.
     */
    private static final int MSG_WHAT_EX = 0;
    private static final int MSG_WHAT_DIS = 1;
    private static final int MSG_WHAT_TMS = 2;
    private AppContext appContext;
    private CustomProgressDialog progressDialog;

    /**
     * The three request models differ only in the ranking type passed fourth: "cal", "m" or
     * "count".
     */
    private RankingModel mCalRankModel;
    private RankingModel mTimesRankModel;
    private RankingModel mDisRankModel;
    /**
     * Kept in a field so `onDestroy` can unregister the same instance that `initData` registered.
     */
    private UserManager.RankingObserver mRankingObserver;

    @Override
    public void onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.setp_achiement, container);
        // `appContext` must be set before `initPageScroll` reads the scroll flag from it. `init`
        // must run first because it creates the tab buttons that the page-change listener restyles
        // and the handler that `initData`'s callbacks send to.
        appContext = (AppContext) getApplication();
        //paixuliebiao
        init();
        //fanyeshezhi
        initPageScroll();
        //shuju
        initData();
    }

    /**
     * Finds the three lists and tab buttons, highlights the first tab, and wires each button to
     * its page. It then starts the loading animations and creates the handler.
     */
    private void init() {
        mExpendListView = (RankingListView2) mView.findViewById(R.id.ranking_listview);
        mDistanceListView = (RankingListView2) mView.findViewById(R.id.distance_ranking_list);
        mTimesListView = (RankingListView2) mView.findViewById(R.id.times_ranking_list);
        expendBtn = (Button) mView.findViewById(R.id.expend_btn);
        distanceBtn = (Button) mView.findViewById(R.id.distance_btn);
        timesBtn = (Button) mView.findViewById(R.id.times_btn);

        // The first tab starts focused to match page 0, which `initPageScroll` snaps to.
        expendBtn.setTextColor(getResources().getColor(R.color.tab_text_focus_color));
        distanceBtn.setTextColor(getResources().getColor(R.color.tab_text_unfocus_color));
        timesBtn.setTextColor(getResources().getColor(R.color.tab_text_unfocus_color));
        expendBtn.setBackgroundResource(R.drawable.tab_selected_holo);
        distanceBtn.setBackgroundResource(R.color.transparent);
        timesBtn.setBackgroundResource(R.color.transparent);

        // Each button only scrolls the layout; the tab colours change later in the `OnViewChange`
        // listener, not here.
        expendBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mScrollLayout.snapToScreen(0);
            }
        });
        distanceBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mScrollLayout.snapToScreen(1);
            }
        });
        timesBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mScrollLayout.snapToScreen(2);
            }
        });
        // Loading starts before any request is sent, and the handler exists before `initData` can
        // trigger a callback.
        initLoading();
        uiHander = new UiHander();
    }

    /**
     * Loads the stored user, registers the ranking observer, then sends the three ranking requests
     * built from the user's fields.
     */
    private void initData() {
        // The stored user is looked up with the device model string as its key.
        BaseUserInfo user = BaseUserInfoDbHelper.getInstance(this).getUserInfo(Build.MODEL);
        // The ranking state is cleared before the observer is registered and the new requests go
        // out.
        UserManager.getInstance(this).clearRanking();
        UserManager.getInstance(this).
                registerRankingObservers(mRankingObserver = new UserManager.RankingObserver() {
                    @Override
                    public void onRankingTimesUpdate(ArrayList<FrendDetail> data) {
                        stopTimeLoading();
                        if (data != null && data.size() != 0) {
                            uiHander.setData(data);
                            uiHander.sendEmptyMessage(MSG_WHAT_TMS);
                        } else {
                            Toast.makeText(StepAchieActivity.this, getString(R.string.text_step_ranking_no_record), Toast.LENGTH_SHORT).show();
                            // For example, an empty count ranking sends what=999, arg1=2; the
                            // handler's default branch then hides the times loading layout.
                            uiHander.sendMessage(uiHander.obtainMessage(MSG_WHAT_NULL, MSG_WHAT_TMS, 0));
                        }
                    }

                    @Override
                    public void onRankingDistanceUpdate(ArrayList<FrendDetail> data) {
                        stopTimeLoading();
                        if (data != null && data.size() != 0) {
                            uiHander.setData(data);
                            uiHander.sendEmptyMessage(MSG_WHAT_DIS);
                        } else {
                            Toast.makeText(StepAchieActivity.this, getString(R.string.text_step_ranking_no_record), Toast.LENGTH_SHORT).show();
                            uiHander.sendMessage(uiHander.obtainMessage(MSG_WHAT_NULL, MSG_WHAT_DIS, 0));
                        }
                    }

                    @Override
                    public void onRankingCalUpdate(ArrayList<FrendDetail> data) {
                        stopTimeLoading();
                        if (data != null && data.size() != 0) {
                            uiHander.setData(data);
                            uiHander.sendEmptyMessage(MSG_WHAT_EX);
                        } else {
                            Toast.makeText(StepAchieActivity.this, getString(R.string.text_step_ranking_no_record), Toast.LENGTH_SHORT).show();
                            uiHander.sendMessage(uiHander.obtainMessage(MSG_WHAT_NULL, MSG_WHAT_EX, 0));
                        }
                    }
                });

        // Each `StringUtils.getString` call wraps one user field before it goes into the model;
        // the third argument is an empty string in all three models.
        mCalRankModel = new RankingModel(StringUtils.getString(user.getChannel()), StringUtils.getString(user.getCid()), "",
                "cal", StringUtils.getString(user.getLonginId()), StringUtils.getString(user.getDeviceId()), StringUtils.getString(user.getSession()));
        mDisRankModel = new RankingModel(StringUtils.getString(user.getChannel()), StringUtils.getString(user.getCid()), "",
                "m", StringUtils.getString(user.getLonginId()), StringUtils.getString(user.getDeviceId()), StringUtils.getString(user.getSession()));
        mTimesRankModel = new RankingModel(StringUtils.getString(user.getChannel()), StringUtils.getString(user.getCid()), "", "count",
                StringUtils.getString(user.getLonginId()), StringUtils.getString(user.getDeviceId()), StringUtils.getString(user.getSession()));
        // Three separate requests; each result returns through the observer callback that matches
        // its ranking type.
        UserManager.getInstance(this).updateRanking(mCalRankModel);
        UserManager.getInstance(this).updateRanking(mDisRankModel);
        UserManager.getInstance(this).updateRanking(mTimesRankModel);
    }

    /**
     * Gives each page's loading layout its own animation from the same drawable resource, so each
     * can be stopped when its own list arrives. All three start at once.
     */
    private void initLoading() {
        timesLoadLayout = (RelativeLayout) mView.findViewById(R.id.times_loading_id);
        distanceLoadLayout = (RelativeLayout) mView.findViewById(R.id.distance_loading_id);
        expendLoadLayout = (RelativeLayout) mView.findViewById(R.id.expend_loading_id);
        mTimesAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.loading);
        mDistanceAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.loading);
        mExpendAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.loading);
        timesLoadLayout.setBackground(mTimesAnimation);
        distanceLoadLayout.setBackground(mDistanceAnimation);
        expendLoadLayout.setBackground(mExpendAnimation);
        startTimeLoading();
        startDistanceLoading();
        startExpendLoading();

    }

    /**
     * The start and stop helpers below check for null, so they can be called even if `initLoading`
     * has not set the animations.
     */
    private void startTimeLoading() {
        if (mTimesAnimation != null) {
            mTimesAnimation.start();
        }
    }

    private void stopTimeLoading() {
        if (mTimesAnimation != null) {
            mTimesAnimation.stop();
        }
    }

    private void startDistanceLoading() {
        if (mDistanceAnimation != null) {
            mDistanceAnimation.start();
        }
    }

    private void stopDistanceLoading() {
        if (mDistanceAnimation != null) {
            mDistanceAnimation.stop();
        }
    }

    private void startExpendLoading() {
        if (mExpendAnimation != null) {
            mExpendAnimation.start();
        }
    }

    private void stopExpendLoading() {
        if (mExpendAnimation != null) {
            mExpendAnimation.stop();
        }
    }

    /**
     * Reads the scroll flag from the application context, shows page 0, and restyles the tabs
     * whenever the visible page changes.
     */
    private void initPageScroll() {
        mScrollLayout = (ScrollLayout) mView.findViewById(R.id.main_scrolllayout);
        // The flag is a boxed `Boolean` passed straight to `setIsScroll`.
        Boolean isScrool = appContext.getIsScrool();
        mScrollLayout.setIsScroll(isScrool);
        mScrollLayout.snapToScreen(0);
        // The page index picks the focused tab: its text turns focus-coloured and it gets the
        // selected background, while the other two turn unfocused and transparent. Indexes other
        // than 0, 1 and 2 change nothing.
        mScrollLayout.SetOnViewChangeListener(new ScrollLayout.OnViewChangeListener() {
            @Override
            public void OnViewChange(int viewIndex) {
                if (viewIndex == 0) {
                    expendBtn.setTextColor(getResources().getColor(R.color.tab_text_focus_color));
                    distanceBtn.setTextColor(getResources().getColor(R.color.tab_text_unfocus_color));
                    timesBtn.setTextColor(getResources().getColor(R.color.tab_text_unfocus_color));

                    expendBtn.setBackgroundResource(R.drawable.tab_selected_holo);
                    distanceBtn.setBackgroundResource(R.color.transparent);
                    timesBtn.setBackgroundResource(R.color.transparent);
                } else if (viewIndex == 1) {
                    expendBtn.setTextColor(getResources().getColor(R.color.tab_text_unfocus_color));
                    distanceBtn.setTextColor(getResources().getColor(R.color.tab_text_focus_color));
                    timesBtn.setTextColor(getResources().getColor(R.color.tab_text_unfocus_color));

                    expendBtn.setBackgroundResource(R.color.transparent);
                    distanceBtn.setBackgroundResource(R.drawable.tab_selected_holo);
                    timesBtn.setBackgroundResource(R.color.transparent);
                } else if (viewIndex == 2) {
                    expendBtn.setTextColor(getResources().getColor(R.color.tab_text_unfocus_color));
                    distanceBtn.setTextColor(getResources().getColor(R.color.tab_text_unfocus_color));
                    timesBtn.setTextColor(getResources().getColor(R.color.tab_text_focus_color));

                    expendBtn.setBackgroundResource(R.color.transparent);
                    distanceBtn.setBackgroundResource(R.color.transparent);
                    timesBtn.setBackgroundResource(R.drawable.tab_selected_holo);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics agent is paired with `onResume` here and `onPause` below to time the visit
        // to this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStart() {
        // Start and stop are recorded under the class's simple name before the superclass call.
        UsageManager.getInstance(this).setActivityStart(StepAchieActivity.class.getSimpleName());
        super.onStart();
    }

    @Override
    protected void onStop() {
        UsageManager.getInstance(this).setActivityStop(StepAchieActivity.class.getSimpleName());
        super.onStop();
    }

    /**
     * Releases the three lists, then unregisters the observer so that later ranking updates do not
     * reach a destroyed activity.
     */
    @Override
    public void onDestroy() {
        if (mExpendListView != null) {
            mExpendListView.destory();
        }
        if (mDistanceListView != null) {
            mDistanceListView.destory();
        }
        if (mTimesListView != null) {
            mTimesListView.destory();
        }
        UserManager.getInstance(this).unregisterRankingObservers(mRankingObserver);
        super.onDestroy();
    }

    /**
     * Sets the title, clears the icon, adds the share menu, and makes the up button finish the
     * activity.
     */
    @Override
    public void onBindActionBar() {
        super.onBindActionBar();
        setTitle(getString(R.string.ranking_list));
        setIcon(null);
        setUpBarView();
        setUpCallback(new ActionBar.OnUpCallback() {

            @Override
            public void onClick() {
                StepAchieActivity.this.finish();
            }
        });
    }

    /**
     * Adds a single share item; its icon and label come from resources.
     */
    @Override
    public boolean onCreateMenu(Menu menu) {
        menu.add(Menu.NONE, Menu.NONE, Menu.NONE,
                R.string.text_test_share).setIcon(R.drawable.bottombar_icon_share);
        return true;
    }

    /**
     * The popup listener ignores which item was chosen, so any selection captures the visible
     * window and starts a share.
     */
    private void setUpBarView() {
        menu = new MenuBuilder(this);
        onCreateMenu(menu);
        setMenu(menu, new PopupMenu.PopupMenuListener() {
            @Override
            public boolean onMenuItemSelected(MenuItem parentMenuItem, MenuItem subMenuItem) {
                // The capture runs on the UI thread before the task starts, so the bitmap shows
                // the screen as it was when the item was selected.
                Bitmap bitmap = ShareUtils
                        .getWindowVisibleDisplayFrameBitmap(StepAchieActivity.this);
                // The bitmap goes both to the constructor and to `execute`; `doInBackground` uses
                // the stored field, not `params`.
                new ShareAsyncTask(bitmap).execute(bitmap);
                return true;
            }
        });
    }

    /**
     * Built on the UI thread, so the constructor can show the progress dialog there. The file
     * write and share run in the background, and `onPostExecute` dismisses the dialog back on the
     * UI thread.
     */
    class ShareAsyncTask extends AsyncTask<Bitmap, Void, Void> {
        private Bitmap bitmap;

        public ShareAsyncTask(Bitmap bitmap) {
            this.bitmap = bitmap;
            startProgressDialog();
        }

        @Override
        protected Void doInBackground(Bitmap... params) {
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
        // The file name carries the current time in milliseconds, giving
        // `ranking_list_<millis>.png`, so repeated shares get separate names.
        String filename = "ranking_list_" + System.currentTimeMillis() + ".png";

        // `prepareSharedMap` writes the bitmap and returns the path that is then passed to
        // `shareContents` with an empty text argument.
        String fullfilepath = ShareUtils.prepareSharedMap(bitmap, filename);
        ShareUtils.shareContents(StepAchieActivity.this, fullfilepath, "");
    }

    /**
     * Creates the dialog only if none exists. `stopProgressDialog` sets the field back to null, so
     * each share after a completed one builds a fresh dialog.
     */
    private void startProgressDialog() {
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(this);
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
     * Runs on the thread that created it (the UI thread in `init`), where it is allowed to change
     * views and animations.
     */
    class UiHander extends BaseUIHandler {

        @Override
        public void handleMessage(Message msg) {
            // Each case matches one page code. It hides that page's loading layout, stops its
            // animation, and hands the list stored by the callback to that page's view.
            switch (msg.what) {

                case MSG_WHAT_EX:
                    expendLoadLayout.setVisibility(View.GONE);
                    stopExpendLoading();
                    // The handler reads the list from the shared data slot that the sending
                    // callback filled just before it sent the message.
                    ArrayList<FrendDetail> ExpendList = (ArrayList<FrendDetail>) getData();
                    mExpendListView.setAdaper(ExpendList);
                    break;
                case MSG_WHAT_DIS:
                    distanceLoadLayout.setVisibility(View.GONE);
                    stopDistanceLoading();
                    ArrayList<FrendDetail> distanceList = (ArrayList<FrendDetail>) getData();
                    mDistanceListView.setAdaper(distanceList);
                    break;
                case MSG_WHAT_TMS:
                    timesLoadLayout.setVisibility(View.GONE);
                    stopTimeLoading();
                    ArrayList<FrendDetail> teimList = (ArrayList<FrendDetail>) getData();
                    mTimesListView.setAdaper(teimList);
                    break;
                // Reached by `MSG_WHAT_NULL`. `arg1` selects which page's loading layout to hide;
                // the times animation is stopped here before that branch is chosen.
                default:
                    stopTimeLoading();
                    if (msg.arg1 == MSG_WHAT_EX) {
                        expendLoadLayout.setVisibility(View.GONE);
                        stopExpendLoading();
                    } else if (msg.arg1 == MSG_WHAT_DIS) {
                        distanceLoadLayout.setVisibility(View.GONE);
                        stopDistanceLoading();
                    } else if (msg.arg1 == MSG_WHAT_TMS) {
                        timesLoadLayout.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }
}
