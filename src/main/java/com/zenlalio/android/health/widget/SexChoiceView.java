package com.zenlalio.android.health.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zenlalio.android.common.ui.model.User;
import com.zenlalio.android.health.R;

/**
 * The user's sex in the profile: a ChoiceView picking User.SEX_FEMALE or User.SEX_MALE.
 */
public class SexChoiceView extends ChoiceView {

	public SexChoiceView(Context context) {
		this(context, null);
	}

	public SexChoiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMinData(User.SEX_FEMALE);
		setMaxData(User.SEX_MALE);
		setDisplayedValues(new String[] {
				getResources().getString(R.string.text_sex_female),
				getResources().getString(R.string.text_sex_male)
		});
		setText(getResources().getString(R.string.text_sex));
		setPickerDialogTitle(getResources().getString(R.string.text_sex));
	}

	/**
	 * @param sex User.SEX_FEMALE or User.SEX_MALE, below 0 for none
	 */
	public void setSexChoice(int sex) {
		setData(sex);
	}

	public int getSexChoice() {
		return getData();
	}
}
