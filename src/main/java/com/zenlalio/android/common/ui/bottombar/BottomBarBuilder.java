/*
 * Builds and drives a four-slot bottom action bar from a menu, with an optional expand button that
 * opens a popup holding the leftover items. The constructor inflates the bar layout into the
 * container and sizes the slots, setMneu supplies the menu, and updateView must run after the menu
 * changes to rebuild the slots and the popup list. show and hide switch the container's
 * visibility, either at once or through lazily built animator sets that end each other when they
 * overlap. Page-scroll callbacks move the panel with the swipe and hold back any show request
 * until the scroll leaves the middle band.
 */
package com.zenlalio.android.common.ui.bottombar;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.zenlalio.android.common.ui.menu.MenuBuilder;
import com.zenlalio.android.common.ui.menu.MenuItemImpl;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.util.LogUtils;
import com.zenlalio.android.health.widget.SlidingMenu;

import java.util.ArrayList;

public class BottomBarBuilder implements BottomBar {

    private static final String TAG = "BottomBarBuilder";

    /**
     * the animation distance is the bar height divided by this ratio
     */
    private static final float ANIMATOR_HEIGHT_RATIO = 0.618f;

    /**
     * Used only by the show animation; the hide animation uses its own 200 ms.
     */
    private static final long ANIMATOR_DURATION = 450;

    private static final int NUM_BOTTOM_BAR_ITEM = 4;

    private Context mContext;

    private BottomBarContainer mContainer;

    private LinearLayout mButtonPanel;

    private ImageButton mExpandView;

    private MenuBuilder mMenu;

    /**
     * Default slot views looked up in the constructor; a slot's view can be swapped out of the
     * panel for a menu item's custom view and put back later.
     */
    private BottomBarActionView[] mBottomBarItemViews = new BottomBarActionView[NUM_BOTTOM_BAR_ITEM];

    /**
     * After updateView, holds only the visible items that did not get a slot; togglePopupMenu
     * shows this list.
     */
    private ArrayList<MenuItemImpl> mVisibleItems;

    /**
     * Menu item placed in each slot by updateView, or null when the slot is empty.
     */
    private MenuItemImpl[] mMenuItems = new MenuItemImpl[NUM_BOTTOM_BAR_ITEM];

    /**
     * Layout ids of the default slot views, in slot order, so index i here matches index i in
     * mBottomBarItemViews and mMenuItems.
     */
    private int[] mBottomBarItemViewIds = new int[] {
            R.id.bottombar_item1, R.id.bottombar_item2, R.id.bottombar_item3,
            R.id.bottombar_item4
    };

    private BottomBarStyle mBottomBarStyle = BottomBar.BottomBarStyle.BOTTOM_BAR_NORMAL_STYLE;

    private int mBottomBarHeight;

    private PopupMenu.PopupMenuListener popupMenuListener;

    private SlidingMenu mSlidingMenu;

    private int mItemWidth;

    private PopupMenu mPopupMenu;

    private AnimatorSet mShowAnimatorSet = null;

    private AnimatorSet mHideAnimatorSet = null;

    // True while a page scroll is between the thresholds
    private boolean mOnPageScrollAnimation = false;
    // a BottomBar show while mOnPageScrollAnimation is True
    private boolean mPendingShowRequest = false;
    // the scroll offset of last page scroll, [0,1]
    private float mLastPageOffset = 0.0f;

    public BottomBarBuilder(Context context, BottomBarContainer container) {
        mContext = context;
        mContainer = container;

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into the container attaches the layout to it, so the later findViewById calls
        // on the container find the panel, slots and expand button.
        inflater.inflate(R.layout.bottombar_framework, mContainer);

        // monitor the position change
        mContainer.setOnPositionChangedListener(new BottomBarContainer.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(int l, int t, int r, int b) {
                // A popup shown while the container moves would otherwise stay at its old place.
                if (mPopupMenu != null && mPopupMenu.isShowing()) {
                    // update the position of PopupMenu
                    mPopupMenu.updatePosition();
                }
            }
        });

