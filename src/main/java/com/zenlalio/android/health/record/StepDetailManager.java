/*
 * Keeps one shared step record for a detail view inside a lazily created, process-wide instance.
 */
package com.zenlalio.android.health.record;

import android.content.Context;

public class StepDetailManager {
    private static StepDetailManager mInstance;
    
    private Context mContext;
    
    public StepDetailManager(Context context) {
        this.mContext = context;
    }
    
    /**
     * Only the Context passed on the first call is kept; later calls return that same instance and
     * ignore their argument.
     */
    public static StepDetailManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new StepDetailManager(context);
        }
        return mInstance;
    }
    
    private StepRecord currentDetailItem;
    
    public StepRecord getCurrentDetailItem() {
        return currentDetailItem;
    }

    public void setCurrentDetailItem(StepRecord currentDetailItem) {
        this.currentDetailItem = currentDetailItem;
    }

}
