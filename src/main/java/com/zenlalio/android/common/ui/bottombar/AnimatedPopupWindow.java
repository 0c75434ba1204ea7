/*
 * A PopupWindow that shows a list menu at given coordinates and, when animation is on, slides and
 * fades it in and out. showMainMenu sets the content and size, builds the show and hide
 * AnimatorSets lazily from the current height and direction, then shows the window and attaches a
 * key listener. dismiss goes through hideMenu, so with animation on the window only really closes
 * when the hide animation ends. directDismiss and superDismiss skip that path. The animators
 * target the view passed to setMainMenuView and toggle its enabled state, so that view has to be
 * set before an animated show.
 */
package com.zenlalio.android.common.ui.bottombar;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zenlalio.android.health.util.LogUtils;

public class AnimatedPopupWindow extends PopupWindow {

    public static final String             TAG                      = "AnimatedPopupWindow";
    private static final String            ANIMATE_TYPE_TRANSY      = "translationY";
    private static final String            ANIMATE_TYPE_ALPHA       = "alpha";

    /**
     * Set to 300 ms in init and copied into both sets only when they are built, so a later change
     * takes effect only after the animations are rebuilt.
     */
    long                                   AnimationDuration        = 0;
    private AnimatorSet                    mShowAnimate;
    private AnimatorSet                    mHideAnimate;

    /**
     * Cache flag for the two AnimatorSets. It is cleared when the direction or the height changes,
     * because both are baked into the animator values.
     */
    private boolean                        isAnimLoaded             = false;
    /**
     * True slides the menu in from above (negative translationY). False slides it in from below.
     */
    private boolean                        mFromTopToBottom         = true;

    /**
     * When false, showing and dismissing are immediate and loadAnimation builds nothing, so the
     * AnimatorSets can stay null.
     */
    private boolean                        mShowAnim                = false;

    private ListView                       mMainMenuView;

    protected Context                      mContext;

    /**
     * Only when true does releasing the MENU key close the window.
     */
    private boolean				           mWindowsMenu             = false;
    private long                           mVolumeKeyUpTime         = 0;

    public void setWindowsMenu(boolean mWindowsMenu) {
        this.mWindowsMenu = mWindowsMenu;
    }

    public boolean isWindowsMenu() {
        return mWindowsMenu;
    }

    public AnimatedPopupWindow(Context context) {
        this(context, null);
    }

    public AnimatedPopupWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimatedPopupWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    public final void setMainMenuView(ListView menuView) {
        mMainMenuView = menuView;
    }

    public final ListView getMainMenuView() {
        return mMainMenuView;
    }

    public final boolean isShowAnim() {
        return mShowAnim;
    }

    public final void setShowAnim(boolean showAnim) {
        mShowAnim = showAnim;

    }

    public final boolean isFromTopToBottom() {
        return mFromTopToBottom;
    }

    public final void setFromTopToBottom(boolean fromTopToBottom) {
        // Clears the cache only on a real change, so setting the same value again does not force a
        // rebuild.
        if (mFromTopToBottom != fromTopToBottom) {
            mFromTopToBottom = fromTopToBottom;
            isAnimLoaded = false;
        }
    }

