/*
 * Shows the available payment methods as a single-choice list, with an icon, name and description
 * per row and a check mark on the selected row. checkPosition holds the selected index: getView
 * compares each position with it, setCheckPosition changes it and refreshes, and getPosition reads
 * it back.
 */
package com.midalor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.ext.tools.BitmapTools;
import com.midalor.app.MainApplication;
import com.midalor.entity.PayTypesResponse;
import com.solnerix.app.R;

import java.util.List;

public class PayTypeListViewAdapter extends BaseAdapter {
	private List<PayTypesResponse.PayType> list;
	private LayoutInflater inflater;
	private BitmapTools bitmapTools;
	/**
	 * Index of the selected row; it starts at 0, so the first method appears checked until
	 * setCheckPosition is called.
	 */
	private int checkPosition = 0;

	public PayTypeListViewAdapter(Activity activity, List<PayTypesResponse.PayType> list) {
		this.list = list;
		inflater = activity.getLayoutInflater();
		bitmapTools = MainApplication.getInstance().getBitmapTools();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_pay_type_lv, null);
			holder = new ViewHolder();
			holder.iv_pay = (ImageView) convertView.findViewById(R.id.iv_pay);
			holder.tv_pay_name = (TextView) convertView.findViewById(R.id.tv_pay_name);
			holder.tv_pay_description = (TextView) convertView.findViewById(R.id.tv_pay_description);
			holder.iv_pay_choose = (ImageView) convertView.findViewById(R.id.iv_pay_choose);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The icon path is appended to a fixed host prefix, and default_icon is passed as the
		// placeholder resource.
		bitmapTools.display(holder.iv_pay, "http://images.sample-shop.example" + list.get(position).getConfigImg(),
				R.drawable.default_icon);

		holder.tv_pay_name.setText(list.get(position).getConfigName());
		holder.tv_pay_description.setText(list.get(position).getConfigDescription());
		// Exactly one row gets the checked image when checkPosition is within range. For example,
		// with checkPosition 2, row 2 shows checked_pay and every other row shows uncheck_pay.
		holder.iv_pay_choose.setImageResource(checkPosition == position ? R.drawable.checked_pay
				: R.drawable.uncheck_pay);
		return convertView;
	}

	class ViewHolder {
		ImageView iv_pay, iv_pay_choose;
		TextView tv_pay_name, tv_pay_description;
	}

	/**
	 * Refreshing rebinds the visible rows, so the old check mark clears and the new one appears in
	 * one pass.
	 */
	public void setCheckPosition(int position) {
		checkPosition = position;
		notifyDataSetChanged();
	}

	/**
	 * Returns the selected index rather than any list position.
	 */
	public int getPosition() {
		return checkPosition;
	}

	/**
	 * Replaces the list but keeps checkPosition, so the same index stays selected in the new data.
	 */
	public void setList(List<PayTypesResponse.PayType> list) {
		this.list = list;
		notifyDataSetChanged();
	}
}
