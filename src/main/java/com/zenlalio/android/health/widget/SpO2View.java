package com.zenlalio.android.health.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * The live SpO2 (pleth) wave: draws the display buffer of SpO2DataArray, which the
 * Priorcare connection fills, refreshed every setViewRefreshDuration ms after start().
 */
public class SpO2View extends BaseWaveView {

    public SpO2View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        SpO2DataArray.init(w, h);
        SpO2DataArray.initSpo2Array();
    }

    @Override
    public void draw(Canvas canvas) {
        setPaintLines(SpO2DataArray.getSpo2Array());
        super.draw(canvas);
    }
}
