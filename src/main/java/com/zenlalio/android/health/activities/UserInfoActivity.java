/*
 * Shows and edits the local user's profile (sex, birthday, stature, weight) and handles signing in
 * and out, either through the Zalrelor SDK or through Baidu Frontia for Sina Weibo and QQ Zone.
 * Login and logout callbacks post numbered messages to MyHandler, which first closes any showing
 * progress dialog and then applies the result. A successful login writes the account into
 * AppConfig, the app context and the BaseUserInfoDbHelper row keyed by Build.MODEL, then pushes
 * registration and profile data through the user manager and opens the main screen. The Zalrelor
 * path has two steps, authorization (2016) and then a user-details request (2017); the third-party
 * path goes authorize, getUserInfo, then 2018. Profile edits are saved when leaving by the up
 * button or the back key, and pushed only when a field differs from the values loaded at start.
 */
package com.zenlalio.android.health.activities;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.FrontiaUser;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaAuthorizationListener;
import com.zalrelor.uac.android.api.Zalrelor;
import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.Request;
import com.zalrelor.uac.android.api.auth.OAuth2;
import com.umeng.analytics.MobclickAgent;
import com.zenlalio.android.common.ui.base.BaseActivity;
import com.zenlalio.android.common.ui.base.TopBaseDialog;
import com.zenlalio.android.common.ui.bottombar.AlertDialog;
import com.zenlalio.android.common.ui.menu.ActionBar;
import com.zenlalio.android.common.ui.model.Regist;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.app.AppConfig;
import com.zenlalio.android.health.app.AppContext;
import com.zenlalio.android.health.component.ComponentFactory;
import com.zenlalio.android.health.zalrelor.BaseUserInfo;
import com.zenlalio.android.health.zalrelor.ZalreLorInfo;
import com.zenlalio.android.health.database.BaseUserInfoDbHelper;
import com.zenlalio.android.health.receiver.NetworkStateReceiver;
import com.zenlalio.android.health.user.UserManager;
import com.zenlalio.android.health.util.BitmapManager;
import com.zenlalio.android.health.util.ImageUtils;
import com.zenlalio.android.health.util.LogUtils;
import com.zenlalio.android.health.util.StringUtils;
import com.zenlalio.android.health.util.UIHelper;
import com.zenlalio.android.health.widget.BirthdayChoiceView;
import com.zenlalio.android.health.widget.ChoiceView;
import com.zenlalio.android.health.widget.SexChoiceView;

import java.util.HashMap;

public class UserInfoActivity extends BaseActivity {

	private static final String TAG = "UserInfoActivity";
	public static final String BUSINESS_ID = "0016";
	private static final int MENU_ID_SAVE = 1000;
	/**
	 * Screen mode read from the "User_Type" intent extra, or -1 if it is absent; it becomes the
	 * Regist status and is passed to UIHelper.showMain after a login.
	 */
	private int mUIType = -1;
	private ImageView zalreLorBtn;
	private ImageView sinaWeiBoBtn;
	private ImageView qqZoneBtn;
	private RelativeLayout loginLayout;
	private RelativeLayout logoutLayout;
	private Button logOutButton;
	private View mView;
	private TopProgressDialog mProgressDialog;
	private AlertDialog mPromptDialog;
	/**
	 * Tags 0 to 3 pick the text of the progress dialog in showProgressDialog(int).
	 */
	private static final int LOGIN_PROGRESS_TAG = 0;
	private static final int LOGOUT_PROGRESS_TAG = 1;
	private static final int LOGINQUICK_PROGRESS_TAG = 2;
	private static final int LOGINFO_PROGRESS_TAG = 3;
	private MyHandler mHandler;
	private SexChoiceView mSexView;
	private BirthdayChoiceView mBirthdayView;
	private ChoiceView mWeightView;
	private ChoiceView mStatureView;
	private UserManager mUserManager;
	/**
	 * Snapshot of the stored base info taken in init; saveUserInfo compares against it to decide
	 * whether anything changed.
	 */
	private BaseUserInfo user;
	/**
	 * Record that login and save fill in and send to the database and the server; saveUserInfo
	 * replaces it with the database row for Build.MODEL.
	 */
	private BaseUserInfo mBaseUser;
	private Regist mRegist;
	private TextView userNameView;
	private TextView userNumView;
	private ImageView headView;
	/**
	 * Login channel: "coolyun", "qq" or "sina_weibo" when set by this class, or the channel stored
	 * in the database when already logged in. showPromptDialog uses it to choose the logout route.
	 */
	private String channelType;
	private ImageView headBgImageView;
	private ZalreLorInfo coolUser;
	private Bitmap headBgBitmap;
	private BitmapManager bitmapManager;
	private AppContext appContext;
	
