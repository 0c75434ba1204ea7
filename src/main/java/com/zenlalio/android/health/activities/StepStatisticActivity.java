/*
 * Shows per-day walking statistics on flippable pages, with the day's calories drawn as digit
 * images and a personal ranking loaded from the user service. Each page change hands the page's
 * StatistItem to the MyHander handler, which fills the date, the six detail rows and the calorie
 * digits. A ranking observer is registered on creation and removed in onDestroy. Its update stores
 * the ranking map and posts a message, so the text views change only inside handleMessage. The
 * share menu item captures the visible window and writes and shares it in a background task, with
 * a progress dialog shown for the duration.
 */
package com.zenlalio.android.health.activities;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zenlalio.android.common.ui.base.BaseActivity;
import com.zenlalio.android.common.ui.base.BaseUIHandler;
import com.zenlalio.android.common.ui.bottombar.PopupMenu;
import com.zenlalio.android.common.ui.flippage.FlipPageWidget;
import com.zenlalio.android.common.ui.flippage.OnScreenChangeListener;
import com.zenlalio.android.common.ui.flippage.StatistItem;
import com.zenlalio.android.common.ui.menu.ActionBar;
import com.zenlalio.android.common.ui.menu.MenuBuilder;
import com.zenlalio.android.common.ui.model.RankingModel;
import com.zenlalio.android.common.ui.widget.CustomProgressDialog;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.zalrelor.BaseUserInfo;
import com.zenlalio.android.health.database.BaseUserInfoDbHelper;
import com.zenlalio.android.health.usage.UsageManager;
import com.zenlalio.android.health.user.UserManager;
import com.zenlalio.android.health.util.Constants;
import com.zenlalio.android.health.util.DateUtils;
import com.zenlalio.android.health.util.LogUtils;
import com.zenlalio.android.health.util.ShareUtils;
import com.zenlalio.android.health.util.StringUtils;
import com.zenlalio.android.health.widget.StepDetailItem;

import java.util.Map;

public class StepStatisticActivity extends BaseActivity {
    private static final String TAG = StepStartWaitingActivity.class.getSimpleName();

    /**
     * Message codes for MyHander: a page change updates the whole page, and a ranking update
     * refreshes only the month and rank texts.
     */
    public static final int UPDATE_VIEW_DATE = 0;
    public static final int UPDATE_PERSONAL_RANKING = 1;

    private View mView;

    // 总体的信息
    private TextView rankingTxt;
    private TextView monthTxt;
    private TextView suggestTxt;
    private TextView dateTxt;

    /**
     * Digit image views for the calorie counter, from the highest position down to the units,
     * followed by the decimal digit and the point image.
     */
    private ImageView calHundredMillImg;// 百万
    private ImageView calHundredThousImg;// 十万
    private ImageView calMillImg;// 万
    private ImageView calThousandImg;// 千
    private ImageView calHundredImg;// 百
    private ImageView calTenImg;// 十
    private ImageView calGeImg;// 个
    private ImageView caldecimalImg;// 小数
    private ImageView calPointImg;// 单位

    private StepDetailItem distanceItem;
    private StepDetailItem timeItem;
    private StepDetailItem aveSpeedItem;
    private StepDetailItem timesItem;
    private StepDetailItem maxSpeedsItem;
    private StepDetailItem pacsItem;

    /**
     * Date and month strings derived from the index of the current page. Both stay null until the
     * first page change is handled, and currentDate is the key looked up in rankingMaps.
     */
    private String currentDate;
    private String currentMonth;
    /**
     * Calorie value of the current page; updateUIViews splits it into digits.
     */
    private float caliro = 0;

    private FlipPageWidget scrollview;
    private MyHander myHander;

    private CustomProgressDialog progressDialog;
    
    // 排行统计
    private Map<String, String> rankingMaps;
    private UserManager.PersonalRankingObserver mPersonalRankingObserver;

