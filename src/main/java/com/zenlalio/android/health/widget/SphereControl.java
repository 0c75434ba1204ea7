/*
 * A compound view that inflates four sphere layouts, shows only the one picked by the kilometre
 * value, and animates a count-up to a distance, calorie or minute target. setKilometre picks the
 * sphere through setStatus, then updateView writes the target text and switches visibility and
 * background. Tapping a sphere while idle cycles status from kilometres to calories to minutes and
 * resets the shown unit and the per-tick increment. start posts a runnable every 10 ms that adds
 * step to mCountdownSeconds until isDown clamps it to the target; updateData writes each value and
 * cancel ends the run.
 */
package com.zenlalio.android.health.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlalio.android.health.R;
import com.zenlalio.android.health.util.StringUtils;

public class SphereControl extends LinearLayout {
	/**
	 * Sphere indices; setStatus maps kilometre ranges onto them, and type then decides which
	 * sphere's views are written and shown.
	 */
	public static int SPHERE_CONTROL_ONE = 0;
	public static int SPHERE_CONTROL_TWO = 1;
	public static int SPHERE_CONTROL_THREE = 2;
	public static int SPHERE_CONTROL_FOUR = 3;

	/**
	 * Which quantity the visible sphere shows; the tap handlers cycle 0, 1, 2 and back to 0.
	 */
	public static int SPHERE_SATUS_KILOMETRE = 0;
	public static int SPHERE_SATUS_CALORIES = 1;
	public static int SPHERE_SATUS_TIMES = 2;
	/**
	 * Per-tick increments, one per status, added every 10 ms; a 3 km target passes 3 after about
	 * 16 ticks of 0.2. OTHER is used only for a status outside 0..2, which the tap cycle never
	 * produces.
	 */
	public static float SPHERE_KILOMETRE_STEP = (float) 0.2;
	public static float SPHERE_KILOMETRE_CALORIES = (float) 15.0;
	public static int SPHERE_KILOMETRE_TIMES = 3;
	public static int SPHERE_KILOMETRE_OTHER = 1;

	private Context mContext;
	private RelativeLayout stepLayoutOne;
	private RelativeLayout stepMiddleOne;
	private TextView stepTypeOne;
	private TextView stepDataOne;
	private TextView stepUnitOne;

	private RelativeLayout stepLayoutTwo;
	private RelativeLayout stepMiddleTwo;

	private TextView stepTypeTwo;
	private TextView stepDataTwo;
	private TextView stepUnitTwo;

	private RelativeLayout stepLayoutThree;
	private RelativeLayout stepMiddleThree;

	private TextView stepTypeThree;
	private TextView stepDataThree;
	private TextView stepUnitThree;

	private RelativeLayout stepLayoutFour;
	private RelativeLayout stepMiddleFour;

	private TextView stepTypeFour;
	private TextView stepDataFour;
	private TextView stepUnitFour;



	/**
	 * Chosen from kilometre by setStatus; it selects the sphere's views in setUpUnit, updateData
	 * and updateView.
	 */
	private int type = SPHERE_CONTROL_ONE;
	private float motionTimes = 0;
	private float kilometre = 0;
	private float calories = 0;
	private int status = SPHERE_SATUS_KILOMETRE;
	/**
	 * Read from XML attribute index 0. In setUpType, 0 gives the walk label and any other value
	 * gives the running label. In updateView, 1 gives green backgrounds and any other value gives
	 * orange, so 2 shows running on orange.
	 */
	private int stepType = 0;

	/**
	 * Current animated value in the unit of status, not time; start resets it to 0 and isDown
	 * clamps it to the target.
	 */
	private float mCountdownSeconds = 0;
	/**
	 * Stops start from posting a second tick loop, and blocks status taps while a count-up runs.
	 */
	private boolean mIsStarted = false;
	/**
	 * Bound to the looper of the thread that builds the view, so ticks run there and can update
	 * the TextViews.
	 */
	private Handler timerHandler = new Handler();
	private float  step = 0;

	public SphereControl(Context context) {
		this(context, null);
	}

