/*
 * Shows one of four help screens chosen by an int intent extra: a license text with its action bar
 * and OK/cancel row hidden, a question-and-answer page loaded from bundled HTML into a WebView by
 * locale, a static instructions layout, or a version screen. The version screen shows the
 * installed version name and, unless PictureManager reports a built-in APK, creates a
 * VersionObserver whose callback feeds checkUpdateInfo. onStart registers that observer with the
 * shared PictureManager and onStop unregisters it, so it stays registered only while the activity
 * is started. The lifecycle hooks also report pause and resume to MobclickAgent and start and stop
 * to UsageManager.
 */
package com.zenlalio.android.health.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zenlalio.android.common.ui.base.BaseActivity;
import com.zenlalio.android.common.ui.menu.ActionBar;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.pictures.PictureManager;
import com.zenlalio.android.health.receiver.NetworkStateReceiver;
import com.zenlalio.android.health.usage.UsageManager;
import com.zenlalio.android.health.util.LogUtils;

import java.util.List;

/**
 * 在activity中注册获取云端配置文件的观察者，并且在onStart、onStop中管理
 */
public class VersionIntroActivity extends BaseActivity
{
    // UI type: from which UI. qa, license, instruction; from help list
    public static final String EXTRA_KEY_UI_TYPE = "UI_Type";

    public static final int UI_TYPE_LICENSE = 0;

    public static final int UI_TYPE_QA = 1;

    public static final int UI_TYPE_INSTR = 2;

    public static final int UI_TYPE_VERSION = 4;

    /**
     * Selected screen, read once in onCreateContentView; it is -1 when the extra is absent.
     */
    private int mUIType;

    private View mTotalLayout;

    private TextView mCurrentVersionNumber = null;

    private TextView mNewVersionNumber = null;

    private TextView mNewVersionPublishTime = null;

    private TextView mNewVersionIntro = null;

    private TextView mNewVersionInfo = null;

    private Button mUpdateBtn = null;

    private PictureManager mPictureManager = null;

    private static final String TAG = "VersionIntroActivity";

    /**
     * Created only on the version screen for an APK that is not built in; it stays null otherwise,
     * and onStart and onStop then skip registration.
     */
    private PictureManager.VersionObserver mObserver;
    
    @Override
    public void onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // init depend the UI type.
        mUIType = getIntent().getIntExtra(EXTRA_KEY_UI_TYPE, -1);
        // The check accepts 0 through 4. finish() does not return here, so an absent extra (-1)
        // still reaches the switch, where it matches no case and no layout is inflated. The value
        // 3 passes the check and also matches no case.
        if (mUIType < 0 || mUIType > UI_TYPE_VERSION)
        {
            LogUtils.d("VersionIntroActivity", "get UI Type error! type=" + mUIType);
            finish();
        }

