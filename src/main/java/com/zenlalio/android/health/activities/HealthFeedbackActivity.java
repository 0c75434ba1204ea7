/*
 * Collects a star rating, a suggestion and an optional phone number on a feedback screen, then
 * posts them with device details to a report service. Device fields (IMEI, app version, IP
 * address, account ID) are gathered once when the view is built and kept in fields. The send
 * button checks the form and reports each outcome as a message to mPostUserReportHandler, which
 * shows toasts or starts the upload. The PostUserReport runnable builds a UserReportBean, posts it
 * as JSON and signals the handler with the result.
 */
package com.zenlalio.android.health.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.zenlalio.android.common.ui.base.BaseActivity;
import com.zenlalio.android.common.ui.menu.ActionBar;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.app.AppConfig;
import com.zenlalio.android.health.network.HttpManager;
import com.zenlalio.android.health.pictures.PictureManager;
import com.zenlalio.android.health.userreport.UserReportBean;
import com.zenlalio.android.health.util.LogUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthFeedbackActivity extends BaseActivity
{
	private static final String TAG = "HealthFeedbackActivity";
	/**
	 * Message codes for mPostUserReportHandler; every validation result, network check and upload
	 * outcome is routed through them so toasts appear on the main thread.
	 */
	private static final int POST_USER_REPORT_SUCCEED = 5000;
	private static final int POST_USER_REPORT_FAILED = 5001;
	private static final int USER_FEED_BACK_LEVEL_NULL = 5002;
	private static final int USER_FEED_BACK_SUGGEST_NULL = 5003;
	private static final int NET_WORK_WAS_CLOSED = 5004;
	private static final int POST_USER_REPORT_THREAD_RUN = 5005;
	private static final int POST__FAILED_RESULT_IS_NULL = 5006;

	private View mContentView;
	private TextView mTextFeedbackLevel;
	private RatingBar mRatingFeedbackLevel;
	private Button mButtonCancel;
	private Button mButtonSend;
	private EditText mEditTextSuggest;
	private EditText mEditTextPhoneNumber;
	/**
	 * Starts as an empty player so the rating listener can call isPlaying() before any clip has
	 * been created.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	private ImageView mImageBBsUri;
	private PictureManager mPictureManager;
	private String mIMEI = null;
	private String mAppVersion = null;
	private String mIpAddress = null;
	private String mCoolYunID = null;
	
	@Override
	protected void onResume() {
		// The analytics resume call is paired with the pause call in onPause() to track the
		// screen's session.
		super.onResume();
		//数据统计
	    MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		//数据统计
	    MobclickAgent.onPause(this);
	}
	
	 /**
	  * Runs on the main thread, so the upload thread can report results here safely; toasts use
	  * the application context so they can still show after the activity has finished.
	  */
	 private Handler mPostUserReportHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch(msg.what)
				{
				case POST_USER_REPORT_SUCCEED:
					Toast.makeText(getApplicationContext(), R.string.health_feedback_toast_send_succeed, Toast.LENGTH_SHORT).show();
					break;
					
				case POST_USER_REPORT_FAILED:
					Toast.makeText(getApplicationContext(), R.string.health_feedback_toast_send_failed, Toast.LENGTH_SHORT).show();
					break;

				case USER_FEED_BACK_LEVEL_NULL:
					Toast.makeText(getApplicationContext(), R.string.health_feedback_toast_to_grade, Toast.LENGTH_SHORT).show();
					break;
					
				case USER_FEED_BACK_SUGGEST_NULL:
					Toast.makeText(getApplicationContext(), R.string.health_feedback_toast_to_suggest, Toast.LENGTH_SHORT).show();
					break;
					
				case NET_WORK_WAS_CLOSED:
					Toast.makeText(getApplicationContext(), R.string.health_feedback_toast_network_closed, Toast.LENGTH_SHORT).show();
					break;
					
				case POST_USER_REPORT_THREAD_RUN:
					// The upload is started and the screen is closed at once; its result comes
					// back later as another message to this handler.
					new Thread(new PostUserReport()).start();
					finish();
					break;
					
				case POST__FAILED_RESULT_IS_NULL:
					Toast.makeText(getApplicationContext(), R.string.health_feedback_toast_network_error, Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}
			}
		};

	@Override
	public void onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateContentView(inflater, container, savedInstanceState);
		mContentView = inflater.inflate(R.layout.health_feedback_activity_layout, container);
		mPictureManager = PictureManager.getInstance(this);
		// Keeps the soft keyboard hidden when the screen opens, even though it has two text
		// fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		mTextFeedbackLevel = (TextView) mContentView.findViewById(R.id.tv_feedback_level);
		mRatingFeedbackLevel = (RatingBar) mContentView.findViewById(R.id.ratingbar_feedback_level);
		mButtonCancel = (Button) mContentView.findViewById(R.id.bt_feedback_cancel);
		mButtonSend = (Button) mContentView.findViewById(R.id.bt_feedback_send);
		mEditTextSuggest = (EditText) mContentView.findViewById(R.id.et_feedback_suggest);
		mEditTextPhoneNumber = (EditText) mContentView.findViewById(R.id.et_feedback_phone_number);
		mImageBBsUri = (ImageView) mContentView.findViewById(R.id.iv_feedback_bbs_ori);
		
		// Collected once here, and reused by both the debug logs and the report sent to the
		// server.
		mIMEI = getIMEINumber(this);
		mAppVersion = getAppVersion(this);
		mIpAddress = getLocalIpAddress();
		mCoolYunID = getCoolYunID();

		mRatingFeedbackLevel.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
		{

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
			{
				// Each integer level shows its own label and plays its own clip; any clip still
				// playing is stopped and released first so clips do not overlap.
				if(rating == 0)
				{
					// A zero rating is pushed back to one star, so a user who clears the bar still
					// ends on the lowest level.
					mRatingFeedbackLevel.setRating(1);
					mTextFeedbackLevel.setText(R.string.health_feedback_rating_level_one);
					if(mMediaPlayer.isPlaying())
					{
						mMediaPlayer.stop();
						mMediaPlayer.release();
					}
					mMediaPlayer = MediaPlayer.create(HealthFeedbackActivity.this, R.raw.mp_mark_1);
					mMediaPlayer.start();
				}
				else if(rating == 1)
				{
					mTextFeedbackLevel.setText(R.string.health_feedback_rating_level_one);
					if(mMediaPlayer.isPlaying())
					{
						mMediaPlayer.stop();
						mMediaPlayer.release();
					}
					mMediaPlayer = MediaPlayer.create(HealthFeedbackActivity.this, R.raw.mp_mark_1);
					mMediaPlayer.start();
				}
				else if(rating == 2)
				{
					mTextFeedbackLevel.setText(R.string.health_feedback_rating_level_two);
					if(mMediaPlayer.isPlaying())
					{
						mMediaPlayer.stop();
						mMediaPlayer.release();
					}
					mMediaPlayer = MediaPlayer.create(HealthFeedbackActivity.this, R.raw.mp_mark_2);
					mMediaPlayer.start();
				}
				else if(rating == 3)
				{
					mTextFeedbackLevel.setText(R.string.health_feedback_rating_level_three);
					if(mMediaPlayer.isPlaying())
					{
						mMediaPlayer.stop();
						mMediaPlayer.release();
					}
					mMediaPlayer = MediaPlayer.create(HealthFeedbackActivity.this, R.raw.mp_mark_3);
					mMediaPlayer.start();
				}
				else if(rating == 4)
				{
					mTextFeedbackLevel.setText(R.string.health_feedback_rating_level_four);
					if(mMediaPlayer.isPlaying())
					{
						mMediaPlayer.stop();
						mMediaPlayer.release();
					}
					mMediaPlayer = MediaPlayer.create(HealthFeedbackActivity.this, R.raw.mp_mark_4);
					mMediaPlayer.start();
				}
				else if(rating == 5)
				{
					mTextFeedbackLevel.setText(R.string.health_feedback_rating_level_five);
					if(mMediaPlayer.isPlaying())
					{
						mMediaPlayer.stop();
						mMediaPlayer.release();
					}
					mMediaPlayer = MediaPlayer.create(HealthFeedbackActivity.this, R.raw.mp_mark_5);
					mMediaPlayer.start();
				}
			}
		});

		// Tapping the image opens a forum thread in a browser by default.
		mImageBBsUri.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				Intent it = new Intent();  
                it.setAction("android.intent.action.VIEW");  
                it.addCategory("android.intent.category.BROWSABLE");  
                it.setData(Uri.parse("http://forum.example/thread-1932505-1-1.html"));   
                startActivity(it); 
			}
		});
		
        // If the picture manager supplies a listener for this feature, it replaces the
        // forum-opening listener set above.
        View.OnClickListener listener = mPictureManager.getValidPictureOnClickListenerByFeature("CP_CoolHealth_userback_ad");
        if(listener != null)
        {
        	mImageBBsUri.setOnClickListener(listener);
        } 

		mButtonCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		mButtonSend.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Hides the keyboard for both text fields before any toast is shown.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEditTextSuggest.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(mEditTextPhoneNumber.getWindowToken(), 0);
				
				// Debug logs of the collected device data and of the form input, written before
				// validation.
				LogUtils.d(TAG, "IMEI\ufffd\ufffd = " + mIMEI);
				LogUtils.d(TAG, "\ufffd\u05bb\ufffd\ufffd\u037a\ufffd = " + getPhoneModel());
				LogUtils.d(TAG, "android\ufffd\u6c7e\ufffd\ufffd = " + getAndroidVersion());
				LogUtils.d(TAG, "\u04e6\ufffd\u00f0\u6c7e\ufffd\ufffd = " + mAppVersion);
				LogUtils.d(TAG, "\ufffd\u8c78\ufffd\u05b1\ufffd\ufffd\u02a3\ufffd\ufffd\ufffd\u0223\ufffd = " + getDeviceWidth());
				LogUtils.d(TAG, "\ufffd\u8c78\ufffd\u05b1\ufffd\ufffd\u02a3\ufffd\ufffd\u07f6\u0223\ufffd = " + getDeviceHeight());
				LogUtils.d(TAG, "\ufffd\u8c78ip\ufffd\ufffd\u05b7 = " + mIpAddress);
				LogUtils.d(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\u02fa\ufffd = " + mCoolYunID);
				
				String suggest = mEditTextSuggest.getText().toString();
				
				LogUtils.d(TAG, "\ufffd\ufffd\ufffd\u05b5\u023c\ufffd =  " + (int)mRatingFeedbackLevel.getRating());
				LogUtils.d(TAG, "\ufffd\ufffd\ufffd\u027b\ufffd\ufffd\ufffd =  " + mEditTextSuggest.getText().toString());
				LogUtils.d(TAG, "\ufffd\u05bb\ufffd\ufffd\ufffd\ufffd =  " + mEditTextPhoneNumber.getText().toString());

				// Checks run in order: a rating of zero comes first, then an empty suggestion,
				// then network availability; only the first failing check is reported.
				if(mRatingFeedbackLevel.getRating() == 0)
				{
					mPostUserReportHandler.sendEmptyMessage(USER_FEED_BACK_LEVEL_NULL);
				}
				else if(suggest.isEmpty())
				{
					mPostUserReportHandler.sendEmptyMessage(USER_FEED_BACK_SUGGEST_NULL);
				}
				else
				{
					if(isOpenNetwork())
					{
						// Goes through the handler instead of starting the thread here, so the
						// upload and finish() happen in a later main-thread message.
						mPostUserReportHandler.sendEmptyMessage(POST_USER_REPORT_THREAD_RUN);
					}
					else
					{
						mPostUserReportHandler.sendEmptyMessage(NET_WORK_WAS_CLOSED);
					}
				}
			}
		});
	}
	
	@Override
	public void onBindActionBar()
	{
		super.onBindActionBar();

		setTitle(R.string.health_feedback_activity_title);

		// The action bar's up button closes the screen the same way the cancel button does.
		setUpCallback(new ActionBar.OnUpCallback()
		{
			@Override
			public void onClick()
			{
				finish();
			}
		});
	}
	
	private String getAppVersion(Context context)
	{
		// Returned if the package lookup fails; otherwise the manifest's versionName is returned
		// as it is.
		String versionName = "Unknown";
		PackageInfo info;

		try
		{
			info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = info.versionName;
		} 
		catch (PackageManager.NameNotFoundException e)
		{
		}

		return versionName;
	}

	public class PostUserReport extends Thread
	{
		/**
		 * mPostResult holds the raw server reply from the last post; run() reads it after a
		 * failure to tell a rejected report from a missing reply.
		 */
		private HttpManager http;
		private String mPostResult;
		
		/**
		 * Returns true only when the reply body is exactly "200". Any other non-empty reply is
		 * printed and returns false. A null or empty reply, or a JSONException while building the
		 * body, also returns false and leaves mPostResult null or empty.
		 */
		public boolean postURport2Server(UserReportBean mUserReportBean)
		{
			String url = "http://report.example/HealthReport/ureport_insert.do";
			try
			{
				http = new HttpManager();
				String str = changeBean2Json(mUserReportBean);
				HashMap<String, String> hm = new HashMap<String, String>();
				// The JSON text is URL-encoded and sent as the single form field "data".
				hm.put("data", URLEncoder.encode(str));
				mPostResult = http.post(url, hm);
				if(mPostResult != null && !mPostResult.isEmpty())
				{
					if(mPostResult.equals("200"))
					{
						return true;
					}
					else
					{
						System.out.println(mPostResult);
						return false;
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			return false;
		}

		private String changeBean2Json(UserReportBean mUserReportBean) throws JSONException
		{
			JSONObject jsonObject = new JSONObject();
			// Each null string field is written as the literal text "NULL" instead of JSON null,
			// so the server always gets a string for these keys.
			jsonObject.put("phone_num", mUserReportBean.getPhoneNum() == null ? "NULL" : mUserReportBean.getPhoneNum());
			jsonObject.put("coolyun_id", mUserReportBean.getCoolyunId() == null ? "NULL" : mUserReportBean.getCoolyunId());
			jsonObject.put("app_ver", mUserReportBean.getAppVersion() == null ? "NULL" : mUserReportBean.getAppVersion());
			jsonObject.put("android_ver", mUserReportBean.getAndroidVersion() == null ? "NULL" : mUserReportBean.getAndroidVersion());
			jsonObject.put("width", mUserReportBean.getWidth());
			jsonObject.put("height", mUserReportBean.getHeight());
			jsonObject.put("phone_type", mUserReportBean.getPhoneType() == null ? "NULL" : mUserReportBean.getPhoneType());
			jsonObject.put("phone_id", mUserReportBean.getPhoneId() == null ? "NULL" : mUserReportBean.getPhoneId());
			jsonObject.put("ip", mUserReportBean.getIp() == null ? "NULL" : mUserReportBean.getIp());
			jsonObject.put("level", mUserReportBean.getLevel());
			jsonObject.put("content", mUserReportBean.getContent() == null ? "NULL" : mUserReportBean.getContent());
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
			String currentTime = sDateFormat.format(new Date());
			// A creation time set on the bean takes precedence; the current time is only a
			// fallback. run() always supplies one, so the fallback is used only when a caller
			// passes null.
			jsonObject.put("creat_time", mUserReportBean.getCreateTime() != null ? mUserReportBean.getCreateTime() : currentTime);
			System.out.println(jsonObject.toString());
			return jsonObject.toString();
		}

		@Override
		public void run()
		{
			// Time is formatted on a 24-hour clock, so 3 PM becomes "15:00:00".
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date curDate   =   new Date(System.currentTimeMillis());
			String date = formatter.format(curDate);
			
			// Builds the report from the cached device fields and the current form values; the
			// ninth argument is the literal string "NULL". The rating is truncated to an int, so
			// 4.0 is sent as 4.
			UserReportBean mUserReportBean = new UserReportBean(
					mEditTextPhoneNumber.getText().toString(), 
					mCoolYunID, 
					mAppVersion, 
					getAndroidVersion(), 
					getDeviceWidth(),
					getDeviceHeight(), 
					getPhoneModel(), 
					mIMEI, 
					"NULL", 
					(int)mRatingFeedbackLevel.getRating(), 
					mEditTextSuggest.getText().toString(), 
					date);
			
			boolean sendResult = postURport2Server(mUserReportBean);
			System.out.println(sendResult);
			
			if(sendResult)
			{
				mPostUserReportHandler.sendEmptyMessage(POST_USER_REPORT_SUCCEED);
			}
			else
			{
				// A non-empty but unaccepted reply means the server answered and rejected the
				// report; a null or empty result is shown as a network error instead.
				if(mPostResult != null && !mPostResult.isEmpty())
				{
					mPostUserReportHandler.sendEmptyMessage(POST_USER_REPORT_FAILED);
				}
				else
				{
					mPostUserReportHandler.sendEmptyMessage(POST__FAILED_RESULT_IS_NULL);
				}
			}
		}
	}
	
	private String getIMEINumber(Context context)
	{
		String serviceName = Context.TELEPHONY_SERVICE;
		String IMEI = "unknown";
		try
		{
			TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(serviceName);
			// Falls back to "999999999" when the telephony service returns no device ID, and stays
			// "unknown" if the lookup throws.
			IMEI = (mTelephonyMgr.getDeviceId() == null ? "999999999" : mTelephonyMgr.getDeviceId());
		} 
		catch (Exception e)
		{
		}
		return IMEI;
	}
	
	private String getPhoneModel()
	{
		return android.os.Build.MODEL;
	}
	
	private String getAndroidVersion()
	{
		return android.os.Build.VERSION.RELEASE;
	}
	
	private int getDeviceWidth()
	{
		Display display = getWindowManager().getDefaultDisplay(); 
		// Width of the default display as the window manager reports it; it is logged and sent
		// with the report.
		return display.getWidth();
	}
	
	private int getDeviceHeight()
	{
		Display display = getWindowManager().getDefaultDisplay(); 
		return display.getHeight();
	}
	
	private String getLocalIpAddress()
	{
		try
		{
			// Walks every interface and every address on it, and returns the first address that is
			// not loopback; this can be an IPv4 or IPv6 address, depending on enumeration order.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
			{
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
				{
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress())
					{
						return inetAddress.getHostAddress();
					}
				}
			}
		} 
		catch (SocketException ex)
		{
			LogUtils.e("WifiPreference IpAddress", ex.toString());
		}
		// Returned when no non-loopback address exists or when enumeration throws a
		// SocketException.
		return null;
	}
	
	private String getCoolYunID()
	{
		// The account ID is read from stored user info only while a MainActivity instance exists;
		// otherwise null is sent and becomes "NULL" in the JSON.
		if (MainActivity.getInstance() != null)
		{
			return AppConfig.getUserInfoLocation(this).mUserID;
		}
		return null;
	}
	
	private boolean isOpenNetwork()
	{
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Counts as online only when there is an active network and it reports itself available;
		// with no active network the result is false.
		if (connManager.getActiveNetworkInfo() != null)
		{
			return connManager.getActiveNetworkInfo().isAvailable();
		}

		return false;
	}
}
