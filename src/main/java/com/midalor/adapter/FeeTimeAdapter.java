/*
 * Binds billing periods into expandable rows: a header with the period and its total, plus a
 * detail area that holds one inflated line per fee. The checked array records which rows are
 * expanded by position and survives row recycling, and the arrow CheckBox writes to it. In the
 * constructor only the first period starts expanded, and setList rebuilds the array with the first
 * slot set. Every bind rebuilds the detail lines from the period's fee list.
 */
package com.midalor.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midalor.entity.FeeTimeLIstResponse;
import com.solnerix.app.R;

import java.util.List;

public class FeeTimeAdapter extends BaseAdapter {

	private List<FeeTimeLIstResponse.FeeTimeInfo> list;
	private LayoutInflater inflater;
	/**
	 * Indexed by row position and kept the same length as the list (minimum one), so a recycled
	 * view restores the right expanded state.
	 */
	private boolean[] checked;
	private FeeMoneyAdapter adapter;
	private List<FeeTimeLIstResponse.FeeTimeInfo.FeeInfo> listFee;

	public FeeTimeAdapter(Activity activity, List<FeeTimeLIstResponse.FeeTimeInfo> list) {
		this.list = list;
		inflater = activity.getLayoutInflater();
		// An empty list still gets a one-slot array. The first period starts expanded.
		if (list.size() == 0) {
			checked = new boolean[] { false };
		} else {
			checked = new boolean[list.size()];
			for (int i = 0; i < list.size(); i++) {
				checked[i] = (i == 0);
			}
		}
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
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.single_pay_record_bill_new, null);
			holder = new ViewHolder();
			holder.payRecordRL = (RelativeLayout) convertView
					.findViewById(R.id.payRecordRL);
			holder.dateTimeRecordTV = (TextView) convertView
					.findViewById(R.id.dateTimeRecordTV);
			holder.payMonenyTV = (TextView) convertView
					.findViewById(R.id.payMonenyTV);
			holder.up_downArraowTV = (CheckBox) convertView
					.findViewById(R.id.up_downArraowTV);
			holder.payRecordListLL = (LinearLayout) convertView
					.findViewById(R.id.payRecordListLL);
			convertView.setTag(holder);
			// Final copies let the listener, created once per inflated row, reach this row's own
			// views.
			final LinearLayout finalPayRecordListLL = holder.payRecordListLL;
			final CheckBox finalup_downArraowTV = holder.up_downArraowTV;
			holder.up_downArraowTV
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// The position is read from the tag at event time, because the same
							// CheckBox is rebound to different positions as rows are recycled.
							checked[(Integer) buttonView.getTag()] = isChecked;
							if (isChecked) {
								finalPayRecordListLL
										.setVisibility(View.VISIBLE);
								// Setting the same checked value again does not fire the listener
								// a second time, so this does not loop.
								finalup_downArraowTV.setChecked(true);
							} else {
								finalPayRecordListLL.setVisibility(View.GONE);
								finalup_downArraowTV.setChecked(false);
							}
						}
					});

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Period, total, expanded state and the detail area are rewritten on every bind.
		holder.up_downArraowTV.setTag(position);
		holder.up_downArraowTV.setChecked(checked[position]);
		holder.payRecordListLL.setVisibility(checked[position] ? View.VISIBLE : View.GONE);
		// Detail lines from the row's previous position are removed first, otherwise a recycled
		// row would stack fees from several periods.
		holder.payRecordListLL.removeAllViews();
		List<?> fees = list.get(position).getFeeList();
		for (int j = 0; j < fees.size(); j++) {
			View feeView = inflater.inflate(R.layout.item_bill_new, null);
			holder.payRecordListLL.addView(feeView);
			// The fee list is read as a wildcard list, so each element is cast to FeeInfo before
			// its type and amount are shown.
			FeeTimeLIstResponse.FeeTimeInfo.FeeInfo fee = (FeeTimeLIstResponse.FeeTimeInfo.FeeInfo) fees.get(j);
			((TextView) feeView.findViewById(R.id.feeType)).setText("" + fee.getFeeType());
			Log.e("我", "" + fee.getFeeType());
			((TextView) feeView.findViewById(R.id.feeMoney)).setText("¥" + fee.getFeeMoney());
		}
		holder.dateTimeRecordTV.setText(list.get(position).getTimePeriod());
		holder.payMonenyTV.setText(""
				+ list.get(position).getFeetimeTotalMoney());
		return convertView;
	}

	public void setList(List<FeeTimeLIstResponse.FeeTimeInfo> list) {
		this.list = list;
		// Math.max keeps at least one slot, so setting checked[0] does not go out of bounds on an
		// empty list; e.g. three periods give [true, false, false].
		checked = new boolean[Math.max(1, list.size())];
		checked[0] = true;
		notifyDataSetChanged();
	}

	class ViewHolder {
		RelativeLayout payRecordRL;
		TextView dateTimeRecordTV; // 时间日期;
		TextView payMonenyTV; // 支付金额;
		CheckBox up_downArraowTV; // 向下箭头;
		LinearLayout payRecordListLL; // 缴费记录细节展示布局;
	}

}
