/*
 * Shows a screen of twelve medals in two groups of six, lit from a stored count and a stored
 * distance read once in init, with each group's "n/6" tally written to a text view. Tapping any
 * medal opens an AchiementDialog with the title and obtained flag the control passes back. The
 * action bar carries one share item that captures the visible window as a bitmap and hands it to
 * ShareAsyncTask. That task shows a progress dialog while it saves the image under a timestamped
 * name and passes the file to ShareUtils, then dismisses the dialog.
 */
package com.zenlalio.android.health.activities;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zenlalio.android.common.ui.base.BaseActivity;
import com.zenlalio.android.common.ui.bottombar.PopupMenu;
import com.zenlalio.android.common.ui.menu.ActionBar;
import com.zenlalio.android.common.ui.menu.MenuBuilder;
import com.zenlalio.android.common.ui.widget.CustomProgressDialog;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.app.AppConfig;
import com.zenlalio.android.health.usage.UsageManager;
import com.zenlalio.android.health.util.ShareUtils;
import com.zenlalio.android.health.widget.AchiementDialog;
import com.zenlalio.android.health.widget.AchieveControl;
import com.zenlalio.android.health.widget.AchieveControl.OnClickCallBack;

public class StepObtainAchieActivity extends BaseActivity {

	/**
	 * Root of the inflated layout; init looks up every medal and text view from it, so it must be
	 * set before init runs.
	 */
	private View mView;
	
	/**
	 * Tally labels set to "n/6" by the update methods; if the stored value is not positive, they
	 * keep whatever text the layout gives them.
	 */
	private TextView distanceCountTxt;
	private TextView numCountTxt;
	
	// SHARE
	private MenuBuilder menu;
	/**
	 * Created lazily by startProgressDialog and set back to null by stopProgressDialog, so each
	 * share gets a fresh dialog.
	 */
	private CustomProgressDialog progressDialog;
	
	// 运动图标
	private AchieveControl startSport;
	/**
	 * Count-based medals (the first six) and distance-based medals (the last six), ordered by
	 * rising threshold.
	 */
	private AchieveControl doubleSport;
	private AchieveControl lucky7Sport;
	private AchieveControl insistSport;
	private AchieveControl habitSport;
	private AchieveControl sixyTimesSport;
	private AchieveControl firstSport;
	private AchieveControl runFiveKiloSport;
	private AchieveControl runTenKiloSport;
	private AchieveControl completeHalfSport;
	private AchieveControl completeFullSport;
	private AchieveControl chFiftyKiloSport;
	
	/**
	 * Both values are loaded from AppConfig in init and are not refreshed afterwards, so the
	 * medals reflect the values at creation time.
	 */
	private float stepDistance = 0.0f;
	private int stepTimes = 0;
	private LinearLayout lyShareProgress;
	
