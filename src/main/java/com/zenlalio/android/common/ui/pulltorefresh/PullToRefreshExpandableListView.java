/*
 * Supplies an ExpandableListView to PullToRefreshBase and tells it when a pull may start: when the
 * list has no rows, or when its first row is fully in view at the top. Group clicks are passed
 * straight to the inner list.
 */
package com.zenlalio.android.common.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * A pull-to-refresh ExpandableListView. The list has the id android.R.id.list, so that an
 * ExpandableListActivity takes it as its list.
 */
public class PullToRefreshExpandableListView extends PullToRefreshBase<ExpandableListView> {

    public PullToRefreshExpandableListView(Context context) {
        super(context);
    }

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
        ExpandableListView listView = new ExpandableListView(context, attrs);
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    protected boolean isReadyForPull() {
        ExpandableListView listView = getRefreshableView();
        // An empty list has nothing to scroll, so a pull is always allowed.
        if (listView.getChildCount() == 0) {
            return true;
        }
        View first = listView.getChildAt(0);
        // Both tests are needed. For example, with position 0 showing but its top at -10 and a
        // padding of 0, the list is part-scrolled, so no pull starts.
        return listView.getFirstVisiblePosition() == 0 && first.getTop() >= listView.getPaddingTop();
    }

    public void setOnGroupListener(ExpandableListView.OnGroupClickListener listener) {
        getRefreshableView().setOnGroupClickListener(listener);
    }
}
