/*
 * Startup screen that shows either a license page or a logo splash, then starts background
 * managers and opens the main screen. onCreate gets the picture and usage managers, then
 * showMainActivity checks the stored license flag. If it is not accepted, the license layout
 * appears: tapping the title closes the activity, and the accept button goes to first-user
 * creation. If it is accepted, afterAcceptAgreement shows a custom or default logo, queues manager
 * startup on the logo view and schedules the main screen two seconds later. onDestroy cancels that
 * pending launch and frees the logo bitmap.
 */
package com.zenlalio.android.health.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlalio.android.health.R;
import com.zenlalio.android.health.app.AppConfig;
import com.zenlalio.android.health.pictures.PictureManager;
import com.zenlalio.android.health.receiver.NetworkStateReceiver;
import com.zenlalio.android.health.record.RecordManager;
import com.zenlalio.android.health.usage.UsageManager;
import com.zenlalio.android.health.user.UserManager;
import com.zenlalio.android.health.util.LogUtils;
import com.zenlalio.android.health.util.UIHelper;

public class LoadingActivity extends Activity {

	private static final String TAG = "LoadingActivity";
	
	/**
	 * Static, so it lasts for the whole process and is shared by every instance; once set, later
	 * instances skip the splash.
	 */
	private static boolean mLoadingPageShowing = false;
	
	private PictureManager mPictureManager = null;
	
	private UserManager mUserManager = null;
	
	private RecordManager mRecordManger = null;
	
	private NetworkStateReceiver mNetworkStateManager = null;
	
	private UsageManager mUsageManager = null;
 
	private ImageView	mLogoImage = null;
	
	/**
	 * True only while the logo splash is the content view; onKeyUp reads it so that BACK is
	 * handled only during the splash.
	 */
	private boolean     mIsLoadingImageShow = false;
		
	private Bitmap mLogoBitmap = null;
	
	private Runnable mInitRunnable;
	
	private Runnable mStartWorkRunnable;
	
    private boolean coolyunLogined;
	
	@Override  
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LogUtils.i(TAG, "CP_Health now is started!");
		
		if (mPictureManager == null) {
			mPictureManager = PictureManager.getInstance(getApplicationContext());
		}
		
		if (mUsageManager == null) {
			mUsageManager = UsageManager.getInstance(getApplicationContext());
		}
				
		showMainActivity();
	}
	
	private void afterAcceptAgreement() {
		// Only the first call in the process shows the splash; later calls open the main screen at
		// once.
		if(!mLoadingPageShowing) {
			mLoadingPageShowing = true;
			mLogoImage = new ImageView(this);
			mLogoImage.setBackgroundDrawable(null);
						
			// Custom loading picture, if one is available
			String file = mPictureManager.getValidPicturePathByFeature("CP_CoolHealth_loading");
			if (file != null) {
				// decodeFile returns null for a file it cannot decode, and then the default logo
				// below is used instead.
				mLogoBitmap = BitmapFactory.decodeFile(file);
				if(mLogoBitmap != null) {
					mLogoImage.setImageBitmap(mLogoBitmap);
					View.OnClickListener listener = mPictureManager.getValidPictureOnClickListenerByFeature("CP_CoolHealth_loading");
					if(listener != null)
						mLogoImage.setOnClickListener(listener);
				}
			}
			
			// Default opening picture
			if(mLogoBitmap == null)
				mLogoImage.setImageResource(R.drawable.logo);
			
			mLogoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			setContentView(mLogoImage);
			mIsLoadingImageShow = true;
			
			// Init manager
			if(mInitRunnable == null) {
				mInitRunnable = new Runnable() {
					@Override
					public void run() {
						if (mNetworkStateManager == null) {
							mNetworkStateManager = NetworkStateReceiver.getInstance(LoadingActivity.this);
						}
						if (mUserManager == null) {
							mUserManager = UserManager.getInstance(getApplicationContext());
						}
						if (mRecordManger == null) {
							mRecordManger = RecordManager.getInstance(getApplicationContext());
						}
						// The picture manager was created in onCreate; the user and record
						// managers are created just above, so they exist before startWork is
						// called.
						mPictureManager.startWork();
						mUserManager.startWork();		
						mRecordManger.startWork();
					}
				};
			}
			// post queues the startup on the main thread to run after the current call returns,
			// instead of running it inside onCreate.
			mLogoImage.post(mInitRunnable);
			
			// Waiting time to launch main activity
			if(mStartWorkRunnable == null) {
				mStartWorkRunnable = new Runnable() {
					@Override
					public void run() {
						UIHelper.showMain(0, LoadingActivity.this);
					}
				};
			}
			// The main screen opens 2000 ms after the splash is shown, unless onDestroy removes
			// this callback first.
			mLogoImage.postDelayed(mStartWorkRunnable, 2000);
		} else {
			UIHelper.showMain(0, LoadingActivity.this);
        }
	}
	
    private void showMainActivity() {
        LogUtils.d(TAG, "showMainActivity()");
        // False means the license has not been accepted yet.
        if (AppConfig.getLicensePreference(this) == false) {
            setContentView(R.layout.license_dialog_layout);
            // Clears the flag so that onKeyUp does nothing while the license page is showing.
            mIsLoadingImageShow = false;
            TextView titleView = (TextView) findViewById(R.id.license_dialog_title);
            Button acceptBtn = (Button) findViewById(R.id.license_accept_btn);

            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    finish();
                }
            });

            acceptBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    UIHelper.showFistCreatUser(LoadingActivity.this);
                }
            });

        } else {
            afterAcceptAgreement();
        }
    }
	
    @Override
	protected void onStart() {
		super.onStart();
		
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    }
	
    @Override
	protected void onPause() {
		super.onPause();
		
	}
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Removing the pending launch stops the main screen from opening after this activity has
		// been destroyed.
		if (mLogoImage != null && mStartWorkRunnable != null) {
			mLogoImage.removeCallbacks(mStartWorkRunnable);
		}
		
		if (mLogoBitmap != null) {
			// The drawable is cleared before recycle so the view never draws a recycled bitmap.
			if (mLogoImage != null) {
			    mLogoImage.setImageDrawable(null);
			}
			mLogoBitmap.recycle();
			mLogoBitmap = null;
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// isTracking plus not canceled means a full press-and-release of BACK, and it is acted on
		// only while the splash is showing.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled() && mIsLoadingImageShow && mStartWorkRunnable != null) {
			getWindow().getDecorView().removeCallbacks(mStartWorkRunnable);
			finish();
			LogUtils.d(TAG, "User click BACK key when loading! finish");
		}
	    return super.onKeyUp(keyCode, event);
	}
}
