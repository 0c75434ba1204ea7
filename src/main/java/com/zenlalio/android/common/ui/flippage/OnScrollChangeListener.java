/*
 * Callback fired on finger-up at an edge with DIRECTION_LEFT or DIRECTION_RIGHT.
 */
package com.zenlalio.android.common.ui.flippage;

/*
 * 滚屏进行监听 
 */
public interface OnScrollChangeListener
{
    public void onPageChange(int direct);
}
