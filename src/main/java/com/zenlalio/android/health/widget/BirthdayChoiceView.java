/*
 * A birthday picker tile that starts by showing a question image, with a label painted along its
 * bottom edge. Clicking the tile opens a dialog with year, month and day number pickers.
 * Confirming the dialog stores the date, swaps the image for rows of digit images and notifies the
 * registered listener. A date can also be set directly, parsed from a fixed-width string, or
 * restored from saved state. mYear, mMonth and mDay are the shared state; a value of -1 means the
 * field is unset.
 */
package com.zenlalio.android.health.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zenlalio.android.common.ui.bottombar.AlertDialog;
import com.zenlalio.android.common.ui.model.User;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.util.LogUtils;

public class BirthdayChoiceView extends LinearLayout {

	private static final String TAG = "BirthdayChoiceView";

	/**
	 * Called after each confirmed dialog choice; while it is null, confirming only updates the
	 * view.
	 */
	private OnBirthdaySetListener mUserListener;

	/**
	 * The three fields start at -1 and are read as a set date only when all are positive, as in
	 * onRestoreInstanceState and getBirthdayString.
	 */
	private int mYear = -1;
	private int mMonth = -1;
	private int mDay = -1;

	/**
	 * The label is measured once below, and its width, height and mPadding drive the placement in
	 * dispatchDraw.
	 */
	private String mText;
	private Paint mPaint;
	private int mTextWidth = 0;
	private int mTextHeight = 0;
	private int mPadding;
	private AlertDialog mChooseDlg;
	private NumberPicker mPicker1;
	private NumberPicker mPicker2;
	private NumberPicker mPicker3;

	public BirthdayChoiceView(Context context) {
		this(context, null);
	}

	public BirthdayChoiceView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BirthdayChoiceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		setOrientation(VERTICAL);
		setBackgroundResource(R.drawable.user_info_view_background);
		setGravity(Gravity.CENTER);

		// Placeholder shown until the first setBirthDay call, which removes every child, this one
		// included.
		ImageView image = new ImageView(context);
		image.setImageResource(R.drawable.birthday_question);
		image.setClickable(false);
		addView(image);

		mPaint = new Paint();
		mPaint.setTextAlign(Paint.Align.LEFT);
		mPaint.setAntiAlias(true);
		mPaint.setColor(context.getResources().getColor(R.color.user_sex_choice_text_color));
		mPaint.setTextSize(context.getResources().getDimension(R.dimen.user_sex_choice_text_size));

		mText = context.getResources().getString(R.string.text_birthday);

		// getTextBounds gives the tight pixel box of the label at the paint's text size; only its
		// width and height are kept.
		Rect tempRect = new Rect();
		mPaint.getTextBounds(mText, 0, mText.length(), tempRect);

		mTextWidth = tempRect.width();
		mTextHeight = tempRect.height();