	// for coolcloudsdk
	private Zalrelor zalrelor = null;
	/**
	 * Set by the Zalrelor auth callback before it posts 2016, so case 2017 can read both values
	 * once the handler runs.
	 */
	private String user_id;
	private String accessToken;

	// Baidu account code
	private String mTempUserId;
	private FrontiaAuthorization mAuthorization;

	@Override
	public void onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		appContext = (AppContext) getApplication();

		mAuthorization = Frontia.getAuthorization();

		// The inflated root view is kept so every child lookup below goes through it.
		mView = inflater.inflate(R.layout.user_infor_layout, container);

		logoutLayout = (RelativeLayout) mView.findViewById(R.id.logout_layout);
		loginLayout = (RelativeLayout) mView.findViewById(R.id.login_layout);
		zalreLorBtn = (ImageView) mView.findViewById(R.id.cool_cloud_user);
		sinaWeiBoBtn = (ImageView) mView.findViewById(R.id.sina_weibo_user);
		qqZoneBtn = (ImageView) mView.findViewById(R.id.qq_user);
		headBgImageView = (ImageView) mView.findViewById(R.id.user_info_bg_imagview);
		headView = (ImageView) mView.findViewById(R.id.user_head_image);
		userNameView = (TextView) mView.findViewById(R.id.user_name);
		userNumView = (TextView) mView.findViewById(R.id.user_number);
		mSexView = (SexChoiceView) mView.findViewById(R.id.user_edit_info_sex);
		mBirthdayView = (BirthdayChoiceView) mView.findViewById(R.id.user_edit_info_birthday);
		mStatureView = (ChoiceView) mView.findViewById(R.id.user_info_stature);
		mWeightView = (ChoiceView) mView.findViewById(R.id.user_info_weight);
		logOutButton = (Button) mView.findViewById(R.id.user_info_logout);
		logOutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPromptDialog();
			}
		});

		zalreLorBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Each login button checks connectivity first and only shows a toast when offline,
				// so no SDK call starts without a network.
				if (!NetworkStateReceiver.getInstance(UserInfoActivity.this).isNetworkAvailable()) {
					makeToast(R.string.network_unconnect_dialog_message);
				} else {
					channelType = "coolyun";
					zalreLorAuth();
				}

			}
		});

		sinaWeiBoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if (!NetworkStateReceiver.getInstance(UserInfoActivity.this).isNetworkAvailable()) {
					makeToast(R.string.network_unconnect_dialog_message);
				} else {
					// sina weibo login
					startSinaWeiboLogin();
				}
			}
		});

		qqZoneBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				LogUtils.d("andy", "qqZoneBtn");
				if (!NetworkStateReceiver.getInstance(UserInfoActivity.this).isNetworkAvailable()) {
					makeToast(R.string.network_unconnect_dialog_message);
				} else {
					// qqzone login
					startQQZoneLogin();
				}
			}
		});
		// Runs after all views are bound, because init fills them and reads the head view's layout
		// size.
		init();
	}

	private void init() {
		headBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_user_info_main_bg);
		headBgImageView.setImageBitmap(headBgBitmap);

		// Stature picker range is 50 to 250 cm and weight is 10 to 150 kg; any stored value is
		// applied after these bounds are set.
		mStatureView.setMaxData(250);
		mStatureView.setMinData(50);
		mStatureView.setPickerDialogTitle(getString(R.string.stature_choose_dialog_title_text));
		mStatureView.setUnitString(getString(R.string.text_cm));
		mStatureView.setText(getString(R.string.text_stature_cm));

		mWeightView.setMaxData(150);
		mWeightView.setMinData(10);
		mWeightView.setPickerDialogTitle(getString(R.string.weight_choose_dialog_title_text));
		mWeightView.setUnitString(getString(R.string.text_kg));
		mWeightView.setText(getString(R.string.text_weight_kg));
		bitmapManager = new BitmapManager(this, ImageUtils.getBitmapFromResources(this, R.drawable.menu_icon_coolhealth));
		coolUser = AppConfig.getUserInfoLocation(this);
		// Sizes downloaded avatars to the head view's layout height and width; the default bitmap
		// is the app icon.
		bitmapManager.setIconSize(headView.getLayoutParams().height, headView.getLayoutParams().width);
		// The handler is created here, on the thread running init, so SDK callbacks from worker
		// threads are handled on that thread.
		mHandler = new MyHandler();
		mUserManager = UserManager.getInstance(this);

		user = AppConfig.getBaseUserInfo(this);
		if (user != null) {
			// Set user base information to view
			mSexView.setSexChoice(user.getSex());
			String dateStr = user.getBirthday();
			mBirthdayView.setBirthDay(StringUtils.getString(dateStr));
			String statureStr = user.getStature();
			// Stature and weight are stored as decimal strings; Integer.parseInt throws
			// NumberFormatException on anything else. A value of 0 or below leaves the picker
			// unset, and setDefaultData then provides a starting point (170 cm, 50 kg).
			int stature = Integer.parseInt(statureStr);
			if (stature > 0) {
				mStatureView.setData(stature);
			}
			mStatureView.setDefaultData(170);
			String weightStr = user.getWeight();
			int weight = Integer.parseInt(weightStr);
			if (weight > 0) {
				mWeightView.setData(weight);
			}
			mWeightView.setDefaultData(50);
		}

		mBaseUser = AppConfig.getBaseUserInfo(this);
		// Get ui type
		mUIType = getIntent().getIntExtra("User_Type", -1);
		// Zalrelor init
		zalrelor = Zalrelor.createInstance(this, "YOUR_ZALRELOR_APP_ID", "YOUR_ZALRELOR_APP_KEY");
		// Create a instance for regist user information
		mRegist = new Regist();
		mRegist.setStatus(mUIType);

		Boolean isLogin = AppConfig.getLoginPreference(this);

		// A logged-in user sees the logout layout together with the stored nickname, ID and
		// avatar. A guest sees the login buttons, placeholder texts and the default avatar.
		if (isLogin) {
			// Get login channel
			channelType = BaseUserInfoDbHelper.getInstance(this).getUserInfo(Build.MODEL).getChannel();
			loginLayout.setVisibility(View.GONE);
			logoutLayout.setVisibility(View.VISIBLE);

			if (coolUser.mUserNickName != null) {
				userNameView.setText(coolUser.mUserNickName);
			}
			if (coolUser.mUserID != null) {
				userNumView.setText(coolUser.mUserID);
			}
			if (coolUser != null) {
				bitmapManager.loadBitmap(coolUser.mUserPhotoUrl, headView);
			}
		} else {
			loginLayout.setVisibility(View.VISIBLE);
			logoutLayout.setVisibility(View.GONE);
			userNameView.setText(R.string.text_temp_account);
			userNumView.setText(R.string.not_logged_in);
			bitmapManager.loadBitmap(null, headView);
		}

	}

	/**
	 * Long toast for a string resource; used for offline and login-failure notices.
	 */
	public void makeToast(int resouceId) {
		Toast.makeText(this, resouceId, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onBindActionBar() {
		super.onBindActionBar();
		setTitle(getString(R.string.user_info_title));
		setIcon(null);
		// Going up saves the profile and then finishes. saveUserInfo may already have called
		// finish itself, which is harmless.
		setUpCallback(new ActionBar.OnUpCallback() {
			@Override
			public void onClick() {
				saveUserInfo();
				finish();
			}
		});

	}

	/**
	 * Reads the four pickers, and on any change persists them locally and sends the updated
	 * database row to the server. Stature or weight of 0 or below count as unset.
	 */
	private void saveUserInfo() {
		int sex = mSexView.getSexChoice();
		String birthday = mBirthdayView.getBirthdayString();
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

		ContentValues info = new ContentValues();
		info.put("sex", sex);
		if (!(birthday == null) && !birthday.isEmpty()) {
			info.put("birthday", birthday);
		}
		if (!(stature == null) && !stature.isEmpty()) {
			info.put("stature", stature);
		}
		if (!(weight == null) && !weight.isEmpty()) {
			info.put("weight", weight);
		}

		// Any unset field (null birthday, or stature or weight of 0 or below) ends the save
		// without storing anything, so a partly filled profile is never persisted.
		if ((birthday == null) || (weight == null) || (stature == null)) {
			return;
		}
		
		// Only update user info when its external data changed.
		if (!(user.getBirthday().equals(birthday)) 
				|| !(user.getStature().equals(stature)) 
				|| !(user.getSex() == sex) 
				|| !(user.getWeight().equals(weight))) {
			AppConfig.setUserBaseInfo(this, weight, birthday, stature, sex);
		} else {
			return;
		}

		// Reloads the row for this device model so fields not edited here, such as channel and
		// IDs, are kept; the current session from AppConfig is attached before the server update.
		mBaseUser = BaseUserInfoDbHelper.getInstance(this).getUserInfo(Build.MODEL);
		mBaseUser.setBirthday(birthday);
		mBaseUser.setWeight(weight);
		mBaseUser.setSex(sex);
		mBaseUser.setStature(stature);
		mBaseUser.setSession(StringUtils.getString(AppConfig.getUserInfoLocation(this).mSession));
		ComponentFactory.getUserManager(this).updateBaseUserToServer(mBaseUser);

		finish();
	}

	/**
	 * The confirm dialog is built once and reused; later calls only refresh its message. OK logs
	 * out through the SDK matching channelType, and Cancel just closes it.
	 */
	public void showPromptDialog() {
		if (mPromptDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, 3);
			builder.setTitle(R.string.dialog_title_prompt);
			builder.setMessage(getNotSyncInfo());
			builder.setPositiveButton(R.string.button_ok_text, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// A null channelType would throw here; any value other than "qq" or
					// "sina_weibo" goes through the Zalrelor logout.
					if (channelType.equalsIgnoreCase("qq")){
						QQZoneLogout();
					}else if (channelType.equalsIgnoreCase("sina_weibo")){
						SinaWeiboLogout();
					} else {
						logout();
					}					
				}
			});
			builder.setNegativeButton(R.string.text_cancel, null);
			mPromptDialog = builder.create();
		} else {
			mPromptDialog.setMessage(getNotSyncInfo());
		}
		mPromptDialog.show();
	}

	/**
	 * Always throws away any earlier progress dialog and creates a new one with the logout text,
	 * unlike the tagged overload, which reuses an existing dialog.
	 */
	private void showProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
		if (mProgressDialog == null) {
			mProgressDialog = new TopProgressDialog(this);
			mProgressDialog.setMessage(getText(R.string.cool_cloud_logout));
			mProgressDialog.setCancelable(false);
		}
		mProgressDialog.show(true, null);
	}

	private String getNotSyncInfo() {
		String info = getResources().getString(R.string.cool_cloud_logout_message2);
		return info;
	}

	/**
	 * Zalrelor logout reports 2013 on error and 2014 on success; a cancel posts nothing, so the
	 * progress dialog stays until another message dismisses it.
	 */
	private void logout() {
		LogUtils.d(TAG, "Login Out!");
		showProgressDialog();
		zalrelor.logout(this, new OAuth2.OnAuthListener() {

			@Override
			public void onError(ErrInfo arg0) {
				mHandler.sendEmptyMessage(2013);
			}

			@Override
			public void onDone(Object arg0) {
				mHandler.sendEmptyMessage(2014);
			}

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * Runs the SDK login on a new thread with scope "all". On success it stores the openId and
	 * access token from the result Bundle and posts 2016; on error it posts 2015.
	 */
	private void zalreLorAuth() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				zalrelor.login(UserInfoActivity.this, "all", new OAuth2.OnAuthListener() {

					@Override
					public void onError(ErrInfo arg0) {
						LogUtils.e(TAG, "zalreLorAuth False! ErrorDescriptor arg0 = " + arg0.getMessage());
						mHandler.sendEmptyMessage(2015);
					}

					@Override
					public void onDone(Object arg0) {
						LogUtils.d(TAG, "zalreLorAuth Success! get openid and access token...");
						Bundle bundle = (Bundle) arg0;
						user_id = bundle.getString("openId");
						accessToken = bundle.getString("accessToken");
						LogUtils.d(TAG, "zalreLorAuth Success! user_id = " + user_id);
						mHandler.sendEmptyMessage(2016);
					}

					@Override
					public void onCancel() {
					}
				});
			}
		}).start();
	}

	/**
	 * Second Zalrelor step, started by message 2016: an async GET of the user details whose Bundle
	 * travels to the handler as msg.obj with what 2017. Errors post 2015, the same code as an auth
	 * failure.
	 */
	private void zalreLorLogin() {
		LogUtils.d(TAG, "zalreLorLogin start...");
		new Thread(new Runnable() {

			@Override
			public void run() {
				zalrelor.requestAsync("GET", "/UserManage/get_user_info", null, new Request.OnResponseListener() {

					@Override
					public void onResponse(Object response) {
						LogUtils.d(TAG, "zalreLorLogin Success! get user details...");
						Bundle bd = (Bundle) response;
						Message msg = new Message();
						msg.what = 2017;
						msg.obj = bd;
						mHandler.sendMessage(msg);
					}

					@Override
					public void onError(ErrInfo arg0) {
						LogUtils.e(TAG, "zalreLorLogin False! ErrorDescriptor arg0 = " + arg0.getMessage());
						mHandler.sendEmptyMessage(2015);
					}
				});
			} 
		}).start();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Reports pause and resume to MobclickAgent so analytics can measure time spent on this
		// screen.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mPromptDialog != null) {
			mPromptDialog.dismiss();
			mPromptDialog = null;
		}
		// Removing all pending messages stops delayed 17 or late login results from touching the
		// activity after destroy. Clearing mProgressDialog also stops a deferred message from
		// running, since the animation callback checks it.
		mHandler.removeCallbacksAndMessages(null);
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		if (headBgBitmap != null) {
			// The header bitmap is decoded in init only for this view, so it is recycled here.
			headBgBitmap.recycle();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// A completed, not cancelled back-key release saves the profile before the default back
		// handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
			saveUserInfo();
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Shows a progress dialog unless one is already showing. The text is chosen from loginTag only
	 * when the dialog is first created, so an existing hidden dialog is shown again with its
	 * earlier text.
	 */
	private void showProgressDialog(int loginTag) {
		if (mProgressDialog == null || !mProgressDialog.isShowing()) {
			if (mProgressDialog == null) {
				mProgressDialog = new TopProgressDialog(this);
				if (loginTag == LOGIN_PROGRESS_TAG) {
					LogUtils.d(TAG, "loginTag == LOGIN_PROGRESS_TAG");
					mProgressDialog.setMessage(getText(R.string.cool_cloud_logining));
				} else if (loginTag == LOGOUT_PROGRESS_TAG) {
					LogUtils.d(TAG, "loginTag == LOGOUT_PROGRESS_TAG");
					mProgressDialog.setMessage(getText(R.string.cool_cloud_logout));
				} else if (loginTag == LOGINQUICK_PROGRESS_TAG) {
					LogUtils.d(TAG, "loginTag == LOGINQUICK_PROGRESS_TAG");
					mProgressDialog.setMessage(R.string.cool_cloud_init_register);
				} else if (loginTag == LOGINFO_PROGRESS_TAG) {
					LogUtils.d(TAG, "loginTag == LOGINFO_PROGRESS_TAG");
					mProgressDialog.setMessage(R.string.cool_cloud_loginfo);
				}
				mProgressDialog.setCancelable(false);
			}
			mProgressDialog.show(true, null);
		}
	}

	/**
	 * Runs every login and logout result on the thread that created it. If a progress dialog is
	 * visible, the message is carried out only after the dismiss animation ends.
	 */
	public class MyHandler extends Handler {

		/**
		 * Holds one copied message waiting for the dismiss animation; it is recycled and cleared
		 * once handled.
		 */
		private Message mSavedMsg;

		@Override
		public void handleMessage(Message msg) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss(true, new TopBaseDialog.OnAnimationFinishListener() {

					@Override
					public void onAnimationFinished() {
						if (mProgressDialog != null && mSavedMsg != null) {
							dealMsg(mSavedMsg);
							mSavedMsg.recycle();
							mSavedMsg = null;
						}
					}
				});
				// A copy is needed because the Looper recycles the original message as soon as
				// handleMessage returns, well before the animation finishes.
				mSavedMsg = Message.obtain(msg);
			} else {
				dealMsg(msg);
			}
			super.handleMessage(msg);
		}

		private void dealMsg(Message msg) {
			// A null device ID falls back to the fixed string "999999999"; the result is stored as
			// the device ID on mBaseUser after a login.
			String meid;
			if (appContext.getTelService().getDeviceId() == null) {
				meid = "999999999";
			} else {
				meid = appContext.getTelService().getDeviceId();
			}

			switch (msg.what) {
			// Posted 500 ms after an auth activity returns, so the login progress appears once the
			// flow comes back to this screen.
			case 17:// show login progress dialog
				showProgressDialog(LOGIN_PROGRESS_TAG);
				break;
			case 2013:// logout failed
				Toast.makeText(UserInfoActivity.this, R.string.cool_cloud_logout_error, Toast.LENGTH_SHORT).show();
				break;
			case 2014:// logout success
				// Case 2014 resets the stored account to a guest entry, refreshes MainActivity
				// from it, clears the login flag and closes this screen. getCoolInfoFromLocation
				// runs outside the try block, so this case needs a live MainActivity instance.
				try {
					if (MainActivity.getInstance() != null && appContext.getTelService() != null) {
						if (appContext.getTelService().getDeviceId() == null) {
							mTempUserId = "999999999";
						} else {
							mTempUserId = appContext.getTelService().getDeviceId();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				AppConfig.setUserInfo(MainActivity.getInstance(), "", "", "", "", "guest", "", "");

				MainActivity.getInstance().getCoolInfoFromLocation(mTempUserId, AppConfig.getUserInfoLocation(UserInfoActivity.this));

				AppConfig.setLoginPreference(UserInfoActivity.this, false);
				UserInfoActivity.this.finish();
				break;
			case 2015:// login failed
				makeToast(R.string.cool_cloud_login_unsuccessful);
				break;
			case 2016:// get accesstoken success, start get details
				zalreLorLogin();
				break;
			case 2017:// login success, got details
				// The Zalrelor login counts as complete here. The stored user ID and session come
				// from the openId and access token kept at auth time, not from the details
				// bundle's "uid".
				AppConfig.setLoginPreference(UserInfoActivity.this, true);
				Bundle bd = (Bundle) msg.obj;
				HashMap<String, String> keysMap = new HashMap<String, String>();

				String username = bd.getString("username");
				String cynickname = bd.getString("nickname");
				String signature = bd.getString("mood");
				String headImageUrl = bd.getString("headIconUrl");

				String cuserid = bd.getString("uid");
				LogUtils.d(TAG, "coolcloud\ufffd\ufffd\u00bd\ufffd\u0279\ufffd username\ufffd\ufffd" + username + "cynickname:" + cynickname + "cuserid:" + user_id + "headImageUrl:"
						+ headImageUrl);

				AppConfig.setUserInfo(UserInfoActivity.this, StringUtils.getString(cynickname),
						StringUtils.getString(cynickname), accessToken, channelType,
						StringUtils.getString(user_id), "", headImageUrl == null ? "" : headImageUrl);

				// The same account values go to both AppConfig storage and the in-memory app
				// context, so both views of the logged-in user agree.
				appContext.setmCoolInfo(StringUtils.getString(cynickname), StringUtils.getString(cynickname),
						accessToken, channelType, StringUtils.getString(user_id), "",
						headImageUrl == null ? "" : headImageUrl);

				// Keys expected by the user manager's cloud and registration calls; values may be
				// null when the bundle lacks a field.
				keysMap.put("name", username);
				keysMap.put("cynickname", cynickname);
				keysMap.put("session", accessToken);
				keysMap.put("serverid", "");
				keysMap.put("userid", user_id);
				keysMap.put("mood", signature);
				keysMap.put("iconurl", headImageUrl);

				ComponentFactory.getUserManager(UserInfoActivity.this).getCoolInfoFromCloud(keysMap,
						AppConfig.getUserInfoLocation(UserInfoActivity.this));
				// 获取到用户信息,开始注册
				ComponentFactory.getUserManager(UserInfoActivity.this).getRegistInfo("coolyun", keysMap,
						mRegist);
				ContentValues in = new ContentValues();
				in.put("user_id", AppConfig.getUserInfoLocation(UserInfoActivity.this).mUserID);
				in.put("username", AppConfig.getUserInfoLocation(UserInfoActivity.this).mUserName);

				// The base record takes its IDs and session back from AppConfig, so it must be
				// filled after setUserInfo above; it is saved to the database before the server
				// calls use it.
				mBaseUser.setDeviceId(meid);
				mBaseUser.setChannel("coolyun");
				mBaseUser.setLonginId(AppConfig.getUserInfoLocation(UserInfoActivity.this).mUserID);
				mBaseUser.setCid(AppConfig.getUserInfoLocation(UserInfoActivity.this).mUserID);
				mBaseUser.setSession(AppConfig.getUserInfoLocation(UserInfoActivity.this).mSession);
				mBaseUser.setStepTarget(AppConfig.getStepAmountOfDay(UserInfoActivity.this));
				BaseUserInfoDbHelper.getInstance(UserInfoActivity.this).updateBaseInfoToDb(mBaseUser);

				ComponentFactory.getUserManager(UserInfoActivity.this).updateRegistToServer(mRegist);
				// The flag is set before updateUserFromServer; the step records and step model are
				// then synced, and the main screen opens with the original mUIType.
				AppConfig.setUserFromServiceFlag(UserInfoActivity.this, true);
				ComponentFactory.getUserManager(UserInfoActivity.this).updateUserFromServer(mBaseUser);
				ComponentFactory.getRecordManager(UserInfoActivity.this).syncStepRecords();
				ComponentFactory.getUserManager(UserInfoActivity.this).syncStepModalFromServer();
				UIHelper.showMain(mUIType, UserInfoActivity.this);
				break;
			case 2018:// third-party login success, got details
				AppConfig.setLoginPreference(UserInfoActivity.this, true);
				// Dropping any other queued 2018 keeps a repeated user-info result from running
				// the login twice.
				removeMessages(2018);
				FrontiaUser.FrontiaUserDetail result = (FrontiaUser.FrontiaUserDetail) msg.obj;
				String headUrl = result.getHeadUrl();
				String name = result.getName();
				String userid = result.getId();
				AppConfig.setUserInfo(UserInfoActivity.this, StringUtils.getString(name), StringUtils.getString(name),
						accessToken, channelType, StringUtils.getString(userid), "", headUrl == null ? "": headUrl);

				appContext.setmCoolInfo(StringUtils.getString(name), StringUtils.getString(name),
						accessToken, channelType, StringUtils.getString(userid), "", headUrl == null ? "": headUrl);

				// The database row gets the third-party channel, user ID and token before the
				// second setUserInfo call below.
				mBaseUser.setDeviceId(meid);
				mBaseUser.setChannel(channelType);
				mBaseUser.setLonginId(StringUtils.getString(userid));
				mBaseUser.setCid(StringUtils.getString(userid));
				mBaseUser.setSession(StringUtils.getString(accessToken));
				mBaseUser.setStepTarget(AppConfig.getStepAmountOfDay(UserInfoActivity.this));
				BaseUserInfoDbHelper.getInstance(UserInfoActivity.this).updateBaseInfoToDb(mBaseUser);

				// Overwrites the account just stored with an empty channel and null-normalized
				// token and head URL; getRegistInfo and getUserById below read this second
				// version.
				AppConfig.setUserInfo(UserInfoActivity.this, StringUtils.getString(name), StringUtils.getString(name),
						StringUtils.getString(accessToken), "", StringUtils.getString(userid), "",
						StringUtils.getString(headUrl));

				ComponentFactory.getUserManager(UserInfoActivity.this).getRegistInfo(channelType,
						AppConfig.getUserInfoLocation(UserInfoActivity.this), mRegist);

				ContentValues info = new ContentValues();
				info.put("user_id", AppConfig.getUserInfoLocation(UserInfoActivity.this).mUserID);
				info.put("username", AppConfig.getUserInfoLocation(UserInfoActivity.this).mUserName);

				ComponentFactory.getUserManager(UserInfoActivity.this).getUserById(
						AppConfig.getUserInfoLocation(UserInfoActivity.this).mUserID);
				ComponentFactory.getUserManager(UserInfoActivity.this).updateRegistToServer(mRegist);
				AppConfig.setUserFromServiceFlag(UserInfoActivity.this, true);
				ComponentFactory.getUserManager(UserInfoActivity.this).updateUserFromServer(mBaseUser);
				ComponentFactory.getRecordManager(UserInfoActivity.this).syncStepRecords();
				ComponentFactory.getUserManager(UserInfoActivity.this).syncStepModalFromServer();
				UIHelper.showMain(mUIType, UserInfoActivity.this);
				break;
			}
		}

	}

	/**
	 * Clears the saved Frontia authorization for Sina Weibo and reports the result through the
	 * same 2014 or 2013 messages as the Zalrelor logout.
	 */
	private void SinaWeiboLogout() {
		boolean result = mAuthorization.clearAuthorizationInfo(FrontiaAuthorization.MediaType.SINAWEIBO.toString());
		if (result) {
			mHandler.sendEmptyMessage(2014);
		} else {
			mHandler.sendEmptyMessage(2013);
		}
	}

	private void QQZoneLogout() {
		boolean result = mAuthorization.clearAuthorizationInfo(FrontiaAuthorization.MediaType.QZONE.toString());
		if (result) {
			mHandler.sendEmptyMessage(2014);
		} else {
			mHandler.sendEmptyMessage(2013);
		}
	}

	private void startSinaWeiboLogin() {
		// SSO is enabled for Sina Weibo before authorize. On success the access token is kept, the
		// login progress is shown and the profile is requested; on failure 2015 is posted; a
		// cancel only logs.
		mAuthorization.enableSSO(FrontiaAuthorization.MediaType.SINAWEIBO.toString(), "YOUR_SINA_WEIBO_APP_KEY");
		mAuthorization.authorize(this, FrontiaAuthorization.MediaType.SINAWEIBO.toString(),
				new FrontiaAuthorizationListener.AuthorizationListener() {

			@Override
			public void onSuccess(FrontiaUser result) {

				LogUtils.d(TAG, "SinaWeiboLogin_onSuccess");
				accessToken = result.getAccessToken();
				showProgressDialog(LOGIN_PROGRESS_TAG);
				startSinaWeiboUserInfo();
			}

			@Override
			public void onFailure(int errorCode, String errorMessage) {
				LogUtils.e(TAG, "SinaWeiboLogin_onFailure, code=" + errorCode + "; msg=" + errorMessage);
				mHandler.sendEmptyMessage(2015);
			}

			@Override
			public void onCancel() {
				LogUtils.d(TAG, "SinaWeiboLogin_onCancel");
			}
		});
	}

	/**
	 * Same flow as the Sina Weibo login but without enabling SSO; on success it moves to the QQ
	 * Zone profile request.
	 */
	private void startQQZoneLogin() {
		mAuthorization.authorize(this, FrontiaAuthorization.MediaType.QZONE.toString(),
				new FrontiaAuthorizationListener.AuthorizationListener() {

			@Override
			public void onSuccess(FrontiaUser result) {

				LogUtils.d(TAG, "startQQZone_onSuccess");
				accessToken = result.getAccessToken();
				showProgressDialog(LOGIN_PROGRESS_TAG);
				startQQZoneUserInfo();
			}

			@Override
			public void onFailure(int errorCode, String errorMessage) {
				LogUtils.d(TAG, "startQQZone_onFailure, code=" + errorCode + "; msg=" + errorMessage);
				mHandler.sendEmptyMessage(2015);
			}

			@Override
			public void onCancel() {
				LogUtils.d(TAG, "startQQZone_onCancel");
			}
		});
	}

	private void startQQZoneUserInfo() {
		userinfo("qq", FrontiaAuthorization.MediaType.QZONE.toString());
	}

	private void startSinaWeiboUserInfo() {
		userinfo("sina_weibo", FrontiaAuthorization.MediaType.SINAWEIBO.toString());
	}

	/**
	 * Sets channelType before the request so the later 2018 case stores the correct channel. The
	 * second parameter shadows the accessToken field and receives the media type string, which is
	 * the value passed to getUserInfo here. Success posts the user detail as 2018 and failure
	 * posts 2015.
	 */
	private void userinfo(String type, String accessToken) {
		channelType = type;
		mAuthorization.getUserInfo(accessToken, new FrontiaAuthorizationListener.UserInfoListener() {
			@Override
			public void onSuccess(FrontiaUser.FrontiaUserDetail result) {
				LogUtils.d(TAG, "getUserInfo_getPlatform:" + result.getName() + "\npic url:" + result.getHeadUrl()
						+ "\n");

				Message msg = new Message();
				msg.what = 2018;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(int errCode, String errMsg) {
				LogUtils.d(TAG, "getUserInfo_onFailure, code = " + errCode + "; msg = " + errMsg);
				mHandler.sendEmptyMessage(2015);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the auth activity's result to Frontia so its pending authorize callback can
		// finish, and schedules message 17 to show the login progress; results without data are
		// ignored.
		if (mAuthorization != null && data != null) {
			mHandler.sendEmptyMessageDelayed(17, 500);
			mAuthorization.onActivityResult(requestCode, resultCode, data);
		}
	}
}
