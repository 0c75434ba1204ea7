/*
 * Declares the setters a pull-to-refresh loading layout exposes for its pull, release and
 * refreshing labels, its last-updated label, its loading drawable and its text typeface.
 */
package com.zenlalio.android.common.ui.pulltorefresh.internal;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Interface that allows controlling of Loading Layouts.
 */
public interface ILoadingLayout {

	public void setLastUpdatedLabel(CharSequence label);

	public void setLoadingDrawable(Drawable drawable);

	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setReleaseLabel(CharSequence releaseLabel);
	
	public void setTextTypeface(Typeface tf);

}
