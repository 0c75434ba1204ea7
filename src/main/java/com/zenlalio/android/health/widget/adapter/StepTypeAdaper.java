/*
 * Lists step type names with a radio image marking the selected one. The selection is stored as
 * itemIndex and mapped to a row inside getView. The caller must refresh the list after
 * setItemIndex for the mark to move.
 */
package com.zenlalio.android.health.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlalio.android.health.R;

public class StepTypeAdaper extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;

	/**
	 * Selected step type; getView shows how it maps to a row.
	 */
	private int itemIndex = 0;
	private String[] stepTypes;

	public int getItemIndex() {
		return itemIndex;
	}

	public void setItemIndex(int itemIndex) {
		this.itemIndex = itemIndex;
	}

	public StepTypeAdaper(Context context, String[] items) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		stepTypes = items;
	}

	@Override
	public int getCount() {
		return stepTypes.length;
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
		String typeItem = stepTypes[position];
		// A null name yields a null row view.
		if (typeItem == null) {
			return null;
		}

		// Rows are recycled through the ViewHolder tag, so child lookups happen only for newly
		// inflated rows.
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.step_type_set_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.typeTxt = (TextView) convertView
					.findViewById(R.id.type_txt);
			viewHolder.checkBox = (ImageView) convertView.findViewById(R.id.check_box);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (viewHolder != null) {
			viewHolder.typeTxt.setText(typeItem);
			// Values above 1 are shifted down by 5 before matching a row. itemIndex 0 or 1 marks
			// that row, 5 marks row 0 and 6 marks row 1, while 2 to 4 match no row, so every box
			// shows off.
			if (itemIndex > 1) {
				if ((itemIndex - 5) == position) {
					viewHolder.checkBox.setBackgroundDrawable(context
							.getResources().getDrawable(
									R.drawable.yl_radio_button_on));
				} else {
					viewHolder.checkBox.setBackgroundDrawable(context
							.getResources().getDrawable(
									R.drawable.yl_radio_button_off));
				}
			} else {
				if (itemIndex == position) {
					viewHolder.checkBox.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.yl_radio_button_on));
				} else {
					viewHolder.checkBox.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.yl_radio_button_off));
				}
			}
		}
		return convertView;
	}

	public class ViewHolder {
		TextView typeTxt;
		ImageView checkBox;
	}
}
