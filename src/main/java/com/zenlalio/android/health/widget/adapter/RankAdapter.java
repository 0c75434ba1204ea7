/*
 * Fills a friend ranking list in which each row shows rank, name, score and a head image loaded
 * through a BitmapManager. The constructor looks up the logged-in user's id, keyed by the device
 * model, and rows whose id matches are drawn in the highlight color. The score text depends on the
 * item's type field. The head image falls back to a default bitmap that is decoded once and shared
 * by all rows.
 */
package com.zenlalio.android.health.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlalio.android.common.ui.model.FrendDetail;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.zalrelor.BaseUserInfo;
import com.zenlalio.android.health.database.BaseUserInfoDbHelper;
import com.zenlalio.android.health.util.BitmapManager;
import com.zenlalio.android.health.util.ImageUtils;
import com.zenlalio.android.health.util.LogUtils;
import com.zenlalio.android.health.util.StringUtils;

import java.util.ArrayList;

public class RankAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Held by reference, and getCount and getView read it directly, so changes to the list show
	 * once the adapter is notified.
	 */
	private ArrayList<FrendDetail> stepItems;
	private Bitmap headBitmap;
	private BitmapManager bitmapManager;
	private BaseUserInfo user;

	private String longinCid;

	public RankAdapter(Context context, ArrayList<FrendDetail> items) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		stepItems = items;
		bitmapManager = new BitmapManager(context,
				ImageUtils.getBitmapFromResources(context, R.drawable.menu_icon_coolhealth));

		// Read once at construction, so a later change of logged-in user is not seen by this
		// adapter.
		longinCid = BaseUserInfoDbHelper
				.getInstance(context).getUserInfo(Build.MODEL).getCid();
		headBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.step_default_head_icon);
	}

	@Override
	public int getCount() {
		return stepItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null entry yields a null row view.
		FrendDetail stepItem = stepItems.get(position);
		if (stepItem == null) {
			LogUtils.d("andy",
					"MenuAdapter.getView return null, because menuItem is null");
			return null;
		}
		String type = stepItem.getType();
		String cid = stepItem.getId();

		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.step_rank_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.rankTxt = (TextView) convertView.findViewById(R.id.rank_txt);
			viewHolder.userImg = (ImageView) convertView.findViewById(R.id.user_img);
			viewHolder.userTxt = (TextView) convertView.findViewById(R.id.user_txt);
			viewHolder.score = (TextView) convertView.findViewById(R.id.score_txt);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		if (viewHolder != null) {
			
			//设置当前用户高亮显示
			if (cid != null && cid.equals(longinCid)) {
				viewHolder.rankTxt.setTextColor(context.getResources().getColor(R.color.step_detail_highlight_data_text_color));
				viewHolder.userTxt.setTextColor(context.getResources().getColor(R.color.step_detail_highlight_data_text_color));
				viewHolder.score.setTextColor(context.getResources().getColor(R.color.step_detail_highlight_data_text_color));
				// The focus flag lives in the single shared BitmapManager and is set per row just
				// before loadBitmap below, so the two calls must stay in this order.
				bitmapManager.setIsFocus(true);
			} else {
				viewHolder.rankTxt.setTextColor(context.getResources().getColor(R.color.step_detail_data_text_color));
				viewHolder.userTxt.setTextColor(context.getResources().getColor(R.color.step_detail_data_text_color));
				viewHolder.score.setTextColor(context.getResources().getColor(R.color.step_detail_data_text_color));
				bitmapManager.setIsFocus(false);
			}
			
			// Type cal shows calories truncated to an int, type m shows the parsed distance
			// through get2Format, and any other type shows the raw counts string. A parse failure
			// or a null type is caught and leaves the previous score text in place.
			try {
				if (type.equals("cal")) {
					float cal = Float.parseFloat(stepItem.getCal());
					viewHolder.score.setText(StringUtils.getString((int)cal));
				} else if (type.equals("m")) {
					float m = Float.parseFloat(stepItem.getM());
					viewHolder.score.setText(StringUtils.get2Format(m));
				} else {
					viewHolder.score.setText(stepItem.getCounts());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The index is zero-based, so an index of 0 shows rank 1.
			viewHolder.rankTxt.setText(StringUtils.getString(stepItem.getIndex() + 1));
			viewHolder.userTxt.setText(stepItem.getUserName());

			// 加载用户头像
			bitmapManager.setDefaultBmp(headBitmap);
			// The requested icon size comes from the image view's layout params, height first and
			// then width.
			bitmapManager.setIconSize(
					viewHolder.userImg.getLayoutParams().height,
					viewHolder.userImg.getLayoutParams().width);
			bitmapManager.loadBitmap(stepItem.getHeadUrl(), viewHolder.userImg);
		}
		return convertView;
	}

	public class ViewHolder {
		TextView rankTxt;
		ImageView userImg;
		TextView userTxt;
		TextView score;
	}
}
