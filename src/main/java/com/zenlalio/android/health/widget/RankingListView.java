/*
 * A LinearLayout that inflates a layout holding a ListView, paints the inner layout with a decoded
 * bitmap, and lists StepRecord rows through an inner BaseAdapter. Callers hand records to
 * initialize, which stores the list and attaches the adapter. The adapter reads that shared list
 * and the first record's km start time to fill each row with a row number, the segment duration
 * and the running total. destory recycles the background bitmap, so it belongs after the view has
 * stopped drawing.
 */
package com.zenlalio.android.health.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlalio.android.health.R;
import com.zenlalio.android.health.record.StepRecord;
import com.zenlalio.android.health.util.LogUtils;
import com.zenlalio.android.health.util.StringUtils;

import java.util.ArrayList;

public class RankingListView extends LinearLayout {
    private Context mContext;

    private ListView rankListView;

    private LinearLayout rankListLayout;

    private StepAdapter adpter;

    private LayoutInflater inflater;

    private ArrayList<StepRecord> stepItems;

    /**
     * Decoded once in init; only destory releases it.
     */
    private Bitmap bgBitmap;

    private Boolean isFirst = true;

    private long firstStartTim = 0L;

    public RankingListView(Context context) {
        this(context, null);
    }

    public RankingListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RankingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    /**
     * Inflating into this must come first, because both lookups below find children that
     * rank_listview adds to this view.
     */
    private void init() {
        inflate(mContext, R.layout.rank_listview, this);
        rankListView = (ListView) findViewById(R.id.rank_listview);
        rankListLayout = (LinearLayout) findViewById(R.id.rank_listview_layout);

        rankListView.setItemsCanFocus(false);
        rankListView.setHeaderDividersEnabled(true);
        rankListView.setFocusable(false);
        rankListView.setFooterDividersEnabled(true);
        bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.step_rank_listview_bg);
        // The drawable wraps the bitmap kept in bgBitmap, so recycling that field in destory also
        // affects this background.
        BitmapDrawable bd = new BitmapDrawable(bgBitmap);
        rankListLayout.setBackground(bd);
    }

    /**
     * A null or empty list returns early and leaves any earlier adapter and list in place.
     * Otherwise the list is stored by reference, not copied, and a fresh adapter replaces the old
     * one.
     */
    public void initialize(ArrayList<StepRecord> menuarray) {
        if (menuarray == null || menuarray.isEmpty()) {
            LogUtils.d("andy", "RankingListView.initialize() return because menuarray is empty");
            return;
        }

        adpter = new StepAdapter();
        stepItems = menuarray;
        rankListView.setAdapter(adpter);
        // get(0) is reached only after the emptiness check above.
        firstStartTim = menuarray.get(0).getStartTime();
    }

    public void destory() {
        if (bgBitmap != null) {
            bgBitmap.recycle();
        }

    }

    public class ViewHolder {
        TextView mkiloTxt;

        TextView timeTxt;

        TextView totalTimeTxt;

        TextView timeSpeedTxt;
    }

    private class StepAdapter extends BaseAdapter {
        final int TYPE_1 = 0;

        final int TYPE_2 = 1;

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public int getCount() {
            // The adapter only exists after initialize has set stepItems, so this list is never
            // null here.
            return stepItems.size();
        }

        @Override
        public StepRecord getItem(int position) {
            return stepItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Every position reports TYPE_2, so each row inflates step_detail_list_item and gets a
            // ViewHolder.
            return TYPE_2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            StepRecord stepItem = getItem(position);
            if (stepItem == null) {
                LogUtils.d("andy", "MenuAdapter.getView return null, because menuItem is null");
                return null;
            }
            int type = getItemViewType(position);
            // A new row inflates its layout and caches its TextViews in a holder stored as the
            // tag. A recycled row reads that holder back and skips the lookups.
            if (convertView == null) {
                inflater = LayoutInflater.from(mContext);
                switch (type) {
                case TYPE_1:
                    convertView = inflater.inflate(R.layout.step_detail_list_item_header, parent,
                            false);
                    break;
                case TYPE_2: {
                    convertView = inflater.inflate(R.layout.step_detail_list_item, parent, false);
                    holder = new ViewHolder();
                    holder.mkiloTxt = (TextView) convertView.findViewById(R.id.mkilo_txt);
                    holder.timeTxt = (TextView) convertView.findViewById(R.id.time_txt);
                    holder.totalTimeTxt = (TextView) convertView.findViewById(R.id.total_time_txt);
                    holder.timeSpeedTxt = (TextView) convertView.findViewById(R.id.time_speed_txt);
                    convertView.setTag(holder);
                    break;
                }
                }
            } else {
                switch (type) {
                case TYPE_1:
                    break;
                case TYPE_2: {
                    holder = (ViewHolder) convertView.getTag();
                    break;
                }
                }
            }

            switch (type) {
            case TYPE_1:

                break;
            case TYPE_2: {
                if (holder != null) {
                    // Both totals are measured from the first record's km start. For example, if
                    // the first record starts at 0 and this record runs from 300 to 600, timeTxt
                    // formats 300 and totalTimeTxt formats 600.
                    long firstTim = stepItems.get(0).getmKmStartTime();
                    long startTim = stepItem.getmKmStartTime();
                    long endTim = stepItem.getmKmEndTime();
                    // Rows are numbered from one, so position 0 shows "1".
                    holder.mkiloTxt.setText("" + (position + 1));
                    holder.timeTxt.setText(StringUtils.get2Time(endTim - startTim));
                    holder.totalTimeTxt.setText(StringUtils.get2Time(endTim - firstTim));
                    holder.timeSpeedTxt.setText(StringUtils.getString(1f, endTim - startTim));
                }
                break;
            }
            }
            return convertView;
        }
    }
}
