/*
 * A RankingListView whose inner list shows FrendDetail rows through a RankAdapter.
 */
package com.zenlalio.android.health.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.zenlalio.android.common.ui.model.FrendDetail;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.widget.adapter.RankAdapter;

import java.util.ArrayList;

/**
 * The ranking list of friends: RankingListView showing FrendDetail rows.
 */
public class RankingListView2 extends RankingListView {

    public RankingListView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Finds the list by id in this view's layout and installs a new RankAdapter on each call,
     * replacing the previous adapter.
     */
    public void setAdaper(ArrayList<FrendDetail> items) {
        ListView listView = (ListView) findViewById(R.id.rank_listview);
        listView.setAdapter(new RankAdapter(getContext(), items));
    }
}
