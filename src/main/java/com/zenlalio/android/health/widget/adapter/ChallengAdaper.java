/*
 * Lists seven fixed running challenges, from one kilometre to a full marathon. Each row shows the
 * title, its icon, the stored best result and a tick on the chosen row. Titles, icons and results
 * are all looked up by the same position, 0 to 6, so the string array, the icon switch and the
 * result switch must stay in the same order. The selected row is held in itemIndex; changing it
 * does not notify the list, so the caller must refresh the list to move the tick.
 */
package com.zenlalio.android.health.widget.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlalio.android.common.ui.model.ChallengeAchie;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.util.StringUtils;

public class ChallengAdaper extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;

	/**
	 * Position of the row that shows the tick; 0 selects the first challenge.
	 */
	private int itemIndex = 0;
	private String[] runtems;

	/**
	 * Best results per challenge; when null, every row shows no result.
	 */
	private ChallengeAchie challAchie;

	public int getItemIndex() {
		return itemIndex;
	}

	public void setItemIndex(int itemIndex) {
		this.itemIndex = itemIndex;
	}

	public ChallengAdaper(Context c, ChallengeAchie challengeAchie) {
		context = c;
		inflater = LayoutInflater.from(context);

		challAchie = challengeAchie;

		runtems = new String[] {
				context.getString(R.string.text_set_challenge_1kilometers),
				context.getString(R.string.text_set_challenge_5kilometers),
				context.getString(R.string.text_set_challenge_10kilometers),
				context.getString(R.string.text_set_challenge_15kilometers),
				context.getString(R.string.text_set_challenge_20kilometers),
				context.getString(R.string.text_set_challenge_half_marathon_kilometers),
				context.getString(R.string.text_set_challenge_full_marathon_kilometers) };

	}

	@Override
	public int getCount() {
		return runtems.length;
	}

	/**
	 * Rows are built from their position alone, so no item object or stable id is provided.
	 */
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
		// Rows are recycled through the ViewHolder tag, so findViewById runs only when a new row
		// is inflated.
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.step_challeng_item, parent,
					false);
			viewHolder = new ViewHolder();
			viewHolder.challengeIcon = (ImageView) convertView
					.findViewById(R.id.challenge_icon);
			viewHolder.challengeTitle = (TextView) convertView
					.findViewById(R.id.challenge_title);
			viewHolder.challengeContent = (TextView) convertView
					.findViewById(R.id.challenge_content);
			viewHolder.challengeTick = (ImageView) convertView
					.findViewById(R.id.challenge_tick);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (viewHolder != null) {
			String item = runtems[position];
			Drawable drawable = getIconDrawable(position);
			long achie = getAchie(position);
			viewHolder.challengeTitle.setText(item);
			viewHolder.challengeIcon.setImageDrawable(drawable);
			// A result of 0 stands for no record, and in that case the content text is not
			// written.
			if (achie != 0) {
				viewHolder.challengeContent.setText(StringUtils
						.get2Time(achie));
			}
			if (itemIndex == position) {
				viewHolder.challengeTick.setVisibility(View.VISIBLE);
			} else {
				viewHolder.challengeTick.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	public class ViewHolder {
		ImageView challengeIcon;
		TextView challengeTitle;
		TextView challengeContent;
		ImageView challengeTick;
	}

	/**
	 * Returns null when there is no context or the position is outside 0 to 6.
	 */
	private Drawable getIconDrawable(int pos) {
		if (context == null) {
			return null;
		}
		Drawable drawable = null;
		switch (pos) {
		case 0:
			drawable = context.getResources().getDrawable(
					R.drawable.step_challenge_1_best_icon);
			break;

		case 1:
			drawable = context.getResources().getDrawable(
					R.drawable.step_challenge_5_best_icon);
			break;
		case 2:
			drawable = context.getResources().getDrawable(
					R.drawable.step_challenge_10_best_icon);
			break;
		case 3:
			drawable = context.getResources().getDrawable(
					R.drawable.step_challenge_15_best_icon);
			break;
		case 4:
			drawable = context.getResources().getDrawable(
					R.drawable.step_challenge_20_best_icon);
			break;
		case 5:
			drawable = context.getResources().getDrawable(
					R.drawable.step_challenge_half_ma_best_icon);
			break;
		case 6:
			drawable = context.getResources().getDrawable(
					R.drawable.step_challenge_full_ma_best_icon);
			break;
		}
		return drawable;
	}

	/**
	 * Returns 0 when the context or the challenge data is missing, or the position is outside 0 to
	 * 6; getView treats 0 as no record.
	 */
	private long getAchie(int pos) {
		long achie = 0;
		if (context == null || challAchie == null) {
			return achie;
		}
		switch (pos) {
		case 0:
			achie = challAchie.getChal1kil();
			break;
		case 1:
			achie = challAchie.getChal5kil();
			break;
		case 2:
			achie = challAchie.getChal10kil();
			break;
		case 3:
			achie = challAchie.getChal15kil();
			break;
		case 4:
			achie = challAchie.getChal20kil();
			break;
		case 5:
			achie = challAchie.getChalHalfMA();
			break;
		case 6:
			achie = challAchie.getChalFullMA();
			break;
		}
		return achie;
	}
}
