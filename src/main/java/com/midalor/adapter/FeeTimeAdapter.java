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

/**
 * Lists bill periods, each with a detail area that a checkbox shows or hides.
 */
public class FeeTimeAdapter extends BaseAdapter {

	private List<FeeTimeLIstResponse.FeeTimeInfo> list;
	private LayoutInflater inflater;
	private boolean[] checked;
	private FeeMoneyAdapter adapter;
	private List<FeeTimeLIstResponse.FeeTimeInfo.FeeInfo> listFee;

	public FeeTimeAdapter(Activity activity, List<FeeTimeLIstResponse.FeeTimeInfo> list) {
		this.list = list;
		inflater = activity.getLayoutInflater();
		// An empty list still gets a one-slot array, so the checked[0] write in getView stays in
		// bounds.
		if (list.size() == 0) {
			checked = new boolean[] { false };
		} else {
			checked = new boolean[list.size()];
			for (int i = 0; i < list.size(); i++) {
				checked[i] = false;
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
			// Only a freshly inflated row at position 0 starts expanded. Recycled rows keep
			// whatever checkbox state they already had.
			if (position == 0) {
				holder.up_downArraowTV.setChecked(true);
				holder.payRecordListLL.setVisibility(View.VISIBLE);
				checked[0] = true;
			}
			final LinearLayout finalPayRecordListLL = holder.payRecordListLL;
			final CheckBox finalup_downArraowTV = holder.up_downArraowTV;
			final TextView[] feeMoneyTV = holder.feeMoneyTV;
			final TextView[] feeMoneyTV1 = holder.feeMoneyTV;
			// Mirrors the checkbox into the detail area's visibility. Calling setChecked with the
			// value it already holds does not fire this listener again, so there is no loop.
			holder.up_downArraowTV
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								finalPayRecordListLL
										.setVisibility(View.VISIBLE);
								finalup_downArraowTV.setChecked(true);
							} else {
								finalPayRecordListLL.setVisibility(View.GONE);
								finalup_downArraowTV.setChecked(false);
							}
						}
					});

			final View[] views = new View[list.size()];
			final TextView[] feeTypeTV = new TextView[list.size()];
			final TextView[] feeMoneyTV2 = new TextView[list.size()];

			for (int k = 0; k < list.size(); k++) {
				views[k] = inflater.inflate(R.layout.item_bill_new, null);
				finalPayRecordListLL.addView(views[k]);
				feeTypeTV[k] = (TextView) views[k].findViewById(R.id.feeType);
				feeMoneyTV2[k] = (TextView) views[k].findViewById(R.id.feeMoney);

				for (int j = 0; j < list.get(k).getFeeList().size(); j++) {
					feeTypeTV[k].setText(""
							+ ((FeeTimeLIstResponse.FeeTimeInfo.FeeInfo) list.get(k).getFeeList().get(j)).getFeeType());
					String xxx = "" + ((FeeTimeLIstResponse.FeeTimeInfo.FeeInfo) list.get(k).getFeeList().get(j)).getFeeType();
					Log.e("我", xxx);
					feeMoneyTV2[k].setText("¥"
							+ ((FeeTimeLIstResponse.FeeTimeInfo.FeeInfo) list.get(k).getFeeList().get(j)).getFeeMoney());
				}
			}

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Period and total are rewritten on every bind. The detail area is built only when the row
		// is inflated.
		holder.dateTimeRecordTV.setText(list.get(position).getTimePeriod());
		holder.payMonenyTV.setText(""
				+ list.get(position).getFeetimeTotalMoney());
		return convertView;
	}

	/**
	 * Replaces the backing list and redraws.
	 */
	public void setList(List<FeeTimeLIstResponse.FeeTimeInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	class ViewHolder {
		RelativeLayout payRecordRL;
		TextView dateTimeRecordTV; // 时间日期;
		TextView payMonenyTV; // 支付金额;
		CheckBox up_downArraowTV; // 向下箭头;
		LinearLayout payRecordListLL; // 缴费记录细节展示布局;
		private TextView[] feeMoneyTV;
		private TextView[] feeTypeTV;
	}

}