    private void loadAnimation() {
        if (mShowAnim && !isAnimLoaded) {

            // Old sets are cancelled before being replaced so a half-run animation stops driving
            // the view.
            if (mShowAnimate != null) {
                mShowAnimate.cancel();
                mShowAnimate = null;
            }
            if (mHideAnimate != null) {
                mHideAnimate.cancel();
                mHideAnimate = null;
            }

            mShowAnimate = new AnimatorSet();
            mHideAnimate = new AnimatorSet();

            // Example with a height of 400: show moves translationY from -400 to 0 while alpha
            // goes 0 to 1, and hide moves it from 0 to -400 while alpha goes 1 to 0. getHeight is
            // the popup's configured height, which showMainMenu sets before it gets here.
            if (mFromTopToBottom) {
                ObjectAnimator showAnimY = ObjectAnimator.ofFloat(
                        mMainMenuView, ANIMATE_TYPE_TRANSY, -getHeight(), 0);
                ObjectAnimator showAnimAlpha = ObjectAnimator.ofFloat(
                        mMainMenuView, ANIMATE_TYPE_ALPHA, 0, 1);
                mShowAnimate.play(showAnimY).with(showAnimAlpha);

                ObjectAnimator hideAnimY = ObjectAnimator.ofFloat(
                        mMainMenuView, ANIMATE_TYPE_TRANSY, 0, -getHeight());
                ObjectAnimator hideAnimAlpha = ObjectAnimator.ofFloat(
                        mMainMenuView, ANIMATE_TYPE_ALPHA, 1, 0);
                mHideAnimate.play(hideAnimY).with(hideAnimAlpha);
            } else {
                ObjectAnimator showAnimY = ObjectAnimator.ofFloat(
                        mMainMenuView, ANIMATE_TYPE_TRANSY, getHeight(), 0);
                ObjectAnimator showAnimAlpha = ObjectAnimator.ofFloat(
                        mMainMenuView, ANIMATE_TYPE_ALPHA, 0, 1);
                mShowAnimate.play(showAnimY).with(showAnimAlpha);

                ObjectAnimator hideAnimY = ObjectAnimator.ofFloat(
                        mMainMenuView, ANIMATE_TYPE_TRANSY, 0, getHeight());
                ObjectAnimator hideAnimAlpha = ObjectAnimator.ofFloat(
                        mMainMenuView, ANIMATE_TYPE_ALPHA, 1, 0);
                mHideAnimate.play(hideAnimY).with(hideAnimAlpha);
            }
            
            mShowAnimate.setDuration(AnimationDuration);
            mHideAnimate.setDuration(AnimationDuration);

            // The list is disabled while exiting so items cannot be clicked mid-animation. The
            // real window dismissal happens when the animation ends.
            mHideAnimate.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    mMainMenuView.setEnabled(false);
                    LogUtils.d(TAG, "Hide Animation start!");
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // No dismiss when the Activity is finishing. If the window has already closed,
                    // for example through directDismiss, only a log entry is made.
                    if ((mContext instanceof Activity)
                            && ((Activity) mContext).isFinishing()) {
                        LogUtils.d(TAG,
                                "onAnimationEnd(), Activity was finished, not do dismiss again!");
                    } else if (isShowing()) {
                        // superDismiss rather than dismiss, because dismiss would start the hide
                        // animation again.
                        superDismiss();
                    } else {
                        LogUtils.d(TAG,
                                "Hide Animation End, PopupWindow had dismissed!");
                    }

                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    LogUtils.d(TAG, "Hide Animation Canceled");

                }
            });

            // The list stays disabled while entering and is re-enabled on end or on cancel, so an
            // interrupted show does not leave the menu unclickable.
            mShowAnimate.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    LogUtils.d(TAG, "Show Animation start!");
                    mMainMenuView.setEnabled(false);

                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    LogUtils.d(TAG, "Show Animation End!");
                    mMainMenuView.setEnabled(true);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    LogUtils.d(TAG, "Show Animation Canceled");
                    mMainMenuView.setEnabled(true);
                }
            });

            isAnimLoaded = true;

        }
    }

    private void init() {

        // A fully transparent background, so only the content view is visible.
        setBackgroundDrawable(new ColorDrawable(0)); // 0x0000 or 0x00000000

        setClippingEnabled(false); // default is true
        setOutsideTouchable(false); // default false
        setTouchable(true);
        setFocusable(true);  // Focusable is the important property to 
        							// received key event from the menu button,
        							// default is false

        AnimationDuration = 300; // 300ms
        isAnimLoaded = false;

    }

    /**
     * Show Main Menu with animator
     * 
     * @param parent
     * @param contentView
     * @param xCoordinate
     * @param yCoordinates
     * @param width
     * @param height
     */
    public boolean showMainMenu(View parent, View contentView,
            int xCoordinate, int yCoordinates, int width, int height) {
        boolean result = false;

        // A window already showing is closed at once, without animation, before it is reused.
        if (isShowing()) {
             superDismiss();
        }

        // Cancelling an AnimatorSet also fires onAnimationEnd. Because the window was closed just
        // above, the hide listener finds it not showing and does not close the new show.
        if (mHideAnimate != null) {
            mHideAnimate.cancel();
        }

        // With a null content view nothing is shown and false is returned.
        if (null != contentView) {

            setContentView(contentView);

            // Read before setHeight, so it is the height from the previous show.
            int oldheight = this.getHeight();

            // animations depend on the height, rebuild them when it changes
            if (height != oldheight) {
                 isAnimLoaded = false;
            }

            setWidth(width);
            setHeight(height);

            if (mShowAnim) {
                // The show animation is built after setHeight, so its offsets use the new height.
                animateMainMenu(false);
            }else {
                // No show listener runs on this path, so the content view is enabled directly.
                contentView.setEnabled(true);
            }

            showAtLocation(parent, Gravity.NO_GRAVITY, xCoordinate, yCoordinates);
 
            // The listener goes on the content view after showing. With a null parent no listener
            // is attached.
            setOnKeyListener(parent);
            result = true;
        }

        return result;
    }

    private void setOnKeyListener(View parent) {
    	View v = getContentView();
    	if(parent != null){
    		v.setOnKeyListener(new View.OnKeyListener() {
    			@Override
    			public boolean onKey(View v, int keyCode, KeyEvent event) {
    				boolean handled = false;
    				// Acts only on key release. MENU is consumed even when the window is already
    				// hidden, and other keys fall through unhandled.
    				if(mWindowsMenu && event.getAction() == KeyEvent.ACTION_UP) {
    					switch(keyCode) {
    						case KeyEvent.KEYCODE_MENU:
    							if(isShowing()){
    								// Goes through the overridden dismiss, so the exit animation
    								// plays when it is enabled.
    								dismiss();
    							}
    							handled = true;
    							break;
    						default: break;
    					} 
    				}
    				return handled;
    			}
    		});
    	}
    }

    /**
     * Hide Main Menu with animate
     */
    private void hideMenu() {
        // With animation, the window stays showing until the hide listener closes it.
        if (mShowAnim) {
            animateMainMenu(true);
        } else {
            super.dismiss();
        }
    }

    /**
     * animation main menu
     * 
     * @param bIsExitAnimation
     *            true-exit animation
     */
    private void animateMainMenu(boolean bIsExitAnimation) {
        loadAnimation();

        if (bIsExitAnimation) {
            // isStarted guards against restarting a running animation, for example when dismiss is
            // called twice during the exit.
            if (!mHideAnimate.isStarted())
                mHideAnimate.start();
        } else {
            if (!mShowAnimate.isStarted())
                mShowAnimate.start();
        }
    }

    /**
     * Hides the menu, with the exit animation when animations are enabled.
     */
    @Override
    public void dismiss() {

        // Every dismiss call, the framework's included, goes through the exit animation when
        // animation is enabled.
        hideMenu();
        LogUtils.d(TAG, "to hide menu finished");

    }

    /**
     * Dismisses the PopupWindow immediately and cancels running animations.
     */
    public final void directDismiss() {

        // Closing first means the end callbacks fired by the cancels below find the window not
        // showing and do nothing further.
        super.dismiss();

        if (mShowAnimate != null) {
            mShowAnimate.cancel();
        }

        if (mHideAnimate != null) {
            mHideAnimate.cancel();
        }

        LogUtils.d(TAG, "directDismiss()");
    }

    /**
     * Dismisses without animation.
     */
    private void superDismiss() {
        // Used from the hide listener and from showMainMenu to close the window without
        // re-entering the overridden dismiss.
        super.dismiss();
    }

}
