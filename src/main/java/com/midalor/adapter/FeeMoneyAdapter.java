/*
 * Lists the fee lines of one billing period, each row a fee type and an amount with a yuan sign. A
 * null list is treated as empty, and rows are recycled through a ViewHolder tag.
 */
package com.midalor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midalor.entity.FeeTimeLIstResponse;
import com.solnerix.app.R;

import java.util.List;

/**
 * 一个缴费周期里的费用明细：每行费用类型和金额，行布局与缴费记录的明细行相同（item_bill_new）。
 */
public class FeeMoneyAdapter extends BaseAdapter {

	/**
	 * Held as passed, not copied; null is allowed.
	 */
	private List<FeeTimeLIstResponse.FeeTimeInfo.FeeInfo> list;
	private LayoutInflater inflater;

	public FeeMoneyAdapter(List<FeeTimeLIstResponse.FeeTimeInfo.FeeInfo> list, Activity activity) {
		this.list = list;
		inflater = activity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		// Null counts as zero rows, so getItem and getView are not reached for a null list.
		return list == null ? 0 : list.size();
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_bill_new, null);
			holder = new ViewHolder();
			holder.feeType = (TextView) convertView.findViewById(R.id.feeType);
			holder.feeMoney = (TextView) convertView.findViewById(R.id.feeMoney);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FeeTimeLIstResponse.FeeTimeInfo.FeeInfo feeInfo = list.get(position);
		// Concatenating with "" turns the fee type into text, whatever its type.
		holder.feeType.setText("" + feeInfo.getFeeType());
		// 金额按服务器给的值显示，只加 ¥ 前缀
		holder.feeMoney.setText("¥" + feeInfo.getFeeMoney());
		return convertView;
	}

	class ViewHolder {
		TextView feeType;
		TextView feeMoney;
	}
}
