/*
 * Binds map-backed order-state rows through MyBaseAdapter's convert hook, writing the
 * "stateDetail" and "stateDateTime" entries of each row's map into their text views.
 */
package com.midalor.adapter;

import android.content.Context;
import android.widget.TextView;

import com.solnerix.app.R;

import java.util.List;
import java.util.Map;

import util.MyBaseAdapter;
import util.ViewHolder;

public class OrderStateAdapter extends MyBaseAdapter {

	public OrderStateAdapter(Context context, List<Map<String, Object>> list, int itemResId) {
		super(context, list, itemResId);
	}

	@Override
	public void convert(ViewHolder holder, Map<String, Object> mapData, int position) {
		TextView lineDotdownTV = (TextView) holder.getView(R.id.lineDotdownTV);
		TextView lineDotupTV = (TextView) holder.getView(R.id.lineDotupTV);
		TextView dot1TV = (TextView) holder.getView(R.id.dot1TV);
		TextView stateDetailTV = (TextView) holder.getView(R.id.stateDetailTV);
		TextView stateDateTimeTV = (TextView) holder.getView(R.id.stateDateTimeTV);
		TextView roundPhoneTV = (TextView) holder.getView(R.id.roundPhoneTV);

		// Concatenating an empty string turns any value into text, so a missing key shows as
		// "null" rather than throwing.
		stateDetailTV.setText(mapData.get("stateDetail") + "");
		stateDateTimeTV.setText(mapData.get("stateDateTime") + "");
	}

}
