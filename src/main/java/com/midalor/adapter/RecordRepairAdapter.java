/*
 * Fills a repair record row from a map through MyBaseAdapter's convert hook, writing the house
 * name, repair time and state entries into three TextViews.
 */
package com.midalor.adapter;

import android.content.Context;
import android.widget.TextView;

import com.solnerix.app.R;

import java.util.List;
import java.util.Map;

import util.MyBaseAdapter;
import util.ViewHolder;

public class RecordRepairAdapter extends MyBaseAdapter {
	public RecordRepairAdapter(Context context, List<Map<String, Object>> list, int layoutResourceId) {
		super(context, list, layoutResourceId);
	}

	@Override
	public void convert(ViewHolder holder, Map<String, Object> item, int position) {
		// 地址名字
		TextView houseNameTV = (TextView) holder.getView(R.id.houseNameTV);
		// Each value is concatenated onto an empty string, so non-String entries show through
		// toString and a missing key shows as null.
		houseNameTV.setText("" + item.get("houseName"));

		TextView repairTimeTV = (TextView) holder.getView(R.id.repairTimeTV);
		repairTimeTV.setText("" + item.get("repairTime"));

		TextView stateTV = (TextView) holder.getView(R.id.stateTV);
		stateTV.setText("" + item.get("state"));
	}
}
