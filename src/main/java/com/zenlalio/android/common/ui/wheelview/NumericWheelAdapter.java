/*
 * Supplies wheel items as an arithmetic series whose step equals minValue. Items are formatted as
 * whole or decimal text, and the item count is maxValue divided by that step.
 */
package com.zenlalio.android.common.ui.wheelview;

import android.content.Context;

import com.zenlalio.android.health.R;
import com.zenlalio.android.health.util.StringUtils;

/**
 * Numeric Wheel adapter.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
	
	/** The default min value */
	private static final int DEFAULT_MIN_VALUE = 1;
	
	/** The default max value */
	public static final int DEFAULT_MAX_VALUE = 9;

	// values
	private float minValue;
	private float maxValue;
	
	private int style=0;

	// format
	private String format;
	private int type=0;
	
	public NumericWheelAdapter(Context context, float minValue, float maxValue,
			String format, int style, int type) {
		super( context,R.layout.wheel_view_text,R.id.number,R.id.num_textview,type);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
		this.style = style;
		this.type = type;
	}

	/**
	 * The defaults give integer items 1 through 9 with no format string.
	 */
	public NumericWheelAdapter(Context context) {
		this(context, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE, 0 ,0);
	}

	public NumericWheelAdapter(Context context, float minValue, float maxValue, int style, int type) {
		this(context, minValue, maxValue, null,style, type);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.style = style;
		this.type = type;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < (getItemsCount())) {
			String res = null;
			if(style == 0)
			{
				// The item value is (index + 1) * minValue, truncated to an int; with minValue 5,
				// index 2 gives 15.
				int value = (int) (minValue + index * minValue);
				res = format != null ? String.format(format, value) : Integer.toString(value);
			}else if(style == 2) // float values
			{
				// Style 2 keeps the fraction: with minValue 0.5, index 3 gives 2.0, formatted by
				// StringUtils.get2Format when no format is set.
				float value = minValue + index * minValue;
				res = format != null ? String.format(format, value) : StringUtils.get2Format(value);
			}else if(style == 3) // integer values
			{
				int value = (int) (minValue + index * minValue);
				res = format != null ? String.format(format, value) : Integer.toString(value);
			}else
			{
				int value = (int) (minValue + index * minValue);
				res = format != null ? String.format(format, value) : Integer.toString(value);
			}
			return res;
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		// The count truncates the quotient, so minValue 0.5 and maxValue 3 give 6 items, the last
		// being 3.0; minValue 2 and maxValue 7 give 3 items, ending at 6.
		return (int) (maxValue / minValue);
	}
}
