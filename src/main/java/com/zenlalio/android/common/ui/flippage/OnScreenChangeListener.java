/*
 * Callback interface that delivers a StatistItem to a listener when the screen changes.
 */
package com.zenlalio.android.common.ui.flippage;

/*
 * 卡路里变化接口
 */
public interface OnScreenChangeListener
{
    public void onScreenChange(StatistItem statis);
}
