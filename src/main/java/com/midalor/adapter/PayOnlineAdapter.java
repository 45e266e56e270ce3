/*
 * Lists online-payment entries with a view-holder cache: each row shows a fee total with a
 * currency suffix and an address built from the community name and node value. setList swaps the
 * data and triggers a refresh.
 */
package com.midalor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midalor.entity.PayOnlineResponse;
import com.solnerix.app.R;

import java.util.List;

public class PayOnlineAdapter extends BaseAdapter {

	private List<PayOnlineResponse.PayOnline.PayOnlineInfo> list;
	private LayoutInflater inflater;
 
	private PayOnlineResponse.PayOnline pay;
 
	public PayOnlineAdapter(Activity activity, List<PayOnlineResponse.PayOnline.PayOnlineInfo> list) {
		this.list = list;
		inflater = activity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when no recycled view exists; otherwise the cached holder is
		// read back from the tag, avoiding repeated view lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_pay_online, null);

			holder = new ViewHolder();
			holder.itemFeeTv = (TextView) convertView.findViewById(R.id.itemFeeTv);
			holder.myAddressTV = (TextView) convertView.findViewById(R.id.myAddressTV);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// For example, a total of 120.5 displays as "120.5元".
		holder.itemFeeTv.setText(list.get(position).getFeeNodeTotalMoney() + "元");
		// The community name and node value are concatenated directly, with no separator between
		// them.
		holder.myAddressTV.setText(list.get(position).getCommunityName() + list.get(position).getNodeFullVal());

		return convertView;
	}

	/**
	 * Replaces the list reference and asks the list view to rebind every visible row.
	 */
	public void setList(List<PayOnlineResponse.PayOnline.PayOnlineInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView itemFeeTv;
		TextView myAddressTV;
	}

}