        mButtonPanel = (LinearLayout) mContainer.findViewById(R.id.bottombar_button_panel);

        // Splits the screen width left after the panel padding evenly over the four slots,
        // truncating; for example (1080 - 24 - 24) / 4 = 258 px.
        mItemWidth = (mContext.getResources().getDisplayMetrics().widthPixels
                - mContext.getResources().getDimensionPixelSize(
                        R.dimen.bottombar_button_layout_padding_left)
                - mContext.getResources().getDimensionPixelSize(
                        R.dimen.bottombar_button_layout_padding_right))
                / NUM_BOTTOM_BAR_ITEM;
        for (int i = 0; i < NUM_BOTTOM_BAR_ITEM; i++) {
            mBottomBarItemViews[i] = (BottomBarActionView) mContainer
                    .findViewById(mBottomBarItemViewIds[i]);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mBottomBarItemViews[i]
                    .getLayoutParams();
            lp.width = mItemWidth;
            mBottomBarItemViews[i].setLayoutParams(lp);
        }

        mExpandView = (ImageButton) mContainer.findViewById(R.id.bottombar_expand_view);
        mBottomBarHeight = mContext.getResources().getDimensionPixelSize(R.dimen.bottombar_height);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setBottomBarStyle(BottomBarStyle style) {
        mBottomBarStyle = style;
    }

    /**
     * Empties the previous menu before replacing it, including when the same builder is passed in
     * again; must run before updateView, show or inflateMenu, which all read mMenu.
     */
    public void setMneu(MenuBuilder menuBuilder, PopupMenu.PopupMenuListener popupMenuListener) {
        // clear
        if (mMenu != null) {
            mMenu.clearAll();
        }
        mMenu = menuBuilder;
        this.popupMenuListener = popupMenuListener;

    }

