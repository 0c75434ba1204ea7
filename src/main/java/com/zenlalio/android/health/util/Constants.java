/*
 * Shared constants: the minimum and step of the daily-goal wheel, the wheel item of the default
 * goal, and the digit drawables, where digit d is at index d.
 */
package com.zenlalio.android.health.util;

import com.zenlalio.android.health.R;

/**
 * WHEEL_DEFAULT_ITEM works out to (1000 - 5) / 5 = 199: item 0 is 5 and each item adds 5, so item
 * 199 is 1000.
 */
public class Constants {

	/** 每日目标滚轮的最小值, 也是步长 (NumericWheelAdapter 5..1000) */
	public static final int WHEEL_MIN = 5;

	/** 默认目标 1000 所在的滚轮项 */
	public static final int WHEEL_DEFAULT_ITEM = (1000 - WHEEL_MIN) / WHEEL_MIN;

	/** 数字 0-9 的图片 */
	public static final int[] numImageIds = {
		R.drawable.step_number_0, R.drawable.step_number_1, R.drawable.step_number_2,
		R.drawable.step_number_3, R.drawable.step_number_4, R.drawable.step_number_5,
		R.drawable.step_number_6, R.drawable.step_number_7, R.drawable.step_number_8,
		R.drawable.step_number_9
	};
}
