/*
 * Callback that receives a calorie value and a height.
 */
package com.zenlalio.android.common.ui.flippage;

public interface OnScreenListener {
    /**
     * calori当前
     * high =  top
     * */
    public void onClickListener(float calori,int height);

}