	@Override
	public void onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// init runs right after inflation because it resolves all views from mView.
		mView = inflater.inflate(R.layout.step_obtain_achievement, container);
		init();
	}
	
	/** 初始化控件 */
	private void init() {
		startSport = (AchieveControl) mView.findViewById(R.id.start_sport);
		doubleSport = (AchieveControl) mView.findViewById(R.id.double_sport);
		lucky7Sport = (AchieveControl) mView.findViewById(R.id.lucky_7_sport);
		insistSport = (AchieveControl) mView.findViewById(R.id.insist_sport);
		habitSport = (AchieveControl) mView.findViewById(R.id.habit_sport);
		sixyTimesSport = (AchieveControl) mView.findViewById(R.id.sixy_times_sport);
		
		firstSport = (AchieveControl) mView.findViewById(R.id.first_sport);
		runFiveKiloSport = (AchieveControl) mView.findViewById(R.id.run_five_kilo_sport);
		runTenKiloSport = (AchieveControl) mView.findViewById(R.id.run_ten_kilo_sport);
		completeHalfSport = (AchieveControl) mView.findViewById(R.id.complete_half_sport);
		completeFullSport = (AchieveControl) mView.findViewById(R.id.complete_full_sport);
		chFiftyKiloSport = (AchieveControl) mView.findViewById(R.id.ch_fifty_kilo_sport);
		
		numCountTxt = (TextView) mView.findViewById(R.id.number_medals_id);
		distanceCountTxt =(TextView) mView.findViewById(R.id.distance_medals_id);
		
		// The stored values are read before the update methods run, since those methods decide
		// which medals to light from these fields.
		stepTimes = AppConfig.getStepTimes(this);
		stepDistance = AppConfig.getStepDistance(this);
		// Tap handlers are attached first; the update calls then only mark medals as obtained and
		// set the tallies.
		setCallBack();
		updateTimesModals();
		updateDistanceModals();
	}
	
	/** 运动勋章 事件监听 */
	private void setCallBack() {
		// All twelve controls get the same handler: the control supplies its own title and
		// obtained flag, and a new dialog is built and shown for each tap.
		startSport.setOnClickCallBack(new OnClickCallBack() {
            @Override
            public void onClickCallBack(String title, Boolean obtain) {
                AchiementDialog achiementDialog = new AchiementDialog(
                        StepObtainAchieActivity.this, title, obtain);
                achiementDialog.show();
            }
        });
		doubleSport.setOnClickCallBack(new OnClickCallBack() {
		    @Override
            public void onClickCallBack(String title, Boolean obtain) {
                AchiementDialog achiementDialog = new AchiementDialog(
                        StepObtainAchieActivity.this, title, obtain);
                achiementDialog.show();
            }
        });
		lucky7Sport.setOnClickCallBack(new OnClickCallBack() {
		    @Override
            public void onClickCallBack(String title, Boolean obtain) {
                AchiementDialog achiementDialog = new AchiementDialog(
                        StepObtainAchieActivity.this, title, obtain);
                achiementDialog.show();
            }
        });
		insistSport.setOnClickCallBack(new OnClickCallBack() {
		    @Override
            public void onClickCallBack(String title, Boolean obtain) {
                AchiementDialog achiementDialog = new AchiementDialog(
                        StepObtainAchieActivity.this, title, obtain);
                achiementDialog.show();
            }
        });
		habitSport.setOnClickCallBack(new OnClickCallBack() {
		    @Override
            public void onClickCallBack(String title, Boolean obtain) {
                AchiementDialog achiementDialog = new AchiementDialog(
                        StepObtainAchieActivity.this, title, obtain);
                achiementDialog.show();
            }
        });
		sixyTimesSport.setOnClickCallBack(new OnClickCallBack() {
		    @Override
            public void onClickCallBack(String title, Boolean obtain) {
                AchiementDialog achiementDialog = new AchiementDialog(
                        StepObtainAchieActivity.this, title, obtain);
                achiementDialog.show();
            }
        });
		firstSport.setOnClickCallBack(new OnClickCallBack() {
		    @Override
            public void onClickCallBack(String title, Boolean obtain) {
                AchiementDialog achiementDialog = new AchiementDialog(
                        StepObtainAchieActivity.this, title, obtain);
                achiementDialog.show();
            }
        });
		runFiveKiloSport.setOnClickCallBack(new OnClickCallBack() {
		    @Override
            public void onClickCallBack(String title, Boolean obtain) {
                AchiementDialog achiementDialog = new AchiementDialog(
                        StepObtainAchieActivity.this, title, obtain);
                achiementDialog.show();
            }
        });
		runTenKiloSport.setOnClickCallBack(new OnClickCallBack() {
		    @Override
            public void onClickCallBack(String title, Boolean obtain) {
                AchiementDialog achiementDialog = new AchiementDialog(
                        StepObtainAchieActivity.this, title, obtain);
                achiementDialog.show();
            }
        });
		completeHalfSport.setOnClickCallBack(new OnClickCallBack() {
		    @Override
            public void onClickCallBack(String title, Boolean obtain) {
                AchiementDialog achiementDialog = new AchiementDialog(
                        StepObtainAchieActivity.this, title, obtain);
                achiementDialog.show();
            }
        });
		completeFullSport.setOnClickCallBack(new OnClickCallBack() {
		    @Override
            public void onClickCallBack(String title, Boolean obtain) {
                AchiementDialog achiementDialog = new AchiementDialog(
                        StepObtainAchieActivity.this, title, obtain);
                achiementDialog.show();
            }
        });
		chFiftyKiloSport.setOnClickCallBack(new OnClickCallBack() {
		    @Override
            public void onClickCallBack(String title, Boolean obtain) {
                AchiementDialog achiementDialog = new AchiementDialog(
                        StepObtainAchieActivity.this, title, obtain);
                achiementDialog.show();
            }
        });
	}
	
	/** 运动次数勋章点亮更新 */
	private void updateTimesModals() {
		// Bands by count: 1 lights one medal, 2 to 6 lights two, 7 to 39 three, 40 to 49 four, 50
		// to 59 five, and 60 or more all six. For example, 45 falls through the first three tests
		// and stops at "< 50", giving "4/6". Zero or a negative count changes nothing.
		if (null != numCountTxt && stepTimes > 0) {
			if (stepTimes < 2) {
				// Each branch sets every lower medal again as well as its own, so the tally always
				// matches the number of medals lit here.
				startSport.setObtain(true);
				numCountTxt.setText("1/6");
			} else if(stepTimes < 7) {
				startSport.setObtain(true);
				doubleSport.setObtain(true);
				numCountTxt.setText("2/6");
			} else if(stepTimes < 40) {
				startSport.setObtain(true);
				doubleSport.setObtain(true);
				lucky7Sport.setObtain(true);
				numCountTxt.setText("3/6");
			} else if (stepTimes < 50) {
				startSport.setObtain(true);
				doubleSport.setObtain(true);
				lucky7Sport.setObtain(true);
				insistSport.setObtain(true);
				numCountTxt.setText("4/6");
			} else if(stepTimes < 60){
				startSport.setObtain(true);
				doubleSport.setObtain(true);
				lucky7Sport.setObtain(true);
				insistSport.setObtain(true);
				habitSport.setObtain(true);
				numCountTxt.setText("5/6");
			} else {
				startSport.setObtain(true);
				doubleSport.setObtain(true);
				lucky7Sport.setObtain(true);
				insistSport.setObtain(true);
				habitSport.setObtain(true);
				sixyTimesSport.setObtain(true);
				numCountTxt.setText("6/6");
			}
		}
	}

	/** 运动距离勋章点亮更新 */
	private void updateDistanceModals() {
		// The guard skips zero and negative distances. Bands: above 0 and below 5 gives one medal,
		// 5 to under 10 two, 10 to under 21 three, 21 to under 42 four, 42 to under 50 five, and
		// 50 or more six. For example, 21.0 fails "< 21" and passes "< 42", so four medals light
		// and the label reads "4/6".
		if (null != distanceCountTxt  && !(stepDistance <= 0)) {
			if (stepDistance < 5) {
				firstSport.setObtain(true);
				distanceCountTxt.setText("1/6");
			} else if (stepDistance < 10) {
				firstSport.setObtain(true);
				runFiveKiloSport.setObtain(true);
				distanceCountTxt.setText("2/6");
			} else if (stepDistance < 21) {
				firstSport.setObtain(true);
				runFiveKiloSport.setObtain(true);
				runTenKiloSport.setObtain(true);
				distanceCountTxt.setText("3/6");
			} else if (stepDistance < 42) {
				firstSport.setObtain(true);
				runFiveKiloSport.setObtain(true);
				runTenKiloSport.setObtain(true);
				completeHalfSport.setObtain(true);
				distanceCountTxt.setText("4/6");
			} else if (stepDistance < 50) {
				firstSport.setObtain(true);
				runFiveKiloSport.setObtain(true);
				runTenKiloSport.setObtain(true);
				completeHalfSport.setObtain(true);
				completeFullSport.setObtain(true);
				distanceCountTxt.setText("5/6");
			} else {
				firstSport.setObtain(true);
				runFiveKiloSport.setObtain(true);
				runTenKiloSport.setObtain(true);
				completeHalfSport.setObtain(true);
				completeFullSport.setObtain(true);
				chFiftyKiloSport.setObtain(true);
				distanceCountTxt.setText("6/6");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics library can time how long this screen
		// is in the foreground.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStart() {
		// The start is recorded under the simple class name; onStop records the stop under the
		// same key so the two can be matched.
		UsageManager.getInstance(this).setActivityStart(StepObtainAchieActivity.class.getSimpleName());
		super.onStart();
	}

	@Override
	protected void onStop() {
		UsageManager.getInstance(this).setActivityStop(StepObtainAchieActivity.class.getSimpleName());
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onBindActionBar() {
	    super.onBindActionBar();
		// The title comes from resources, the icon is cleared, and the share menu is attached
		// before the up callback is set.
		setTitle(getString(R.string.achievement));
		setIcon(null);
		setUpBarView();
		// Pressing up in the action bar just closes this activity.
		setUpCallback(new ActionBar.OnUpCallback() {
			public void onClick() {
				finish();
			}
		});
	}
	
	@Override
	public boolean onCreateMenu(Menu menu) {
		// Adds the single entry with group, id and order all 0; the listener in setUpBarView does
		// not check which item was chosen.
		menu.add(0, 0, 0, R.string.text_test_share).setIcon(R.drawable.bottombar_icon_share);
		return true;
	}
	
	private void setUpBarView() {
		// The builder is kept in a field, filled through onCreateMenu, and then handed to setMenu
		// together with the selection listener.
		menu = new MenuBuilder(this); 

		onCreateMenu(menu);
		setMenu(menu, new PopupMenu.PopupMenuListener() {
			@Override
			public boolean onMenuItemSelected(MenuItem menuParente, MenuItem menuSub) {
				// The screenshot is taken on the UI thread when the item is selected, before the
				// task starts, so the background work only handles an already captured bitmap.
				Bitmap bitmap = ShareUtils.getWindowVisibleDisplayFrameBitmap(StepObtainAchieActivity.this);
				new ShareAsyncTask(bitmap).execute(bitmap);
				return true;
			}
		});
	}
	
	private void shareStepDetail(Bitmap bitmap) {
		// The millisecond timestamp gives each share a new file name, such as "achievement_"
		// followed by the current time in ms and ".png".
		String filename = "achievement_"+System.currentTimeMillis()+".png";
		// The path returned by prepareSharedMap is passed straight on, with an empty string as the
		// third argument to shareContents.
		String fullfilepath = ShareUtils.prepareSharedMap(bitmap,filename);
		ShareUtils.shareContents(this, fullfilepath, "");
	}
	
	/**
	 * Inner class so it can call the activity's share and progress-dialog methods; doInBackground
	 * uses the bitmap given to the constructor rather than the params array.
	 */
	class ShareAsyncTask extends AsyncTask<Bitmap, Void, Void>  {

		private Bitmap bitmap;
		
		public ShareAsyncTask(Bitmap bitmap) {
			this.bitmap = bitmap;
			// The progress dialog is shown from the constructor, so it appears on the creating
			// thread as soon as the task object exists, before execute is called.
			startProgressDialog();
		}

		@Override
		protected Void doInBackground(Bitmap... params) {
			// Saving and sharing run off the UI thread; the task itself returns no result.
			shareStepDetail(bitmap);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread, where the dialog is dismissed once sharing has
			// returned.
			stopProgressDialog();
		}
	} 
	
	private void startProgressDialog() {
		// The dialog is created only when the field is null and is then shown either way.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage(getString(R.string.text_share_tips));
        }
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null){
			progressDialog.dismiss();
            // Clearing the field makes the next startProgressDialog build a new dialog instead of
            // reusing one that was dismissed.
            progressDialog = null;
        }
	}
	
}
