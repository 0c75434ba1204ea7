/*
 * Compound widget that inflates a layout holding a WheelView and a unit label, then fills the
 * wheel with a numeric range and unit text chosen by the style attribute. The attribute
 * constructor reads type and style before inflating, because initView branches on style as soon as
 * the layout exists. The remaining methods forward a listener or a selected index straight to the
 * inner wheel.
 */
package com.zenlalio.android.common.ui.wheelview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlalio.android.health.R;

public class CustomWheelView extends LinearLayout{

	private View view;
	private WheelView wheelView;
	private TextView unitTextView;
	private Context mContext;
	
	private int type = 0;
	private int style = 0;
	
	public CustomWheelView(Context context) {
		super(context);
		mContext=context;
		initLayoutInflater();
	}
	
	public CustomWheelView(Context context, AttributeSet atr) {
		super(context, atr);
		mContext=context;
		// Attributes are read by index: index 0 gives type and index 1 gives style, both
		// defaulting to 0.
		TypedArray typedArray = mContext.obtainStyledAttributes(atr, R.styleable.WheelView);
		type = typedArray.getInt(0, 0);
		style=typedArray.getInt(1, 0);
		typedArray.recycle();
		// Must run after style and type are set, since initView reads them immediately.
		initLayoutInflater();
	}
	
	/**
	 * Attributes and defStyle are not read here, so type and style stay 0 and the style-0 range is
	 * used.
	 */
	public CustomWheelView(Context context, AttributeSet atr, int defStyle) {
		super(context, atr);
		mContext=context;
		initLayoutInflater();
	}
	
	private void initLayoutInflater() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.custum_wheel_view_layout, this);
        initView();
	}
	
	private void initView()
	{
		wheelView=(WheelView)view.findViewById(R.id.wheelView);
		unitTextView=(TextView)view.findViewById(R.id.unit_textview);
		
		// Styles 0, 2 and 3 each set a cyclic adapter and a unit string; style 1 and any other
		// value set neither.
		if(style==0)
		{
			wheelView.setViewAdapter(new NumericWheelAdapter(mContext, 5, 1000, style, type));
			wheelView.setCyclic(true);
			unitTextView.setText(mContext.getString(R.string.step_calorie));
		}else if(style==1)
		{
		}else if(style==2)
		{
			// Float bounds from 0.25 to 50 give a fractional range, unlike the integer 5 to 1000
			// range of styles 0 and 3.
			wheelView.setViewAdapter(new NumericWheelAdapter(mContext, (float)0.25, (float)50, style, type));
			wheelView.setCyclic(true);
			unitTextView.setText(mContext.getString(R.string.step_mileage_km));
		}else if(style==3)
		{
			wheelView.setViewAdapter(new NumericWheelAdapter(mContext, 5, 1000, style, type));
			wheelView.setCyclic(true);
			unitTextView.setText(mContext.getString(R.string.time_minute));
		}
	}
	
	public void setChangingListener(OnWheelChangedListener changingListener) {
		wheelView.addChangingListener(changingListener);
	}
	
	public void setCurrentItem(int index){
		wheelView.setCurrentItem(index);;
	}
}