		mPadding = context.getResources().getDimensionPixelSize(R.dimen.user_sex_choice_text_bottom_padding);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context, 3);
		
		builder.setTitle(getResources().getString(R.string.birthday_picker_dialog_title));
		
        LinearLayout container = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(lp);
        container.setGravity(Gravity.CENTER);
        container.setOrientation(HORIZONTAL);

        // Pickers use the builder's context so they take the dialog's styling, while the unit
        // labels use the view's context.
        mPicker1 = new NumberPicker(builder.getContext());
        mPicker1.setMinValue(1902);
        mPicker1.setMaxValue(2037);
        mPicker1.setValue(1980);
        container.addView(mPicker1);

        TextView unitView = new TextView(context);
        unitView.setText(getResources().getString(R.string.birthday_picker_dialog_year));
        container.addView(unitView);

        mPicker2 = new NumberPicker(builder.getContext());
        mPicker2.setMinValue(1);
        mPicker2.setMaxValue(12);
        mPicker2.setValue(1);
        container.addView(mPicker2);

        unitView = new TextView(context);
        unitView.setText(getResources().getString(R.string.birthday_picker_dialog_month));
        container.addView(unitView);

        mPicker3 = new NumberPicker(builder.getContext());
        mPicker3.setMinValue(1);
        mPicker3.setValue(1);
        mPicker3.setMaxValue(31);
        container.addView(mPicker3);
        
        unitView = new TextView(context);
        unitView.setText(getResources().getString(R.string.birthday_picker_dialog_day));
        container.addView(unitView);
        
        builder.setView(container);
        
		OnDialogChangevalue dialogchangevalue = new OnDialogChangevalue();
		
		builder.setPositiveButton(R.string.text_confirm, dialogchangevalue);

		builder.setNegativeButton(R.string.text_cancel, new OnDialogCancel());
		// The dialog is built once and reused; each click only reloads the picker values before
		// showing it.
		mChooseDlg = builder.create();
        
		OnDialogShow mDialogShow = new OnDialogShow();
		setOnClickListener(mDialogShow);
	}
	
	@Override
	protected Parcelable onSaveInstanceState() {

		LogUtils.d(TAG, "onSaveInstanceState()");

		Parcelable superState = super.onSaveInstanceState();
		// Only the three date fields are stored; the label and picker settings are rebuilt by the
		// constructor.
		SavedState ss = new SavedState(superState);

		ss.mYearSave 	= mYear;
		ss.mMonthSave 	= mMonth;
		ss.mDaySave 	= mDay;

		return ss;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {

		LogUtils.d(TAG, "onRestoreInstanceState()");

		// The cast requires the state to be the one produced by onSaveInstanceState above.
		SavedState mystate = (SavedState) state;
		super.onRestoreInstanceState(mystate.getSuperState());

		mYear 	= mystate.mYearSave;
		mMonth 	= mystate.mMonthSave;
		mDay 	= mystate.mDaySave;

		// Digit rows are rebuilt only for a complete date, so an unset date keeps the placeholder
		// image.
		if (mYear > 0 && mMonth > 0 && mDay > 0) {
			setBirthDay(mYear, mMonth, mDay);
		}
	}

	/**
	 * Parcel layout is flag, year, month, day; the Parcel constructor and writeToParcel must keep
	 * the same order or fields shift.
	 */
	static class SavedState extends BaseSavedState {
		
		boolean isDialogShowing = false;
		
		int mYearSave;
		int mMonthSave;
		int mDaySave;

		private SavedState(Parcel in) {
			super(in);
			isDialogShowing = in.readInt() != 0;
			mYearSave 		= in.readInt();
			mMonthSave 		= in.readInt();
			mDaySave 		= in.readInt();
		}

		SavedState(Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(isDialogShowing ? 1 : 0);
			out.writeInt(mYearSave);
			out.writeInt(mMonthSave);
			out.writeInt(mDaySave);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}

	/**
	 * Indexed by digit value, so entry n shows the digit n; the small set is used for month and
	 * day.
	 */
	private static final int[] sfSmallDigitImageId = new int[] {
		R.drawable.number_0_small, R.drawable.number_1_small, R.drawable.number_2_small, R.drawable.number_3_small,
		R.drawable.number_4_small, R.drawable.number_5_small, R.drawable.number_6_small, R.drawable.number_7_small,
		R.drawable.number_8_small, R.drawable.number_9_small
	};

	private static final int[] sfLargeDigitImageId = new int[] {
		R.drawable.number_0, R.drawable.number_1, R.drawable.number_2, R.drawable.number_3,
		R.drawable.number_4, R.drawable.number_5, R.drawable.number_6, R.drawable.number_7,
		R.drawable.number_8, R.drawable.number_9
	};

	private LinearLayout mMonthDayLayout;
	private ImageView mMonthTenDigt;
	private ImageView mMonthOneDigt;
	private ImageView mMonthImg;
	private ImageView mDayTenDigt;
	private ImageView mDayOneDigt;
	private ImageView mDayImg;

	private LinearLayout mYearLayout;
	private ImageView mYearThousandDigt;
	private ImageView mYearHundredsDigt;
	private ImageView mYearTenDigt;
	private ImageView mYearOneDigt;

	public void setBirthDay(int year, int month, int day) {

		// The digit rows are created on the first call only; later calls just swap the images.
		if (null == mMonthDayLayout || null == mYearLayout) {
			// This drops the placeholder image; the label survives because dispatchDraw paints it
			// rather than holding it as a child.
			removeAllViews();
			Context context = getContext();
			
			mMonthDayLayout = new LinearLayout(context);
			mMonthDayLayout.setOrientation(HORIZONTAL);
			mMonthDayLayout.setGravity(Gravity.CENTER);
			addView(mMonthDayLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			mMonthTenDigt = new ImageView(context);
			mMonthDayLayout.addView(mMonthTenDigt, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mMonthOneDigt = new ImageView(context);
			mMonthDayLayout.addView(mMonthOneDigt, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mMonthImg = new ImageView(context);
			mMonthImg.setImageResource(R.drawable.number_month_small);
			mMonthDayLayout.addView(mMonthImg, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mDayTenDigt = new ImageView(context);
			mMonthDayLayout.addView(mDayTenDigt, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mDayOneDigt = new ImageView(context);
			mMonthDayLayout.addView(mDayOneDigt, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mDayImg = new ImageView(context);
			mDayImg.setImageResource(R.drawable.number_day_small);
			mMonthDayLayout.addView(mDayImg, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			mYearLayout = new LinearLayout(context);
			mYearLayout.setOrientation(HORIZONTAL);
			mYearLayout.setGravity(Gravity.CENTER);
			addView(mYearLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);		
			
			// The top margin spaces the year row below the month/day row.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mYearLayout.getLayoutParams();
			lp.topMargin = context.getResources().getDimensionPixelSize(R.dimen.user_birthday_choice_text_bottom_padding);
			mYearLayout.setLayoutParams(lp);

			mYearThousandDigt = new ImageView(context);
			mYearLayout.addView(mYearThousandDigt, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mYearHundredsDigt = new ImageView(context);
			mYearLayout.addView(mYearHundredsDigt, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mYearTenDigt = new ImageView(context);
			mYearLayout.addView(mYearTenDigt, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mYearOneDigt = new ImageView(context);
			mYearLayout.addView(mYearOneDigt, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}

		mYear = year;
		mMonth = month;
		mDay = day;

		// Each digit indexes a ten-entry table, so year needs at most four digits and month and
		// day at most two. For 1987-5-23: 1987/1000=1, 1987/100%10=9, 1987/10%10=8, 1987%10=7;
		// month 5 gives 0 and 5, shown as 05; day 23 gives 2 and 3.
		int year_thousand	= mYear / 1000;
		int year_hundred	= mYear / 100 % 10;
		int year_ten		= mYear / 10 % 10;
		int year_one		= mYear % 10;
		int month_ten		= mMonth / 10;
		int month_one		= mMonth % 10;
		int day_ten			= mDay / 10;
		int day_one			= mDay % 10;

		mMonthTenDigt.setImageResource(sfSmallDigitImageId[month_ten]);
		mMonthOneDigt.setImageResource(sfSmallDigitImageId[month_one]);
		mDayTenDigt.setImageResource(sfSmallDigitImageId[day_ten]);
		mDayOneDigt.setImageResource(sfSmallDigitImageId[day_one]);

		mYearThousandDigt.setImageResource(sfLargeDigitImageId[year_thousand]);
		mYearHundredsDigt.setImageResource(sfLargeDigitImageId[year_hundred]);
		mYearTenDigt.setImageResource(sfLargeDigitImageId[year_ten]);
		mYearOneDigt.setImageResource(sfLargeDigitImageId[year_one]);
		
	}

	public void setBirthDay(String birthdayString) {
		// Only strings of exactly ten characters are parsed, taking year, month and day from fixed
		// offsets 0-4, 5-7 and 8-10; the characters at 4 and 7 are never checked. For example,
		// "1987-05-23" yields 1987, 5 and 23.
		if (null != birthdayString && birthdayString.length() == 10) {
			try {
				String yearstr	= birthdayString.substring(0, 4);
				String monthstr	= birthdayString.substring(5, 7);
				String daystr	= birthdayString.substring(8, 10);

				int year	= Integer.valueOf(yearstr);
				int month	= Integer.valueOf(monthstr);
				int day		= Integer.valueOf(daystr);
				setBirthDay(year, month, day);
			} catch (Exception e) {
				LogUtils.e(TAG, e);
			}
		}
	}

	public String getBirthdayString() {
		if(mYear > 0 && mMonth > 0 && mDay > 0){
			// The month is passed zero-based: May is stored as 5 and sent as 4. Returns null while
			// any field is unset.
			return User.transformBirthDay(mYear, mMonth - 1, mDay);
		}

		return null;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn first so the label is painted over them.
		super.dispatchDraw(canvas);

		final int width = getWidth();
		final int height = getHeight();

		// For example, a 300 px wide view with a 100 px wide label starts the text at x = 100.
		int charStartX = (width - mTextWidth) / 2;
		int charStartY = height - mTextHeight - mPadding;

		// Ascent is negative, so subtracting it moves from the desired top edge down to the
		// baseline drawText expects.
		float iYpos = charStartY - mPaint.getFontMetrics().ascent;

		canvas.drawText(mText, charStartX, iYpos, mPaint);
	}
	
	public void setOnDataSetChangeListener(OnBirthdaySetListener listener) {
		mUserListener = listener;
	}
	
	class OnDialogShow implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			int year, month, day;			
			// Any unset field makes the pickers open at 1980-01-01 instead of the stored date.
			if(mYear ==-1 || mMonth ==-1 || mDay ==-1){
				year = 1980;
				month = 1;
				day = 1;
			} else {
				year = mYear;
				month = mMonth;
				day = mDay;				
			}
			mPicker1.setValue(year);
			mPicker2.setValue(month);
			mPicker3.setValue(day);
	
			mChooseDlg.show();
			
		}
		
	}
	
	class OnDialogChangevalue implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface arg0, int whitch) {

        	// The pickers give a 1-based month, and the listener receives it that way, unlike the
        	// zero-based month in getBirthdayString.
        	mYear	= mPicker1.getValue();
            mMonth	= mPicker2.getValue();
            mDay	= mPicker3.getValue();
            setBirthDay(mYear, mMonth, mDay);
            if (null != mUserListener) {
    			mUserListener.onDateSet(BirthdayChoiceView.this, mYear, mMonth, mDay);
    		}
        }		
	}
	
	/**
	 * Does nothing, so cancelling leaves the stored date and digit images unchanged.
	 */
	class OnDialogCancel implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            
        }
		
	}

	/**
	 * Receives the source view and the confirmed year, month from 1 to 12 and day.
	 */
	public interface OnBirthdaySetListener {
		void onDateSet(BirthdayChoiceView userChoiceView, int year, int month, int day);
	}
}
