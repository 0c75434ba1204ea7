/*
 * Declares two methods that each take a View to act as an empty view: a public setter and an
 * internal variant.
 */
package com.zenlalio.android.common.ui.pulltorefresh.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyView(View emptyView);

	public void setEmptyViewInternal(View emptyView);

}
