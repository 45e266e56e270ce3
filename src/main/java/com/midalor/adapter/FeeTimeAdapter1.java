/*
 * Binds billing periods into rows with a header (period, total, arrow image) and an embedded
 * ListShowView of fees. Unlike an array kept in the adapter, the expanded state comes from each
 * FeeTimeInfo's isChecked, so whoever flips that flag and calls setList or notifyDataSetChanged
 * controls which rows open.
 */
package com.midalor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midalor.entity.FeeTimeLIstResponse;
import com.midalor.view.ListShowView;
import com.solnerix.app.R;

import java.util.List;

public class FeeTimeAdapter1 extends BaseAdapter {

	private List<FeeTimeLIstResponse.FeeTimeInfo> list;
	private LayoutInflater inflater;
	private FeeMoneyAdapter adapter;
	private List<FeeTimeLIstResponse.FeeTimeInfo.FeeInfo> listFee;
	private Activity activity;

	public FeeTimeAdapter1(Activity activity, List<FeeTimeLIstResponse.FeeTimeInfo> list) {
		this.list = list;
		this.activity = activity;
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
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.single_pay_record_bill_new1, null);
			holder = new ViewHolder();
			holder.dateTimeRecordTV = (TextView) convertView
					.findViewById(R.id.dateTimeRecordTV);
			holder.payMonenyTV = (TextView) convertView
					.findViewById(R.id.payMonenyTV);
			holder.up_downArraowIV = (ImageView) convertView
					.findViewById(R.id.up_downArraowIV);
			holder.lsv_feeinfo = (ListShowView) convertView
					.findViewById(R.id.lsv_feeinfo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The up icon marks an expanded period and the down icon a collapsed one, matching the
		// visibility set on the fee list below.
		holder.up_downArraowIV
				.setImageResource(list.get(position).isChecked() ? R.drawable.up_icon
						: R.drawable.down_icon);
		holder.dateTimeRecordTV.setText(list.get(position).getTimePeriod());
		holder.payMonenyTV.setText(""
				+ list.get(position).getFeetimeTotalMoney());
		holder.lsv_feeinfo.setVisibility(list.get(position).isChecked() ? View.VISIBLE
				: View.GONE);
		// A new FeeMoneyAdapter is built for each bind, so a recycled row always shows the fees of
		// its current period; the field only holds the most recent one.
		adapter = new FeeMoneyAdapter(list.get(position).getFeeList(), activity);
		holder.lsv_feeinfo.setAdapter(adapter);
		return convertView;
	}

	/**
	 * Replaces the periods, with their isChecked flags, and redraws every row.
	 */
	public void setList(List<FeeTimeLIstResponse.FeeTimeInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView dateTimeRecordTV;
		TextView payMonenyTV;
		ImageView up_downArraowIV;
		ListShowView lsv_feeinfo;
	}

}