    /**
     * Rebuilds the slots and the popup list from the menu's current visible items; call it after
     * any change to the menu, since nothing here refreshes the bar on its own.
     */
    public void updateView() {
        for (int i = 0; i < NUM_BOTTOM_BAR_ITEM; i++) {
            mMenuItems[i] = null;
        }
        // get visible items
        mVisibleItems = new ArrayList<MenuItemImpl>(MenuUtils.getMenuVisibleItems(mMenu));

        int totalNum = mVisibleItems.size();

        // With nothing visible the bar is hidden at once and the slots keep whatever they showed
        // before.
        if (totalNum == 0) {
            LogUtils.d(TAG, "BottomBar hide because no menu");
            hide(false);
            return;
        }

        show(false);
        // Moves items that require an action button into slots in menu order, removing each from
        // mVisibleItems; i and totalNum step back so the item that shifts into index i is checked
        // next. For [A(action), B, C(action)], A takes slot 0, C takes slot 1, and [B] is left for
        // the popup. The loop stops once the fourth slot is filled.
        for (int i = 0, count = 0; i < totalNum; i++) {
            if (mVisibleItems.get(i).requiresActionButton() && mMenuItems[count] == null) {
                // put into action items
                mMenuItems[count] = mVisibleItems.get(i);
                mVisibleItems.remove(i);
                if (count++ >= NUM_BOTTOM_BAR_ITEM - 1) {
                    break;
                }
                totalNum--;
                i--;
            }
        }

        for (int i = 0; i < NUM_BOTTOM_BAR_ITEM; i++) {
            if (mMenuItems[i] != null) {
                // Slot i sits at child index i + 1 of the panel, so child 0 is never replaced.
                View cv = mMenuItems[i].getActionView();

                // if the menu has custom view
                if (cv != null && !isBottomBarItemView(cv)) {
                    // remove default bottom bar item view
                    mButtonPanel.removeViewAt(i + 1);
                    // A custom view takes the default view's place and gets the same fixed slot
                    // width.
                    mButtonPanel.addView(cv, i + 1);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cv.getLayoutParams();
                    lp.width = mItemWidth;
                    cv.setLayoutParams(lp);
                } else {
                    // Puts the default view back if an earlier update had replaced it with a
                    // custom view.
                    if (mBottomBarItemViews[i].getParent() != mButtonPanel) {
                        mButtonPanel.removeViewAt(i + 1);
                        mButtonPanel.addView(mBottomBarItemViews[i], i + 1);
                    }
                    mBottomBarItemViews[i].setIcon(mMenuItems[i].getIcon());
                    mBottomBarItemViews[i].setTitle(mMenuItems[i].getTitle());
                    mBottomBarItemViews[i]
                            .setOnClickListener(new BottomBarItemClickListener(mMenuItems[i]));
                    mBottomBarItemViews[i].setEnabled(mMenuItems[i].isEnabled());
                    mBottomBarItemViews[i].setVisibility(View.VISIBLE);
                    // Setting the default view as the item's action view lets isBottomBarItemView
                    // recognise it on the next update, so the default path is taken again.
                    mMenuItems[i].setActionView(mBottomBarItemViews[i]);
                }
            } else {
                // Unused slots get their default view back and are hidden with GONE, so they take
                // no space in the panel.
                if (mBottomBarItemViews[i].getParent() != mButtonPanel) {
                    mButtonPanel.removeViewAt(i + 1);
                    mButtonPanel.addView(mBottomBarItemViews[i], i + 1);
                }
                mBottomBarItemViews[i].setVisibility(View.GONE);
            }
        }

        switch (mBottomBarStyle) {
            case BOTTOM_BAR_NORMAL_STYLE:
                ((View) mExpandView.getParent()).setVisibility(View.GONE);
                break;
            case BOTTOM_BAR_SLIDE_STYLE:
                // The popup is created once and reused on later updates.
                if (mPopupMenu == null) {
                    mPopupMenu = createPopupMenu();
                }

                ((View) mExpandView.getParent()).setVisibility(View.VISIBLE);
                mExpandView.setImageResource(R.drawable.bottombar_expand_menu_selector);
                mExpandView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        togglePopupMenu();
                    }
                });
                break;
            default:
                throw new IllegalArgumentException("[YULONG] unknown type");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getHeight() {
        return mBottomBarHeight;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Menu getMenu() {
        return mMenu;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void inflateMenu(int menuRes) {
        MenuInflater inflater = new MenuInflater(mContext);
        inflater.inflate(menuRes, mMenu);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void attachSlidingMenu(SlidingMenu slideMenu) {
        // Callers must call setBottomBarStyle with the slide style before attaching a sliding
        // menu, or this throws.
        if (mBottomBarStyle != BottomBarStyle.BOTTOM_BAR_SLIDE_STYLE) {
            throw new IllegalStateException("[YULONG] set BOTTOM_BAR_SLIDE_STYLE first");
        }

        mSlidingMenu = slideMenu;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void hide() {
        // immediately
        hide(false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void show() {
        show(false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void show(boolean animation) {
        // Returns early when the menu is empty, when the bar is already visible, or during the
        // middle of a page scroll, where the request is remembered and carried out by
        // animateOnPageScroll.
        LogUtils.d(TAG, "BottomBar show: animation=" + animation);

        // return if no menu
        if (mMenu.size() <= 0) {
            LogUtils.d(TAG, "BottomBar show return because no menu");
            return;
        }

        // hide is running
        if (mHideAnimatorSet != null && mHideAnimatorSet.isRunning()) {
            // Ending a running hide jumps to its end listener, which sets GONE and resets
            // translation and alpha, so the visibility check below sees the finished state.
            mHideAnimatorSet.end();
        }

        // already has visibility
        if (mContainer.getVisibility() == View.VISIBLE) {
            LogUtils.d(TAG, "BottomBar show return because mContainer visible");
            return;
        }

        // on page scroll animation
        if (mOnPageScrollAnimation) {
            // not show now, try again when finish
            mPendingShowRequest = true;
            LogUtils.d(TAG, "BottomBar show return because mOnPageScrollAnimation");
            return;
        }

        if (animation) {
            // Built once on first use; the panel starts height / 0.618 below its place, for
            // example 96 / 0.618 ≈ 155 px, and slides up while the container fades in.
            if (mShowAnimatorSet == null) {
                mShowAnimatorSet = new AnimatorSet();
                float startPosition = mBottomBarHeight / ANIMATOR_HEIGHT_RATIO;
                final long duration = ANIMATOR_DURATION;

                ObjectAnimator buttonAnimator = ObjectAnimator.ofFloat(mButtonPanel,
                        "translationY", startPosition, 0);
                buttonAnimator.setDuration(duration);

                ObjectAnimator containerAnimator = ObjectAnimator.ofFloat(mContainer,
                        "alpha", 0f, 1f);
                containerAnimator.setDuration(duration);

                mShowAnimatorSet.play(buttonAnimator).with(containerAnimator);

                mShowAnimatorSet.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animator) {
                        // Making the container visible at the start lets the slide and fade be
                        // seen; setting it again at the end covers the case where the set is ended
                        // before it starts.
                        mContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        mContainer.setVisibility(View.VISIBLE);
                    }

                });
            }

            // A second animated show during a running one does not restart it.
            if (mShowAnimatorSet.isRunning()) {
                LogUtils.d(TAG, "BottomBar show return because Animation running");
            } else {
                mShowAnimatorSet.start();
            }
        } else {
            mContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void hide(boolean animation) {
        // Ends a running show, drops any show waiting on a page scroll, and does nothing more if
        // the container is already GONE.
        LogUtils.d(TAG, "BottomBar hide: animation=" + animation);

        if (mShowAnimatorSet != null && mShowAnimatorSet.isRunning()) {
            mShowAnimatorSet.end();
        }

        mPendingShowRequest = false;

        if (mContainer.getVisibility() == View.GONE) {
            return;
        }

        if (animation) {
            if (mHideAnimatorSet == null) {
                mHideAnimatorSet = new AnimatorSet();
                float endPosition = mBottomBarHeight / ANIMATOR_HEIGHT_RATIO;
                final long duration = 200;

                ObjectAnimator buttonAnimator = ObjectAnimator.ofFloat(mButtonPanel,
                        "translationY", 0, endPosition);
                buttonAnimator.setDuration(duration);

                ObjectAnimator containerAnimator = ObjectAnimator.ofFloat(mContainer,
                        "alpha", 1f, 0f);
                containerAnimator.setDuration(duration);

                mHideAnimatorSet.play(buttonAnimator).with(containerAnimator);

                mHideAnimatorSet.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Resetting translation and alpha after hiding means a later show without
                        // animation brings the bar back in place and fully opaque.
                        mContainer.setVisibility(View.GONE);
                        mButtonPanel.setTranslationY(0);
                        mContainer.setAlpha(1f);
                    }

                });
            }

            if (mHideAnimatorSet.isRunning()) {
                // just waiting
                return;
            }

            mHideAnimatorSet.start();
        } else {
            mContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Show or hide the PopupMenu
     */
    public void togglePopupMenu() {
        if (mPopupMenu == null || mExpandView == null) {
            return;
        }

        // The expand button is set as the popup's anchor on every toggle; only items left over
        // from updateView are shown, and nothing opens when there are none.
        mPopupMenu.setView(mExpandView);
        if (mPopupMenu.isShowing()) {
            mPopupMenu.closeMenu();
        } else {
            if (mVisibleItems != null && mVisibleItems.size() > 0) {
                mPopupMenu.show(mVisibleItems);
            }
        }
    }

    /**
     * close PopupMenu immediately
     */
    public void closePopupMenu() {
        if (mPopupMenu != null && mPopupMenu.isShowing()) {
            // Used instead of the closeMenu call in togglePopupMenu; does nothing if no popup is
            // open.
            mPopupMenu.directDismiss();
        }
    }

    private PopupMenu createPopupMenu() {
        PopupMenu popWndMenu = new PopupMenu(mContext);
        popWndMenu.setAutoPopup(false);
        popWndMenu.setArrowOrientation(MenuHelper.ArrowOrientation.Left_Down);
        popWndMenu.setWindowsMenu(true);
        // Reads popupMenuListener at selection time, so a listener passed to setMneu after the
        // popup exists is still the one called.
        popWndMenu.setPopupMenuListener(new PopupMenu.PopupMenuListener() {
            @Override
            public boolean onMenuItemSelected(MenuItem parenItem, MenuItem item) {
                // forward the selection to the listener set in setMneu
                popupMenuListener.onMenuItemSelected(parenItem, item);
                return false;
            }
        });
        popWndMenu.setShowAnim(true);
        return popWndMenu;
    }

    private boolean isBottomBarItemView(View v) {
        for (BottomBarActionView view : mBottomBarItemViews) {
            if (view == v) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each updateView attaches a new listener holding that slot's current item, and a click calls
     * invoke on that item.
     */
    class BottomBarItemClickListener implements View.OnClickListener {

        private MenuItemImpl mItem;

        public BottomBarItemClickListener(MenuItemImpl item) {
            mItem = item;
        }

        @Override
        public void onClick(View v) {
            mItem.invoke();
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void animateOnPageScroll(float offset) {
        animateOnPageScroll(offset, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void animateOnPageScroll(float offset, boolean visibilityChanged) {
        // The scroll counts as past the middle only when it moves toward an edge beyond 0.45 or
        // 0.55; moving back toward the middle, or staying inside that band, keeps a show waiting.
        // A waiting show is then done by setting VISIBLE directly, without animation.
        if ((offset >= mLastPageOffset && offset > 0.55f)
                || (offset <= mLastPageOffset && offset < 0.45f)) {
            // scroll has moved past the threshold
            mOnPageScrollAnimation = false;
            if (mPendingShowRequest) {
                // show pending BottomBar
                mContainer.setVisibility(View.VISIBLE);
                mPendingShowRequest = false;
            }
        } else {
            // scroll is still around the middle
            mOnPageScrollAnimation = true;
        }
        mLastPageOffset = offset;

        // Folds the offset into its distance from the nearest edge, rising from 0 at either end to
        // 0.5 at the middle; 0.25 and 0.75 both give 0.25.
        offset = 0.5f - Math.abs(offset - 0.5f);
        final float endPosition = mBottomBarHeight / ANIMATOR_HEIGHT_RATIO;
        // Translation grows linearly to the full animation distance at the middle; with a 96 px
        // bar, a folded offset of 0.25 gives 155.3 / 0.5 * 0.25 ≈ 77.7 px.
        float fraction = endPosition / 0.5f * offset;

        mButtonPanel.setTranslationY(fraction);
        if (visibilityChanged) {
            // move the menu button together with the panel
            mExpandView.setTranslationY(fraction);
            // When visibility changes between pages, the container fades out toward the middle and
            // moves down by fraction * 0.618, exactly the bar height at the middle; for 0.25 that
            // is alpha 0.5 and about 48 px.
            mContainer.setAlpha(1 - 2 * offset);
            mContainer.setTranslationY(fraction * ANIMATOR_HEIGHT_RATIO);
        } else {
            // reset the position of menu button
            mExpandView.setTranslationY(0f);
            mContainer.setAlpha(1f);
            mContainer.setTranslationY(0f);
        }

    }

}
