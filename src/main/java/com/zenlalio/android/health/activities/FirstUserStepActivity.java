/*
 * Runs first-use setup as two screens swapped inside the same container: step one collects sex,
 * birthday, height and weight, and step two offers login or skipping it. The Next button saves
 * step-one data through AppConfig and only on success switches the action bar and content to step
 * two. From step two the up action rebuilds step one, reapplies the picker ranges and refills the
 * fields from the saved user info. The back key finishes with RESULT_CANCELED from either step.
 */
package com.zenlalio.android.health.activities;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.zenlalio.android.common.ui.base.BaseActivity;
import com.zenlalio.android.common.ui.menu.ActionBar;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.app.AppConfig;
import com.zenlalio.android.health.app.AppContext;
import com.zenlalio.android.health.zalrelor.BaseUserInfo;
import com.zenlalio.android.health.usage.UsageManager;
import com.zenlalio.android.health.util.StringUtils;
import com.zenlalio.android.health.util.UIHelper;
import com.zenlalio.android.health.widget.BirthdayChoiceView;
import com.zenlalio.android.health.widget.ChoiceView;
import com.zenlalio.android.health.widget.SexChoiceView;

public class FirstUserStepActivity extends BaseActivity{
    private static final String TAG = "FirstUserStep1Activity";
    private ChoiceView mStatureView = null;
    private ChoiceView mWeightView = null;
    private BirthdayChoiceView mBirthdayView = null;
    private SexChoiceView mSexView = null;
    private Button mNextBtn = null;
    private View mView = null;
    private ViewGroup mContainer = null;
    private LayoutInflater mInflater = null;
    private Button mLoginBtn = null;
    private Button mSkipLoginBtn = null;

