/*
 * Inflates a bar item layout into this frame and keeps its icon, bracket, clickable action area
 * and title so callers can set each directly. Clicks go to the inner action frame, and enabling or
 * disabling reaches every child and dims the whole item.
 */
package com.zenlalio.android.common.ui.bottombar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlalio.android.health.R;

public class BottomBarActionView extends FrameLayout{

	private ImageView mIconView;
	private ImageView mBracketView;
	private FrameLayout mActionView;
	private TextView mTitleView;
	public BottomBarActionView(Context context) {
		this(context, null);
	}

	public BottomBarActionView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public BottomBarActionView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Both shorter constructors chain here; passing this as root attaches the layout's
		// children before the findViewById lookups below.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_bottombar_actionview, this);
        
        mIconView = (ImageView) findViewById(R.id.widget_bottombar_item_icon);
        mBracketView = (ImageView) findViewById(R.id.widget_bottombar_item_bracket);
        mActionView = (FrameLayout) findViewById(R.id.widget_bottombar_item_action);
        mTitleView = (TextView) findViewById(R.id.widget_bottombar_item_title);
	}
	
	public void setIcon(Drawable drawable){
		mIconView.setImageDrawable(drawable);
	}
	
	public void setBracket(Drawable drawable) {
		// Set as background rather than image, so the drawable stretches to the bracket view's
		// bounds.
		mBracketView.setBackground(drawable);
	}
	
	public void setTitle(CharSequence title) {
		mTitleView.setText(title);
	}
	
	/**
	 * The listener lands on the inner action frame, not this outer view, so only that frame's area
	 * reacts to taps.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		mActionView.setOnClickListener(l);
	}
	
	public View getIconView(){
		return mIconView;
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		mActionView.setEnabled(enabled);
		mIconView.setEnabled(enabled);
		mBracketView.setEnabled(enabled);
		mTitleView.setEnabled(enabled);

		// Alpha on this view covers all children, so a disabled item draws at 30% opacity and
		// returns to full when re-enabled.
		if(enabled) {
			this.setAlpha(1.0f);
		} else {
			this.setAlpha(0.3f);
		}
	}
}