        switch (mUIType)
        {
            case UI_TYPE_LICENSE:
                initLicenseUI(inflater, container, savedInstanceState);
                break;
            case UI_TYPE_QA:
                initQuestionAnswerUI(inflater, container, savedInstanceState);
                break;
            case UI_TYPE_INSTR:
                initInstructionsUI(inflater, container, savedInstanceState);
                break;
            case UI_TYPE_VERSION:
                initVersionUI(inflater, container, savedInstanceState);
                break;
        }
    }

    private void initInstructionsUI(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	mTotalLayout = inflater.inflate(R.layout.help_hub_instructions, container);
    	setTitle(getString(R.string.text_hub_instruction));
    }

    private void initLicenseUI(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {    	
    	mTotalLayout = inflater.inflate(R.layout.license_dialog_layout, container);
    	// The license layout carries its own action bar and OK/cancel row. Hiding both leaves only
    	// the text, under the activity's action bar titled from text_declare.
    	View actionbar = mTotalLayout.findViewById(R.id.action_bar_container);
    	actionbar.setVisibility(View.GONE);

        View okcancelLayout = mTotalLayout.findViewById(R.id.okcancel_license_linerlayout);
        okcancelLayout.setVisibility(View.GONE);
        setTitle(getString(R.string.text_declare));
    }

    private void initQuestionAnswerUI(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	mTotalLayout = inflater.inflate(R.layout.qa_layout, container);
        WebView wb = (WebView) mTotalLayout.findViewById(R.id.wbQA);
        // With a plain WebViewClient set, links load inside this WebView instead of being handed
        // to another app.
        wb.setWebViewClient(new WebViewClient());

        // The country code picks the page: "CN" and any unlisted country such as "GB" keep this cn
        // file, "TW" gets the tw file and "US" the en file.
        String url = "file:///android_asset/health_help_cn.html";
        if(getResources().getConfiguration().locale.getCountry().equals("CN"))
        {
            url = "file:///android_asset/health_help_cn.html";
        }
        else if(getResources().getConfiguration().locale.getCountry().equals("TW"))
        {
            url = "file:///android_asset/health_help_tw.html";
        }
        else if(getResources().getConfiguration().locale.getCountry().equals("US"))
        {
            url = "file:///android_asset/health_help_en.html";
        }
        wb.loadUrl(url);
        setTitle(getString(R.string.text_question_answer));
	}

    private void initVersionUI(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mTotalLayout = inflater.inflate(R.layout.help_version_intro_layout, container);
        mCurrentVersionNumber = (TextView)mTotalLayout.findViewById(R.id.health_version);
        mNewVersionNumber = (TextView)mTotalLayout.findViewById(R.id.health_new_version);
        mNewVersionPublishTime = (TextView)mTotalLayout.findViewById(R.id.health_new_version_publish_time);
        mNewVersionInfo = (TextView)mTotalLayout.findViewById(R.id.new_version_intro_tv);
        mUpdateBtn = (Button)mTotalLayout.findViewById(R.id.check_new_version_btn);
        mNewVersionIntro = (TextView)mTotalLayout.findViewById(R.id.health_new_version_intro);

        String apkVersion = getAppVersionName();
        mCurrentVersionNumber.setText(apkVersion);
        //update event is defined on cloud config
        if(null == mPictureManager) {
          // The shared instance must be set before an observer exists, because onStart and onStop
          // dereference it whenever mObserver is non-null.
          mPictureManager = PictureManager.getInstance(this);
        }

        // A built-in APK shows the no-update text, hides every update widget and creates no
        // observer, so no version query result is delivered to this screen.
        if (PictureManager.isAPKBuildIn(this)) {
          mNewVersionNumber.setText(R.string.check_new_version_btn);
          mNewVersionInfo.setVisibility(View.GONE);
          mNewVersionIntro.setVisibility(View.GONE);
          mNewVersionPublishTime.setVisibility(View.GONE);
          mUpdateBtn.setVisibility(View.GONE);
          mUpdateBtn.setOnClickListener(null);
        } else {
          // create observer
          mObserver = new PictureManager.VersionObserver() {
              @Override
              public void onQueryVersionInfoComplete(PictureManager.VersionInfo verInfo) {
                  // Each result, including a null one, is rendered by checkUpdateInfo.
                  checkUpdateInfo(verInfo);
              }
          };
        }
        
        setTitle(getString(R.string.text_version_intro));
    }

    private void checkUpdateInfo(PictureManager.VersionInfo verInfo) {
      // Null means no version info arrived. The text tells an unavailable network apart from a
      // query error, and all update widgets are hidden.
      if(null == verInfo) {
        if(!NetworkStateReceiver.getInstance(this).isNetworkAvailable()) {
          mNewVersionNumber.setText( R.string.aqi_state_network_unavailable);
        } else {
          mNewVersionNumber.setText(R.string.aqi_state_quray_aqi_error);
        }
        mNewVersionInfo.setVisibility(View.GONE);
        mNewVersionIntro.setVisibility(View.GONE);
        mNewVersionPublishTime.setVisibility(View.GONE);
        mUpdateBtn.setVisibility(View.GONE);
        mUpdateBtn.setOnClickListener(null);
      } else if(verInfo.needUpdate(this))
      {
          // needUpdate, given this context, decides whether the reported version calls for an
          // update; if so, the version, publish time, description lines and download button are
          // shown.
          mNewVersionNumber.setText(verInfo.getApkVersion());
          String publishtime = getString(R.string.text_health_new_version_publish_time);
          // The publish time is the localized label followed directly by getConfigTime(), with no
          // separator added.
          publishtime += verInfo.getConfigTime();
          mNewVersionPublishTime.setText(publishtime);
          mNewVersionPublishTime.setVisibility(View.VISIBLE);

          String newVerInfoStr = "";
          List<String> info = verInfo.getApkUpdateDiscription();
          int size = info.size();
          // Each description line is followed by a newline, so ["a", "b"] becomes "a\nb\n" with a
          // trailing newline, and an empty list leaves the text empty.
          for(int i=0;i<size;i++)
          {
              newVerInfoStr = newVerInfoStr + info.get(i);
              newVerInfoStr += "\n";
          }
          mNewVersionInfo.setText(newVerInfoStr);
          mNewVersionInfo.setVisibility(View.VISIBLE);
          mNewVersionIntro.setVisibility(View.VISIBLE);
          mUpdateBtn.setVisibility(View.VISIBLE);
          mUpdateBtn.setOnClickListener(new View.OnClickListener()
          {
              @Override
              public void onClick(View arg0)
              {
                  // The APK URL is read from the captured verInfo at click time and opened by
                  // whichever app handles ACTION_VIEW for it.
                  Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(verInfo.getApkFileUrl())); //NOSONAR
                  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //NOSONAR
                  startActivity(intent);
              }
          });
      } else {
        // No update is needed: this shows the same hidden state and no-update text as the built-in
        // case.
        mNewVersionNumber.setText(R.string.check_new_version_btn);
        mNewVersionInfo.setVisibility(View.GONE);
        mNewVersionIntro.setVisibility(View.GONE);
        mNewVersionPublishTime.setVisibility(View.GONE);
        mUpdateBtn.setVisibility(View.GONE);
        mUpdateBtn.setOnClickListener(null);
      }
    }

    @Override  
    protected void onPause() {      
      super.onPause();  
      //友盟组件   
      MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
      super.onResume();    
      //友盟组件  
      MobclickAgent.onResume(this); 
    }  

    @Override  
    protected void onStart() {    
      super.onStart();
      // Paired with the unregister in onStop, so the observer is registered only between onStart
      // and onStop.
      if(null != mObserver) {
    	mPictureManager.registerVersionObserver(mObserver);
      }
      //Activity软件使用统计 
      UsageManager.getInstance(this).setActivityStart(VersionIntroActivity.class.getSimpleName());
    }

    @Override
    protected void onStop() {
      super.onStop();
      if(null != mObserver) {
        mPictureManager.unregisterVersionObserver(mObserver);
      }
      //Activity软件使用统计
      UsageManager.getInstance(this).setActivityStop(VersionIntroActivity.class.getSimpleName());
    }
    
    @Override
    public void onBindActionBar() {
    	super.onBindActionBar();
        // Removes the action bar icon; the up callback closes this activity.
        setIcon(null);
        setUpCallback(new ActionBar.OnUpCallback() {
            @Override
            public void onClick() {
                finish();
            }
        });
    }

    /**
     * get apk version from installed apk
     *
     * @return
     */
    private String getAppVersionName()
    {
        String versionName = null;
        PackageInfo pi;
        try
        {
            // Looks up a fixed package name rather than this app's own package. If the lookup
            // throws, the exception is logged and null is returned.
            pi = getPackageManager().getPackageInfo("com.zenlalio.android.health", 0);
            versionName = pi.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            LogUtils.e(TAG, e);
        }
        return versionName;
    }
}
