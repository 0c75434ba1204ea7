/*
 * Shows a help screen as a list of five icon-and-label rows and routes taps on them to other
 * activities. onCreateContentView inflates the layout and calls setupViews, which builds two
 * intents, checks whether any activity resolves the first one, then wires the list to an inner
 * adapter and a click handler. The adapter reads the parallel imgs and datas arrays by row
 * position. onResume and onPause bracket the screen's visible time with page analytics calls.
 */
package com.zenlalio.android.health.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zenlalio.android.common.ui.base.BaseFragment;
import com.zenlalio.android.common.ui.menu.ActionBar;
import com.zenlalio.android.health.R;

import java.util.List;

public class HelpFragment extends BaseFragment {
    /**
     * Row icons; index i pairs with datas[i], and the click handler's switch assumes this order.
     */
    private int[] imgs = {
            R.drawable.ic_used_protocol,
            R.drawable.ic_question,
            R.drawable.icon_instruction,
            R.drawable.ic_feedback,
            R.drawable.ic_version
    };
    private int[] datas = {
            R.string.text_used_protocol,
            R.string.text_question_answer,
            R.string.text_hub_instruction,
            R.string.health_feedback_activity_title,
            R.string.text_version_intro

    };
    private ListView mListView;
    private MyAdapter mMyAdapter;
    private Intent mCustomerFeedbackIntent;
    private Intent mHealthFeedbackIntent;
    private View mContentView;
    /**
     * Set only by setupViews when an activity answers the bug-report intent; read by the adapter's
     * getCount.
     */
    private boolean isNeedFeedback = false;

    @Override
    public void onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a non-null container, this inflate overload attaches the layout to it and returns
        // the container itself, so later lookups search within it.
        mContentView = inflater.inflate(R.layout.health_help_layout, container);
        setupViews();
    }

    @Override
    public void onBindActionBar() {
        super.onBindActionBar();
        setTitle(getText(R.string.help_title));

        // Casts the host to MainActivity, so this fragment must only be hosted there or a tap on
        // up throws ClassCastException.
        setUpCallback(new ActionBar.OnUpCallback() {
            @Override
            public void onClick() {
                ((MainActivity) getActivity()).autoScrollSlidingMenu();
            }
        });
    }

    private void setupViews() {
        mCustomerFeedbackIntent = new Intent("android.intent.action.USERSHARE");
        mCustomerFeedbackIntent.setType("image/*");
        mCustomerFeedbackIntent.putExtra("pagagename", "com.zenlalio.android.health");
        mCustomerFeedbackIntent.putExtra("title", "\ufffd\u1f61\ufffd\ufffd");
        mCustomerFeedbackIntent.putExtra("systeminfo", "0");
        mCustomerFeedbackIntent.setPackage("com.zenlalio.android.bugreport.client");

        mHealthFeedbackIntent = new Intent();
        mHealthFeedbackIntent.setAction(Intent.ACTION_VIEW);
        mHealthFeedbackIntent.setClassName("com.zenlalio.android.health", "com.zenlalio.android.health.activities.HealthFeedbackActivity");

        PackageManager pm = getActivity().getPackageManager();

        // Flags 0 queries matching activities without extra filtering; an empty list leaves
        // isNeedFeedback false.
        List<ResolveInfo> list = pm.queryIntentActivities(mCustomerFeedbackIntent, 0);

        if (list.size() > 0) {
            isNeedFeedback = true;
        }

        mMyAdapter = new MyAdapter();
        mListView = (ListView) mContentView.findViewById(R.id.listview);
        mListView.setAdapter(mMyAdapter);
        mListView.setScrollingCacheEnabled(false);
        mListView.setSelector(R.drawable.list_selector_holo_dark);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Position maps to the datas order: row 3 is the feedback title and opens the
                // feedback screen, while every other row opens VersionIntroActivity. For example,
                // tapping the version row passes UI_Type 4.
                switch (position) {

                    case 0:
                    case 1:
                    case 2:
                    case 4:
                        Intent IntroIntent = new Intent(getActivity(), VersionIntroActivity.class);
                        IntroIntent.putExtra("UI_Type", position);
                        startActivity(IntroIntent);
                        break;
                    case 3:
                        startActivity(mHealthFeedbackIntent);
                        break;
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page name must match the onPageEnd call in onPause so that the analytics start and end
        // pair up.
        MobclickAgent.onPageStart("HelpFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HelpFragment");
    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Yields imgs.length, five rows, on both branches; datas must stay the same length or
            // getView indexes past its end.
            return isNeedFeedback ? imgs.length : imgs.length;
        }

        @Override
        public Object getItem(int position) {

            return position;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so text and image are reset on every call to keep a reused row
            // from showing its old content.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.help_adapter_layout, parent, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.textview);
            textView.setText(datas[position]);
            ImageView imgview = (ImageView) convertView.findViewById(R.id.imageView);
            imgview.setImageResource(imgs[position]);
            return convertView;
        }

    }
}