    @Override
    public void onCreateContentView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        // Kept so each step can clear and re-inflate the same container later.
        mContainer = container;
        mInflater = inflater;
        // The views must be inflated before init() configures the pickers, since init dereferences
        // them.
        this.initStep1View();
        this.init();
    }

    private void init() {
        // Height picker ranges 50 to 250 with default 170; the weight picker below ranges 10 to
        // 150 with default 50.
        mStatureView.setMaxData(250);
        mStatureView.setMinData(50);
        mStatureView.setDefaultData(170);
        mStatureView.setPickerDialogTitle(getString(R.string.stature_choose_dialog_title_text));
        mStatureView.setUnitString(getString(R.string.text_cm));
        mStatureView.setText(getString(R.string.text_stature_cm));

        mWeightView.setMaxData(150);
        mWeightView.setMinData(10);
        mWeightView.setDefaultData(50);
        mWeightView.setPickerDialogTitle(getString(R.string.weight_choose_dialog_title_text));
        mWeightView.setUnitString(getString(R.string.text_kg));
        mWeightView.setText(getString(R.string.text_weight_kg));
    }

    private void initStep1View(){
        setTitle(getString(R.string.user_info_title));
        //初始化4个view
        mContainer.removeAllViews();
        mView = mInflater.inflate(R.layout.first_create_user_step1_layout, mContainer);
        mSexView = (SexChoiceView)mView.findViewById(R.id.user_edit_info_sex);
        mBirthdayView = (BirthdayChoiceView)mView.findViewById(R.id.user_edit_info_birthday);
        mStatureView = (ChoiceView)mView.findViewById(R.id.user_info_stature);
        mWeightView = (ChoiceView)mView.findViewById(R.id.user_info_weight);
        mNextBtn = (Button)mView.findViewById(R.id.user_info_next);
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Boolean isSaved = FirstUserStepActivity.this.saveUserInfo();
                // saveUserInfo returns false when birthday, height or weight is missing; the user
                // then stays on step one with a toast.
                if(isSaved == false) {
                    Toast.makeText(FirstUserStepActivity.this, R.string.finish_user_info, Toast.LENGTH_LONG).show();
                }else {
                    //save info , to next step
                    //init step 2 action bar
                    //init step 2 view
                    initStep2ActionBar();
                    initStep2View();
                    // Runs only after a successful save.
                    AppConfig.setLicensePreference(FirstUserStepActivity.this);
                }
            }
        });
    }

    private void initStep2View() {
        setTitle(getString(R.string.first_account));
        mContainer.removeAllViews();
        mView = mInflater.inflate(R.layout.first_create_user_step2_layout, mContainer);
        mLoginBtn = (Button)mView.findViewById(R.id.user_info_login);
        mSkipLoginBtn = (Button)mView.findViewById(R.id.user_info_skip_login);
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                UIHelper.showLogin(FirstUserStepActivity.this, 0, true);
            }
        });
        mSkipLoginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AppContext appContext = (AppContext) getApplication();
                // Marks login as skipped on the application object before opening the main screen.
                appContext.setIsSkipLogin(true);
                UIHelper.showMain(0, FirstUserStepActivity.this);
            }
        });
    }

    /**
     * Restores the step-one up action, which closes the activity; used when stepping back from
     * step two.
     */
    private void initStep1ActionBar() {
        setTitle(getString(R.string.user_info_title));
        setIcon(null);
        setUpCallback(new ActionBar.OnUpCallback() {
            @Override
            public void onClick() {
                FirstUserStepActivity.this.finish();
            }
        });
    }

    private void initStep2ActionBar() {
        setTitle(getString(R.string.user_info_title));
        setIcon(null);
        setUpCallback(new ActionBar.OnUpCallback() {
            @Override
            public void onClick() {
                // Rebuilds step one in place; updateView1 runs last so the saved values replace
                // the defaults set by init.
                FirstUserStepActivity.this.initStep1ActionBar();
                FirstUserStepActivity.this.initStep1View();
                FirstUserStepActivity.this.init();
                FirstUserStepActivity.this.updateView1();
            }
        });
    }

    @Override
    public void onBindActionBar() {
        super.onBindActionBar();
        setTitle(getString(R.string.user_info_title));
        setIcon(null);
        setUpCallback(new ActionBar.OnUpCallback() {
            @Override
            public void onClick() {
                FirstUserStepActivity.this.finish();
            }
        });
    }

    private void updateView1() {
        BaseUserInfo userInfo = AppConfig.getBaseUserInfo(this);
        if (userInfo != null) {
            mSexView.setSexChoice(userInfo.getSex());
            // Height and weight are stored as strings and parsed here; a non-numeric stored value
            // makes parseInt throw NumberFormatException.
            int stature = Integer.parseInt(userInfo.getStature());
            int weight = Integer.parseInt(userInfo.getWeight());
            mStatureView.setData(stature);
            mWeightView.setData(weight);
            // The birthday comes packed in one long: year from bit 16 up, month in bits 8 to 15,
            // day in bits 0 to 7; 1990-05-12 is 130416640 + 1280 + 12 = 130417932. A non-positive
            // value leaves the birthday view unchanged.
            long date = StringUtils.getBirthDayYMD(userInfo.getBirthday());
            if(date > 0){
                int year = (int)(date>>16);
                int month = (int)((date>>8)&0xff);
                int day = (int)((date)&0xff);
                mBirthdayView.setBirthDay(year,month,day);
            }
        }
    }

    private Boolean saveUserInfo() {
        int sex = mSexView.getSexChoice();

        String birthday = mBirthdayView.getBirthdayString();

        // Only positive picker values count as set; a 0 leaves that string null and makes the save
        // fail.
        int staturevalue = mStatureView.getData();
        String stature = null;
        if (staturevalue > 0) {
            stature = String.valueOf(staturevalue);
        }

        int weightvalue = mWeightView.getData();
        String weight = null;
        if (weightvalue > 0) {
            weight = String.valueOf(weightvalue);
        }

        ContentValues values = new ContentValues();
        values.put("sex", sex);
        if (birthday != null && !birthday.isEmpty()) {
            values.put("birthday", birthday);
        }

        if (stature != null && !stature.isEmpty()) {
            values.put("stature", stature);
        }

        if (weight != null && !weight.isEmpty()) {
            values.put("weight", weight);
        }
        // Sex is never checked; success needs birthday, weight and stature all non-null.
        if(birthday != null && weight != null && stature != null){
            AppConfig.setUserBaseInfo(FirstUserStepActivity.this, weight,
                    birthday, stature, sex);
            return true;
        }else {
            return false;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean consumed = false;
        // Acts only on a tracked, non-canceled back press, meaning its key-down was seen; other
        // keys go to the base class.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
            this.setResult(RESULT_CANCELED);
            finish();
            consumed = true;
        }else {
            consumed = super.onKeyUp(keyCode, event);
        }

        return consumed;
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
        // Usage timing, paired with setActivityStop in onStop under the same simple class name.
        UsageManager.getInstance(this).setActivityStart(FirstUserStepActivity.class.getSimpleName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        UsageManager.getInstance(this).setActivityStop(FirstUserStepActivity.class.getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
