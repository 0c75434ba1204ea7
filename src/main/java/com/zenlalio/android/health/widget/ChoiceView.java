package com.zenlalio.android.health.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zenlalio.android.common.ui.bottombar.AlertDialog;
import com.zenlalio.android.health.R;

/**
 * A number of the user's profile (stature, weight): shows the value with its unit, or a
 * question mark while none is set; a click opens a picker between the min and max data.
 */
public class ChoiceView extends LinearLayout {

	private int mMaxData = 0;
	private int mMinData = 0;
	private int mDefaultData = 0;
	private int mData = -1;
	private String mPickerDialogTitle;
	private String mUnitString = "";
	private String[] mDisplayedValues;

	private ImageView mQuestionView;
	private TextView mDataView;
	private TextView mTextView;

	public ChoiceView(Context context) {
		this(context, null);
	}

	public ChoiceView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setOrientation(VERTICAL);
		setBackgroundResource(R.drawable.user_info_view_background);
		setGravity(Gravity.CENTER);

		mQuestionView = new ImageView(context);
		mQuestionView.setImageResource(R.drawable.birthday_question);
		addView(mQuestionView);

		mDataView = new TextView(context);
		mDataView.setTextSize(30);
		mDataView.setVisibility(GONE);
		addView(mDataView);

		mTextView = new TextView(context);
		mTextView.setTextColor(getResources().getColor(R.color.user_sex_choice_text_color));
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimension(R.dimen.user_sex_choice_text_size));
		mTextView.setPadding(0, 0, 0,
				getResources().getDimensionPixelSize(R.dimen.user_sex_choice_text_bottom_padding));
		addView(mTextView);

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				showPickerDialog();
			}
		});
	}

	public void setMaxData(int max) {
		mMaxData = max;
	}

	public void setMinData(int min) {
		mMinData = min;
	}

	/**
	 * @param data the value the picker opens on while none is set
	 */
	public void setDefaultData(int data) {
		mDefaultData = data;
	}

	public void setPickerDialogTitle(String title) {
		mPickerDialogTitle = title;
	}

	public void setUnitString(String unit) {
		mUnitString = unit;
	}

	/**
	 * @param text the name shown under the value
	 */
	public void setText(String text) {
		mTextView.setText(text);
	}

	/**
	 * @param values the texts the data stand for, from the min data on
	 */
	protected void setDisplayedValues(String[] values) {
		mDisplayedValues = values;
	}

	/**
	 * @param data the value; below 0 for none
	 */
	public void setData(int data) {
		mData = data;
		if (data < 0) {
			mQuestionView.setVisibility(VISIBLE);
			mDataView.setVisibility(GONE);
			return;
		}
		mDataView.setText(mDisplayedValues != null ? mDisplayedValues[data - mMinData] : data + " " + mUnitString);
		mQuestionView.setVisibility(GONE);
		mDataView.setVisibility(VISIBLE);
	}

	/**
	 * @return the value set, -1 while none is
	 */
	public int getData() {
		return mData;
	}

	private void showPickerDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), 3);
		builder.setTitle(mPickerDialogTitle);

		LinearLayout container = new LinearLayout(getContext());
		container.setGravity(Gravity.CENTER);
		container.setOrientation(HORIZONTAL);

		final NumberPicker picker = new NumberPicker(builder.getContext());
		picker.setMinValue(mMinData);
		picker.setMaxValue(mMaxData);
		picker.setDisplayedValues(mDisplayedValues);
		picker.setValue(mData >= 0 ? mData : mDefaultData);
		container.addView(picker);

		TextView unitView = new TextView(getContext());
		unitView.setText(mUnitString);
		container.addView(unitView);
		builder.setView(container);

		builder.setPositiveButton(R.string.text_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setData(picker.getValue());
			}
		});
		builder.setNegativeButton(R.string.text_cancel, null);
		builder.create().show();
	}
}