    @Override
    public void onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.step_sttistic, container);
        // init must run before initHttp because the ranking observer posts to myHander, which init
        // creates.
        init();
        initHttp();
    }

    /*
     * 初始化
     */
    private void init() {
        dateTxt = (TextView) mView.findViewById(R.id.current_date_txt);
        suggestTxt = (TextView) mView.findViewById(R.id.use_up_prompt_txt);
        monthTxt = (TextView) mView.findViewById(R.id.month_text_view);
        rankingTxt = (TextView) mView.findViewById(R.id.ranking_text_view);

        calHundredMillImg = (ImageView) mView.findViewById(R.id.hundred_million);
        calHundredThousImg = (ImageView) mView.findViewById(R.id.one_hundred_thousand);
        calMillImg = (ImageView) mView.findViewById(R.id.calro_million);
        calThousandImg = (ImageView) mView.findViewById(R.id.calro_thousand);
        calHundredImg = (ImageView) mView.findViewById(R.id.calro_hundred);
        calTenImg = (ImageView) mView.findViewById(R.id.calro_ten);
        calGeImg = (ImageView) mView.findViewById(R.id.calro_ge);
        caldecimalImg = (ImageView) mView.findViewById(R.id.calro_decimal_point);
        calPointImg = (ImageView) mView.findViewById(R.id.calro_point);

        distanceItem = (StepDetailItem) mView.findViewById(R.id.step_statis_distance);
        timeItem = (StepDetailItem) mView.findViewById(R.id.step_statis_time);
        aveSpeedItem = (StepDetailItem) mView.findViewById(R.id.step_statis_average_speed);
        timesItem = (StepDetailItem) mView.findViewById(R.id.step_statis_times);
        maxSpeedsItem = (StepDetailItem) mView.findViewById(R.id.step_statis_max_speeds);
        pacsItem = (StepDetailItem) mView.findViewById(R.id.step_statis_pace);

        myHander = new MyHander();
        scrollview = (FlipPageWidget) mView.findViewById(R.id.my_flipper);
        // Only non-null pages are forwarded. The item is stored on the handler, and the empty
        // message makes handleMessage read it back with getData.
        scrollview.setOnChangeListener(new OnScreenChangeListener() {
            @Override
            public void onScreenChange(StatistItem currentItem) {
                if (currentItem != null) {
                    myHander.setData(currentItem);
                    myHander.sendEmptyMessage(UPDATE_VIEW_DATE);
                }
            }
        });

        // 默认当前的月份和排名
        monthTxt.setText(DateUtils.getMonth2(0));
        rankingTxt.setText(StringUtils.getString(0));

    }
    
    private void initHttp() {
        // The stored user is looked up by the device model string. Its fields are read below
        // without a null check, so a record for this model must exist.
        BaseUserInfo user = BaseUserInfoDbHelper.getInstance(this).getUserInfo(Build.MODEL);
        
        // 排行榜统计
        UserManager.getInstance(this).registerPersonalRankingObservers(
                mPersonalRankingObserver = new UserManager.PersonalRankingObserver() {
                    @Override
                    public void onPersonalRankingUpdate(Map<String, String> returnMap) {
                        if (returnMap != null) {
                            rankingMaps = returnMap;
                            myHander.sendEmptyMessage(UPDATE_PERSONAL_RANKING);
                        }
                    }
                });
        
        // Missing user fields are passed through StringUtils.getString, and the ranking type is
        // the fixed string "cal".
        RankingModel rankModel = new RankingModel(StringUtils.getString(user.getChannel()), StringUtils.getString(user.getCid()), "",   
                "cal",   // 统计排行 
                StringUtils.getString(user.getLonginId()), StringUtils.getString(user.getDeviceId()), StringUtils.getString(user.getSession()));

        // 更新排行数据
        UserManager.getInstance(this).updatePersonalRanking(rankModel);
    };


    /**
     * 更新UI计算的卡路里 将要显示的数字放入对应位。
     */
    private void updateUIViews() {
        // Every image except the units digit is hidden first, so positions left over from a
        // previous page never remain visible.
        calHundredMillImg.setVisibility(View.GONE);
        calHundredThousImg.setVisibility(View.GONE);
        calMillImg.setVisibility(View.GONE);
        calThousandImg.setVisibility(View.GONE);
        calHundredImg.setVisibility(View.GONE);
        calTenImg.setVisibility(View.GONE);
        calPointImg.setVisibility(View.GONE);
        caldecimalImg.setVisibility(View.GONE);

        // Above one million the value is not split: the images are set to a 1 followed by zeros,
        // and the visibility set above is kept.
        if (caliro > 1000000) {
            calHundredMillImg.setImageResource(Constants.numImageIds[1]);
            calHundredThousImg.setImageResource(Constants.numImageIds[0]);
            calMillImg.setImageResource(Constants.numImageIds[0]);
            calThousandImg.setImageResource(Constants.numImageIds[0]);
            calHundredImg.setImageResource(Constants.numImageIds[0]);
            calTenImg.setImageResource(Constants.numImageIds[0]);
            calGeImg.setImageResource(Constants.numImageIds[0]);
            caldecimalImg.setImageResource(Constants.numImageIds[0]);
        } else if (caliro == 0) {
            // 卡路里为0时，各位数字初始化为0。
            calMillImg.setImageResource(Constants.numImageIds[0]);
            calThousandImg.setImageResource(Constants.numImageIds[0]);
            calHundredImg.setImageResource(Constants.numImageIds[0]);
            calTenImg.setImageResource(Constants.numImageIds[0]);
            calGeImg.setImageResource(Constants.numImageIds[0]);
            calPointImg.setImageResource(R.drawable.step_detail_num_point);
            caldecimalImg.setImageResource(Constants.numImageIds[0]);// 小数点位后面的0

            calGeImg.setImageResource(Constants.numImageIds[0]);// 小数点前面的0
            calMillImg.setVisibility(View.GONE);
            calThousandImg.setVisibility(View.GONE);
            calHundredImg.setVisibility(View.GONE);
            calTenImg.setVisibility(View.GONE);
            calPointImg.setVisibility(View.GONE);
            caldecimalImg.setVisibility(View.GONE);
        } else {
            // Each position is the integer part divided by its power of ten, then taken mod 10.
            // For example 1234.5 gives thousand 1, hundred 2, ten 3 and units 4, and the fraction
            // is dropped.
            int million = ((int) caliro) / 1000000;
            int hundredThousand = ((int) caliro) / 100000;
            int mill = (((int) caliro) / 10000) % 10;
            int thousand = (((int) caliro) / 1000) % 10;
            int hundred = (((int) caliro) / 100) % 10;
            int ten = (((int) caliro / 10)) % 10;
            int ge = (((int) caliro)) % 10;
            int decimal = ((int) (caliro * 10)) % 10;

            // A position is shown only when it or a higher position is non-zero, which suppresses
            // leading zeros. For 1234.5 the ten-thousand image stays hidden and the display reads
            // 1234, while for 7 only the units image shows.
            if (million > 0) {
                calHundredMillImg.setImageResource(Constants.numImageIds[million]);
                calHundredMillImg.setVisibility(View.VISIBLE);
            }

            if (hundredThousand >= 0 && (million != 0 || hundredThousand != 0 || million != 0)) {
                calHundredThousImg.setImageResource(Constants.numImageIds[hundredThousand]);
                calHundredThousImg.setVisibility(View.VISIBLE);
            }

            if (mill >= 0 && (mill != 0 || hundredThousand != 0)) {
                calMillImg.setImageResource(Constants.numImageIds[mill]);
                calMillImg.setVisibility(View.VISIBLE);
            }

            if (thousand >= 0 && (thousand != 0 || mill != 0 || hundredThousand != 0 || million != 0)) {
                calThousandImg.setImageResource(Constants.numImageIds[thousand]);
                calThousandImg.setVisibility(View.VISIBLE);
            }

            if (hundred >= 0 && (hundred != 0 || thousand != 0 || mill != 0 || hundredThousand != 0 || million != 0)) {
                calHundredImg.setImageResource(Constants.numImageIds[hundred]);
                calHundredImg.setVisibility(View.VISIBLE);
            }

            if (ten >= 0 && (ten != 0 || hundred != 0 || thousand != 0 || mill != 0 || hundredThousand != 0 || million != 0)) {
                calTenImg.setImageResource(Constants.numImageIds[ten]);
                calTenImg.setVisibility(View.VISIBLE);
            }

            // The units digit is always shown, so a value below 10 still renders one digit.
            if (ge >= 0) {
                calGeImg.setImageResource(Constants.numImageIds[ge]);
                calGeImg.setVisibility(View.VISIBLE);
            }

            // The decimal digit and the point are always hidden in this branch, so only whole
            // calories appear.
            calPointImg.setVisibility(View.GONE);
            caldecimalImg.setVisibility(View.GONE);

        }
    }
    
    /**
     * 获取当前日期的排名
     * @return
     */
    private String getRanking() {
        // Callers check that rankingMaps is non-null first. A missing or empty entry for the
        // current date falls back to "0".
        String rank = rankingMaps.get(currentDate);
        if (rank == null || rank.equals("")) {
            rank = "0";
        }

        LogUtils.d(TAG, "currentDate=" + currentDate + "; rank=" + rank);
        return rank;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        // Usage tracking is keyed by the class's simple name, and the same key is passed in onStop
        // so that start and stop pair up.
        UsageManager.getInstance(this).setActivityStart(StepStatisticActivity.class.getSimpleName());
        super.onStart();
    }

    @Override
    protected void onStop() {
        UsageManager.getInstance(this).setActivityStop(StepStatisticActivity.class.getSimpleName());
        super.onStop();
    }
    
    @Override
    protected void onDestroy() {
        // 清理信息
        UserManager.getInstance(this).unregisterRankingObservers(mPersonalRankingObserver);
        super.onDestroy();
    }

    @Override
    public void onBindActionBar() {
        super.onBindActionBar();
        setTitle(getString(R.string.data_statistics));
        setIcon(null);
        setUpBarView();
        // The up button simply closes the activity.
        setUpCallback(new ActionBar.OnUpCallback() {
            @Override
            public void onClick() {
                finish();
            }
        });
    }

    private MenuBuilder menu;
    @Override
    public boolean onCreateMenu(Menu menu) {
        // A single item with id 0 is added, so the menu listener below treats any selection as a
        // share request.
        menu.add(0, 0, 0, R.string.text_test_share).setIcon(R.drawable.bottombar_icon_share);
        return true;
    }
    
    private void setUpBarView() {
        menu = new MenuBuilder(this);
        // The same onCreateMenu that the framework calls fills this MenuBuilder, which is then
        // handed to the bottom bar together with its listener.
        onCreateMenu(menu);
        setMenu(menu, new PopupMenu.PopupMenuListener() {

            @Override
            public boolean onMenuItemSelected(MenuItem item, MenuItem subItem) {
                // The screenshot is taken here, on the thread delivering the menu click, before
                // the task starts, so it shows the page as it is when tapped.
                Bitmap shareMap = ShareUtils.getWindowVisibleDisplayFrameBitmap(StepStatisticActivity.this);
                new ShareAsyncTask(shareMap).execute(shareMap);
                return true;
            }
        });
    }
    
    /**
     * 分享
     * 
     * @param shareMap
     */
    private void shareStepDetail(Bitmap shareMap) {
        // The current time in milliseconds makes each file name distinct, for example
        // data_statistics_<millis>.png.
        String name = "data_statistics_" + System.currentTimeMillis() + ".png";
        // 准备参数
        String fullfilepath = ShareUtils.prepareSharedMap(shareMap, name);
        ShareUtils.shareContents(this, fullfilepath, "");
    }
    
    /**
     * 启动
     */
    private void startProgressDialog() {
        // The dialog is created only once per show cycle, because stopProgressDialog drops the
        // reference after dismissing it.
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setMessage(getString(R.string.text_share_tips));
        }

        progressDialog.show();

    }

    /**
     * 停止
     */
    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field makes the next share create a fresh dialog instead of reusing a
            // dismissed one.
            progressDialog = null;
        }
    }
    
    /**
     * 图片分享
     * 
     */
    class ShareAsyncTask extends AsyncTask<Bitmap, Void, Void> {
        private Bitmap bitmap;
        /**
         * The dialog is shown from the constructor, so it appears on the creating thread before
         * execute schedules the background work.
         */
        public ShareAsyncTask(Bitmap bitmap) {
            this.bitmap = bitmap;
            
            startProgressDialog();
        }
        
        @Override
        protected Void doInBackground(Bitmap... params) {
            // Uses the bitmap stored by the constructor; the execute parameters are not read.
            shareStepDetail(bitmap);
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            
            // Dismissed after sharing has been started, whatever shareStepDetail produced.
            stopProgressDialog();
        }
        
        
    }
    
    /**
     * Handles both message codes on the thread that owns this handler. Page data comes from the
     * item stored with setData, and rankings come from the activity's rankingMaps field.
     */
    class MyHander extends BaseUIHandler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_VIEW_DATE: {
                    StatistItem item = (StatistItem) getData();
                    if (item != null) {
                        if (dateTxt != null) {
                            // The page index drives all three date values: the ranking key, the
                            // month label and the localized date text.
                            currentDate = DateUtils.getDate(item.getIndex());
                            currentMonth = DateUtils.getMonth2(item.getIndex());
                            
                            String stringDate = DateUtils.getDate(StepStatisticActivity.this, item.getIndex());
                            dateTxt.setText(stringDate);

                            // 更新当前的月份和排名
                            if (rankingMaps != null) {
                                monthTxt.setText(currentMonth);
                                
                                rankingTxt.setText(getRanking());
                            }
                        }

                        if (distanceItem != null) {
                            distanceItem.setData(item.getDistance());
                        }

                        if (timeItem != null) {
                            timeItem.setData(StringUtils.getString(item.getTime()));
                        }

                        if (aveSpeedItem != null) {
                            aveSpeedItem.setData(item.getAverageSpeed());
                        }

                        if (timesItem != null) {
                            timesItem.setData(item.getTimes() + "");
                        }

                        if (maxSpeedsItem != null) {
                            maxSpeedsItem.setData(item.getTopSpeed());
                        }

                        if (pacsItem != null) {
                            pacsItem.setData(Long.toString(item.getPace()));
                        }

                        // The calorie value must be stored before updateUIViews, which reads the
                        // field rather than a parameter.
                        caliro = item.getCalori();
                        updateUIViews();
                    }
                    break;
                }
                case UPDATE_PERSONAL_RANKING: {
                    // Uses the month of the last page shown. Before any page change this is null,
                    // and the rank lookup uses a null date key.
                    if (rankingMaps != null) {
                        monthTxt.setText(currentMonth);
                        
                        rankingTxt.setText(getRanking());
                    }
                    break;
                }

                default:
                    break;
            }
        }

    }

}
