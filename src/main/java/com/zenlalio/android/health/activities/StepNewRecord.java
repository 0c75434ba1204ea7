/*
 * Shows the newly reached step record next to the previous one, both read from the StepManager
 * singleton and formatted with StringUtils.get2Time. The base activity calls onCreateContentView,
 * which inflates the layout and then runs init; every view lookup in init depends on that inflated
 * view. The back key and the action bar up callback both open the step detail screen through
 * UIHelper and then close this one. Lifecycle hooks report to MobclickAgent and UsageManager, and
 * the decoded background bitmap is recycled in onDestroy.
 */
package com.zenlalio.android.health.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zenlalio.android.common.ui.base.BaseActivity;
import com.zenlalio.android.common.ui.menu.ActionBar;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.record.StepManager;
import com.zenlalio.android.health.usage.UsageManager;
import com.zenlalio.android.health.util.StringUtils;
import com.zenlalio.android.health.util.UIHelper;

/**
 * 展示新纪录及原纪录
 */
public class StepNewRecord extends BaseActivity {

	private View view;

	private RelativeLayout bgLayout;
	private TextView newAchie;
	private TextView bestAchie;
	private TextView olddAchie;
	private Button shareBtn;

	private Bitmap bgBitmap;
	private long newRecord = 0;
	private long oldRecord = 0;

	@Override
	public void onCreateContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// init reads its child views from this inflated view, so it must run after the inflate.
		view = inflater.inflate(R.layout.step_new_record, container);
		init();
	}

	private void init() {
		bgLayout = (RelativeLayout) view.findViewById(R.id.new_record_layout);
		newAchie = (TextView) view.findViewById(R.id.new_record_achie);
		bestAchie = (TextView) view.findViewById(R.id.best_record_achie);
		olddAchie = (TextView) view.findViewById(R.id.old_record);
		shareBtn = (Button) view.findViewById(R.id.share_btn);

		// The bitmap is kept in a field so that onDestroy can recycle it when the screen is
		// destroyed.
		bgBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.step_new_record_bg);
		BitmapDrawable bd = new BitmapDrawable(bgBitmap);
		bgLayout.setBackgroundDrawable(bd);

		shareBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// This button only closes the screen and does not open step detail, unlike the
				// back key and up.
				finish();
			}
		});

		// Both values come through the application context, which outlives this activity.
		newRecord = StepManager.getInstance(getApplicationContext())
				.getNewRecord();
		oldRecord = StepManager.getInstance(getApplicationContext())
				.getOldRecord();

		// The records are read once here, so the text does not change while the screen stays open.
		newAchie.setText(StringUtils.get2Time(newRecord));
		olddAchie.setText(StringUtils.get2Time(oldRecord));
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
	protected void onStart() {
		// Usage tracking is marked as started before the superclass runs, and onStop marks it as
		// stopped before super.onStop.
		UsageManager.getInstance(this).setActivityStart(
				StepNewRecord.class.getSimpleName());
		super.onStart();
	}

	@Override
	protected void onStop() {
		UsageManager.getInstance(this).setActivityStop(
				StepNewRecord.class.getSimpleName());
		super.onStop();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Returning true keeps the default back handling from also running; any other key goes
			// to the superclass.
			UIHelper.showStepDetail(this);
			finish();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Recycling frees the background's pixel memory, and the check skips a bitmap that is
		// missing or already recycled.
		if (bgBitmap != null && !bgBitmap.isRecycled()) {
			bgBitmap.recycle();
		}
	}

	@Override
	public void onBindActionBar() {
		super.onBindActionBar();
		setTitle(getString(R.string.text_step_new_record));
		setIcon(null);
		// Up mirrors the back key, so both exits land on the step detail screen.
		setUpCallback(new ActionBar.OnUpCallback() {

			@Override
			public void onClick() {
				UIHelper.showStepDetail(StepNewRecord.this);
				finish();
			}
		});
	}
}
