package com.zenlalio.android.health.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.zenlalio.android.health.widget.adapter.RoleAdapter;

/**
 * Chooses the user of a test: shows the users of a RoleAdapter in a row, the selected one
 * marked; a click selects. Hidden, it shows the selected user only; it can hide itself a
 * while after it was shown.
 */
public class UserChooserView extends LinearLayout {

    private static final int AUTO_HIDE_DELAY = 3000;

    private RoleAdapter mAdapter;
    private boolean mIsChooserShown = false;
    private boolean mAutoHideEnable = false;

    private DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateViews();
        }

        @Override
        public void onInvalidated() {
            updateViews();
        }
    };

    private Runnable mHideChooser = new Runnable() {
        @Override
        public void run() {
            mIsChooserShown = false;
            updateViews();
        }
    };

    public UserChooserView(Context context) {
        this(context, null);
    }

    public UserChooserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * @param adapter the users
     * @param showChooser whether all users are shown at once
     */
    public void setPhotoAdapter(RoleAdapter adapter, boolean showChooser) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mObserver);
        mIsChooserShown = showChooser;
        updateViews();
    }

    public void showUserChooser() {
        mIsChooserShown = true;
        updateViews();
        resetHideUserChooser();
    }

    public void setAutoHideUserChooserEnable(boolean enable) {
        mAutoHideEnable = enable;
        if (!enable) {
            removeCallbacks(mHideChooser);
        }
    }

    /**
     * Starts the time after which the shown chooser hides again.
     */
    public void resetHideUserChooser() {
        removeCallbacks(mHideChooser);
        if (mAutoHideEnable && mIsChooserShown) {
            postDelayed(mHideChooser, AUTO_HIDE_DELAY);
        }
    }

    private void updateViews() {
        removeAllViews();
        int selected = mAdapter.getUserPosition(mAdapter.getSelectedUserId());
        for (int i = 0; i < mAdapter.getCount(); i++) {
            if (!mIsChooserShown && i != Math.max(selected, 0)) {
                continue;
            }
            View view = mAdapter.getView(i, null, this);
            view.setSelected(i == selected);
            if (mIsChooserShown) {
                final int position = i;
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAdapter.setSelectedUser(mAdapter.getUserName(position));
                        resetHideUserChooser();
                    }
                });
            }
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
