/*
 * Fills a complaint record row from a map through MyBaseAdapter's convert hook, writing the house
 * name, time and state entries into three TextViews.
 */
package com.midalor.adapter;

import android.content.Context;
import android.widget.TextView;

import com.solnerix.app.R;

import java.util.List;
import java.util.Map;

import util.MyBaseAdapter;
import util.ViewHolder;

public class RecordComplainAdapter extends MyBaseAdapter {
	public RecordComplainAdapter(Context context, List<Map<String, Object>> list, int layoutResourceId) {
		super(context, list, layoutResourceId);
	}

	@Override
	public void convert(ViewHolder holder, Map<String, Object> item, int position) {
		// 地址名字
		TextView ComplainhouseNameTV = (TextView) holder.getView(R.id.ComplainhouseNameTV);
		// The empty-string prefix turns any entry into text through toString, and a missing key
		// shows as null.
		ComplainhouseNameTV.setText("" + item.get("ComplainhouseName"));

		TextView ComplainTimeTV = (TextView) holder.getView(R.id.ComplainTimeTV);
		ComplainTimeTV.setText("" + item.get("ComplainTime"));

		TextView ComplainstateTV = (TextView) holder.getView(R.id.ComplainstateTV);
		ComplainstateTV.setText("" + item.get("Complainstate"));
	}
}
