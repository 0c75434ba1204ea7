/*
 * Indicator contract that receives a ViewFlow, its scroll offsets and, inherited from
 * ViewSwitchListener, its view-switch callbacks.
 */
package com.zenlalio.android.common.ui.viewflow;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {
	void setViewFlow(ViewFlow view);

	void onScrolled(int h, int v, int oldh, int oldv);
}