	public SphereControl(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SphereControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		TypedArray a = mContext.obtainStyledAttributes(attrs,
				R.styleable.SphereControl, defStyle, 0);
		// Index 0 of the SphereControl styleable, defaulting to 0 when the attribute or attrs is
		// absent.
		stepType = a.getInt(0, 0);
		a.recycle();
		init();
	}

	private void init() {
		// Inflates with this view as root, so the findViewById calls below search the inflated
		// children.
		inflate(mContext, R.layout.sphere_control_layout, this);
		stepLayoutOne = (RelativeLayout) findViewById(R.id.step_layout_one_id);
		stepMiddleOne = (RelativeLayout) findViewById(R.id.step_middle_one);
		stepTypeOne = (TextView) findViewById(R.id.step_type_one);
		stepDataOne = (TextView) findViewById(R.id.step_data_one);
		stepUnitOne = (TextView) findViewById(R.id.step_unit_one);

		stepLayoutTwo = (RelativeLayout) findViewById(R.id.step_layout_two_id);
		stepMiddleTwo = (RelativeLayout) findViewById(R.id.step_middle_two);
		stepTypeTwo = (TextView) findViewById(R.id.step_type_two);
		stepDataTwo = (TextView) findViewById(R.id.step_data_two);
		stepUnitTwo = (TextView) findViewById(R.id.step_unit_two);

		stepLayoutThree = (RelativeLayout) findViewById(R.id.step_layout_three_id);
		stepMiddleThree = (RelativeLayout) findViewById(R.id.step_middle_three);
		stepTypeThree = (TextView) findViewById(R.id.step_type_three);
		stepDataThree = (TextView) findViewById(R.id.step_data_three);
		stepUnitThree = (TextView) findViewById(R.id.step_unit_three);

		stepLayoutFour = (RelativeLayout) findViewById(R.id.step_layout_four_id);
		stepMiddleFour = (RelativeLayout) findViewById(R.id.step_middle_four);
		stepTypeFour = (TextView) findViewById(R.id.step_type_four);
		stepDataFour = (TextView) findViewById(R.id.step_data_four);
		stepUnitFour = (TextView) findViewById(R.id.step_unit_four);

		// All four listeners act the same. While idle, a tap advances status and wraps after
		// minutes. setUpUnit then shows the full value and unit of the new quantity, and setUpStep
		// sets its increment.
		stepLayoutOne.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!mIsStarted) {
					status++;
					if (status > SPHERE_SATUS_TIMES) {
						status = SPHERE_SATUS_KILOMETRE;
					}
					setUpUnit();
					setUpStep();
				}
			}
		});

		stepLayoutTwo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!mIsStarted) {
					status++;
					if (status > SPHERE_SATUS_TIMES) {
						status = SPHERE_SATUS_KILOMETRE;
					}
					setUpUnit();
					setUpStep();
				}
			}
		});

		stepLayoutThree.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!mIsStarted) {
					status++;
					if (status > SPHERE_SATUS_TIMES) {
						status = SPHERE_SATUS_KILOMETRE;
					}
					setUpUnit();
					setUpStep();
				}
			}
		});

		stepLayoutFour.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!mIsStarted) {
					status++;
					if (status > SPHERE_SATUS_TIMES) {
						status = SPHERE_SATUS_KILOMETRE;
					}
					setUpUnit();
					setUpStep();
				}
			}
		});

		// Each tick adds step and then checks the target. On reaching it, the tick writes the
		// clamped value and calls cancel, which clears mIsStarted; otherwise it writes the value
		// and reposts itself in 10 ms.
		mCountdownRunnable = new Runnable() {
			public void run() {
				mCountdownSeconds += step;
				if (isDown()) {
					updateData();
					cancel();
				} else {
					updateData();
					timerHandler.postDelayed(mCountdownRunnable, 10);
				}
			}
		};
		
		// setUpUnit runs with status 0 and kilometre 0, so the initial text is the zero distance.
		// Visibility stays as inflated until setKilometre calls updateView.
		setUpType();
		setUpStep();
		setUpUnit();
	}

	/**
	 * Assigned in init and referenced inside its own run to repost itself.
	 */
	private Runnable mCountdownRunnable;

	/**
	 * Sets the walk or running label on every sphere that was found, so the label is correct
	 * whichever sphere becomes visible.
	 */
	private void setUpType() {
		if (stepTypeOne != null) {
			if (stepType == 0) {
				stepTypeOne.setText(mContext.getResources().getString(
						R.string.step_walk));
			} else {
				stepTypeOne.setText(mContext.getResources().getString(
						R.string.step_running));
			}
		}

		if (stepTypeTwo != null) {
			if (stepType == 0) {
				stepTypeTwo.setText(mContext.getResources().getString(
						R.string.step_walk));
			} else {
				stepTypeTwo.setText(mContext.getResources().getString(
						R.string.step_running));
			}
		}

		if (stepTypeThree != null) {
			if (stepType == 0) {
				stepTypeThree.setText(mContext.getResources().getString(
						R.string.step_walk));
			} else {
				stepTypeThree.setText(mContext.getResources().getString(
						R.string.step_running));
			}
		}

		if (stepTypeFour != null) {
			if (stepType == 0) {
				stepTypeFour.setText(mContext.getResources().getString(
						R.string.step_walk));
			} else {
				stepTypeFour.setText(mContext.getResources().getString(
						R.string.step_running));
			}
		}
	}

	/**
	 * Returns true only when a new run begins. The first tick runs no sooner than 10 ms later, so,
	 * when called on the handler's thread, it sees the reset value of 0.
	 */
	public boolean start() {
		if (!mIsStarted) {
			timerHandler.postDelayed(mCountdownRunnable, 10);
			mIsStarted = true;
			mCountdownSeconds = 0;
			return mIsStarted;
		}
		return false;
	}

	/**
	 * Returns true only if a run was active. The displayed text stays at the last value written.
	 */
	public boolean cancel() {
		boolean rtnVal = false;
		if (mIsStarted) {
			timerHandler.removeCallbacks(mCountdownRunnable);
			rtnVal = true;
			mIsStarted = false;
		}
		return rtnVal;
	}

	public int getType() {
		return type;
	}

	/**
	 * Only stores the value; nothing is redrawn until updateView or setUpUnit runs.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public float getcalories() {
		return calories;
	}

	/**
	 * Stores without redrawing; the new value appears on the next setUpUnit (setKilometre or a
	 * tap) or during a count-up. Set it before setKilometre so the first display is current.
	 */
	public void setcalories(float calories) {
		this.calories = calories;
	}

	public float getMotionTimes() {
		return motionTimes;
	}

	public void setMotionTimes(float motionTimes) {
		this.motionTimes = motionTimes;
	}

	public float getKilometre() {
		return kilometre;
	}

	/**
	 * Picks the sphere from the new distance, then rewrites its text, visibility and background.
	 */
	public void setKilometre(float kilometre) {
		this.kilometre = kilometre;
		setStatus();
		updateView();
	}

	/**
	 * Thresholds are checked from high to low: 6.2 gives TWO, exactly 2.5 gives THREE, and 0 or a
	 * negative value gives FOUR.
	 */
	private void setStatus() {
		if (kilometre >= 7) {
			setType(SPHERE_CONTROL_ONE);
		} else if (kilometre >= 5) {
			setType(SPHERE_CONTROL_TWO);
		} else if (kilometre >= 2.5) {
			setType(SPHERE_CONTROL_THREE);
		} else {
			setType(SPHERE_CONTROL_FOUR);
		}
	}
	
	/**
	 * The increment follows status, so a tap during idle changes how fast the next count-up
	 * climbs.
	 */
	private void setUpStep(){
		if(status == SPHERE_SATUS_KILOMETRE){
			step = SPHERE_KILOMETRE_STEP;
		} else if(status == SPHERE_SATUS_CALORIES){
			step = SPHERE_KILOMETRE_CALORIES;
		} else if(status == SPHERE_SATUS_TIMES){
			step = SPHERE_KILOMETRE_TIMES;
		}  else {
			step = SPHERE_KILOMETRE_OTHER;
		}
			
	}

	/**
	 * Writes the full target, not the animated value. Distance goes through StringUtils.getFormat;
	 * calories and minutes are truncated to int, so 123.9 calories shows 123.
	 */
	private void setUpUnit() {
		if (status == SPHERE_SATUS_KILOMETRE) {
			if (type == SPHERE_CONTROL_ONE) {
				if (stepDataOne != null) {
					stepDataOne.setText(StringUtils.getFormat(kilometre));
				}
				if (stepUnitOne != null) {
					stepUnitOne.setText(mContext.getResources().getString(
							R.string.step_km));
				}
			} else if (type == SPHERE_CONTROL_TWO) {
				if (stepDataTwo != null) {
					stepDataTwo.setText(StringUtils.getFormat(kilometre));
				}
				if (stepUnitTwo != null) {
					stepUnitTwo.setText(mContext.getResources().getString(
							R.string.step_km));
				}
			} else if (type == SPHERE_CONTROL_THREE) {
				if (stepDataThree != null) {
					stepDataThree.setText(StringUtils.getFormat(kilometre));
				}
				if (stepUnitThree != null) {
					stepUnitThree.setText(mContext.getResources().getString(
							R.string.step_km));
				}
			} else {
				if (stepDataFour != null) {
					stepDataFour.setText(StringUtils.getFormat(kilometre));
				}
				if (stepUnitFour != null) {
					stepUnitFour.setText(mContext.getResources().getString(
							R.string.step_km));
				}
			}
		} else if (status == SPHERE_SATUS_CALORIES) {
			if (type == SPHERE_CONTROL_ONE) {
				if (stepDataOne != null) {
					stepDataOne.setText(StringUtils.getString((int) calories));
				}
				if (stepUnitOne != null) {
					stepUnitOne.setText(mContext.getResources().getString(
							R.string.step_calorie));
				}
			} else if (type == SPHERE_CONTROL_TWO) {
				if (stepDataTwo != null) {
					stepDataTwo.setText(StringUtils.getString((int) calories));
				}
				if (stepUnitTwo != null) {
					stepUnitTwo.setText(mContext.getResources().getString(
							R.string.step_calorie));
				}
			} else if (type == SPHERE_CONTROL_THREE) {
				if (stepDataThree != null) {
					stepDataThree.setText(StringUtils.getString((int) calories));
				}
				if (stepUnitThree != null) {
					stepUnitThree.setText(mContext.getResources().getString(
							R.string.step_calorie));
				}
			} else {
				if (stepDataFour != null) {
					stepDataFour.setText(StringUtils.getString((int) calories));
				}
				if (stepUnitFour != null) {
					stepUnitFour.setText(mContext.getResources().getString(
							R.string.step_calorie));
				}
			}
		} else {
			if (type == SPHERE_CONTROL_ONE) {
				if (stepDataOne != null) {
					stepDataOne.setText(StringUtils
							.getString((int) motionTimes));
				}
				if (stepUnitOne != null) {
					stepUnitOne.setText(mContext.getResources().getString(
							R.string.time_minute));
				}
			} else if (type == SPHERE_CONTROL_TWO) {
				if (stepDataTwo != null) {
					stepDataTwo.setText(StringUtils
							.getString((int) motionTimes));
				}
				if (stepUnitTwo != null) {
					stepUnitTwo.setText(mContext.getResources().getString(
							R.string.time_minute));
				}
			} else if (type == SPHERE_CONTROL_THREE) {
				if (stepDataThree != null) {
					stepDataThree.setText(StringUtils.getString((int) motionTimes));
				}
				if (stepUnitThree != null) {
					stepUnitThree.setText(mContext.getResources().getString(
							R.string.time_minute));
				}
			} else {
				if (stepDataFour != null) {
					stepDataFour.setText(StringUtils
							.getString((int) motionTimes));
				}
				if (stepUnitFour != null) {
					stepUnitFour.setText(mContext.getResources().getString(
							R.string.time_minute));
				}
			}
		}
	}

	/**
	 * Uses a strict greater-than and then clamps, so the final text equals the target exactly. A
	 * target of 0 ends on the first tick, showing 0. For a status outside 0..2 it never returns
	 * true.
	 */
	private Boolean isDown() {
		if (status == SPHERE_SATUS_KILOMETRE) {
			if (mCountdownSeconds > kilometre) {
				mCountdownSeconds = kilometre;
				return true;
			}
		} else if (status == SPHERE_SATUS_CALORIES) {
			if (mCountdownSeconds > calories) {
				mCountdownSeconds = calories;
				return true;
			}
		} else if (status == SPHERE_SATUS_TIMES) {
			if (mCountdownSeconds > motionTimes) {
				mCountdownSeconds = motionTimes;
				return true;
			}
		}
		return false;
	}

	private void updateData() {
		String temp = null;
		if (status == SPHERE_SATUS_KILOMETRE) {
			// Rounds to two decimals: 1.2345 becomes 123 and then 1.23. For calories and minutes
			// the int cast comes after rounding, so 44.999 becomes 4500, then 45.0, then 45.
			temp = StringUtils.getFormat(Math.round(mCountdownSeconds * 100) / 100.0f);
		} else if (status == SPHERE_SATUS_CALORIES) {
			temp = StringUtils.getString((int) (Math.round(mCountdownSeconds * 100) / 100.0f));
		} else if (status == SPHERE_SATUS_TIMES) {
			temp = StringUtils.getString((int) (Math.round(mCountdownSeconds * 100) / 100.0f));
		}

		// Writes only the number and leaves the unit text from setUpUnit; it relies on init having
		// found the data view of the current type.
		if (type == SPHERE_CONTROL_ONE) {
			stepDataOne.setText(temp);
		} else if (type == SPHERE_CONTROL_TWO) {
			stepDataTwo.setText(temp);
		} else if (type == SPHERE_CONTROL_THREE) {
			stepDataThree.setText(temp);
		} else {
			stepDataFour.setText(temp);
		}
	}

	/**
	 * Refreshes the text first, then shows exactly one sphere layout and hides the other three.
	 */
	private void updateView() {
		setUpUnit();
		if (type == SPHERE_CONTROL_ONE) {
			stepLayoutOne.setVisibility(View.VISIBLE);
			stepLayoutTwo.setVisibility(View.GONE);
			stepLayoutThree.setVisibility(View.GONE);
			stepLayoutFour.setVisibility(View.GONE);
			// A stepType of 1 selects green artwork; every other value, including the default 0,
			// selects orange.
			if (stepType == 1) {
				stepMiddleOne.setBackgroundResource(R.drawable.sphere_green_one);
			} else {
				stepMiddleOne.setBackgroundResource(R.drawable.sphere_orange_one);
			}
		} else if (type == SPHERE_CONTROL_TWO) {
			stepLayoutOne.setVisibility(View.GONE);
			stepLayoutTwo.setVisibility(View.VISIBLE);
			stepLayoutThree.setVisibility(View.GONE);
			stepLayoutFour.setVisibility(View.GONE);
			if (stepType == 1) {
				stepMiddleTwo.setBackgroundResource(R.drawable.sphere_green_two);
			} else {
				stepMiddleTwo.setBackgroundResource(R.drawable.sphere_orange_two);
			}
		} else if (type == SPHERE_CONTROL_THREE) {
			stepLayoutOne.setVisibility(View.GONE);
			stepLayoutTwo.setVisibility(View.GONE);
			stepLayoutThree.setVisibility(View.VISIBLE);
			stepLayoutFour.setVisibility(View.GONE);
			if (stepType == 1) {
				stepMiddleThree.setBackgroundResource(R.drawable.sphere_green_three);
			} else {
				stepMiddleThree.setBackgroundResource(R.drawable.sphere_orange_three);
			}
		} else {
			stepLayoutOne.setVisibility(View.GONE);
			stepLayoutTwo.setVisibility(View.GONE);
			stepLayoutThree.setVisibility(View.GONE);
			stepLayoutFour.setVisibility(View.VISIBLE);
			if (stepType == 1) {
				stepMiddleFour.setBackgroundResource(R.drawable.sphere_green_four);
			} else {
				stepMiddleFour.setBackgroundResource(R.drawable.sphere_orange_four);
			}
		}
	}

}
