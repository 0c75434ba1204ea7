package com.zenlalio.android.health.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * The live ECG wave: draws the display buffer of CardiographDataArray, which the
 * Priorcare connection fills, refreshed every setViewRefreshDuration ms after start().
 */
public class CardiographView extends BaseWaveView {

    public CardiographView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        CardiographDataArray.init(w, h);
        CardiographDataArray.initEcgArray();
    }

    @Override
    public void draw(Canvas canvas) {
        setPaintLines(CardiographDataArray.getEcgArray());
        super.draw(canvas);
    }
}
