package com.zenlalio.android.common.ui.flippage;

public interface IFlipWidgetListener {
    /**
     * Invoked when user starts moving left or right and the flip animation for
     * transition starts
     */
    public void onFlipStarted();

    /**
     * Invoked when a flip animation has completed one full flip. This does not
     * mean that the flip widget has become the active view
     */
    public void onFlipCompleted();

}
