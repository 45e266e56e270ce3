/*
 * Binds a list of express parcel records into rows that show direction, carrier and waybill,
 * status, a remote image, the receiver, the update time and the logistics status. Each record is
 * read through its getters, and its business type and app-side state choose the row's icons,
 * labels and colored bar. Rows are recycled through a ViewHolder kept in the view's tag. Callers
 * swap in new data through setList, which refreshes the list.
 */
package com.midalor.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.ext.tools.BitmapTools;
import com.midalor.app.MainApplication;
import com.midalor.entity.ExpressListResponse;
import com.solnerix.app.R;

import java.util.List;

public class ExpressesLvAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Package-private and reassigned by setList, so getCount, getItem and getView always read
	 * whichever list was set last.
	 */
	List<ExpressListResponse.MyExpress> list;
	private boolean isHistory;
	private BitmapTools bitmapTools;

	public ExpressesLvAdapter(Activity activity, List<ExpressListResponse.MyExpress> list,
			boolean isHistory) {
		this.list = list;
		inflater = activity.getLayoutInflater();
		this.isHistory = isHistory;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row is inflated and its child views are looked up once, then cached in the tag,
		// so a recycled row only needs a cheap getTag.
		if (convertView == null) {
			// Inflating with a null parent means the root layout params from the XML are not
			// applied against the list.
			convertView = inflater.inflate(R.layout.item_my_express, null);
			holder = new ViewHolder();
			holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
			holder.iv_express = (ImageView) convertView
					.findViewById(R.id.iv_express);
			holder.tv_express_id = (TextView) convertView
					.findViewById(R.id.tv_express_id);
			holder.tv_state = (TextView) convertView
					.findViewById(R.id.tv_state);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_logistics_state = (TextView) convertView
					.findViewById(R.id.tv_logistics_state);
			holder.line = convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ExpressListResponse.MyExpress myExpress = list.get(position);
		// Only an exact "RECEIVE" gets the receive icon; every other business type falls through
		// to the send icon.
		if (myExpress.getBusinessType().equals("RECEIVE")) {
			holder.iv_type.setImageResource(R.drawable.express_detail_receive);
		} else {
			holder.iv_type.setImageResource(R.drawable.express_detail_send);
		}
		// With no waybill number only the carrier name is shown; otherwise it is "carrier:number".
		if (TextUtils.isEmpty(myExpress.getWaybillNum())) {
			holder.tv_express_id.setText(myExpress.getExpressCompanyName());
		} else {
			String number = myExpress.getWaybillNum();
			// Long numbers are clipped to 12 characters plus an ellipsis, e.g. a 15-character
			// number keeps characters 0 to 11 and then "...", 15 visible characters in all.
			if (number.length() > 12) {
				number = number.substring(0, 12) + "...";
			}
			holder.tv_express_id.setText(myExpress.getExpressCompanyName() + ":"
					+ number);
		}
		// These defaults stay for any state the switch does not list, so such a row shows an empty
		// label and a zero background resource.
		String state = "";
		int drawableRes = 0;
		switch (myExpress.getExpressStateByAPP()) {
		case "WAIT_TAKE":
			state = "待揽件";
			drawableRes = R.drawable.line_red;
			break;
		case "WAIT_PAY":
			state = "待付款";
			drawableRes = R.drawable.line_green;
			break;
		case "WAIT_SIGN":
			state = "待签收";
			drawableRes = R.drawable.line_yellow;
			break;
		case "ALREADY_TAKE":
			state = "已揽件";
			drawableRes = R.drawable.line_yellow;
			break;
		case "FINISH":
			// A finished record reads as received or as sent, again decided by the business type.
			if (myExpress.getBusinessType().equals("RECEIVE")) {
				state = "已收件";
			} else {
				state = "已寄出";
			}
			drawableRes = R.drawable.line_history;
			break;
		}
		// Passing resource 0 here clears the bar's background, which is what an unmatched state
		// ends up with.
		holder.line.setBackgroundResource(drawableRes);
		holder.tv_state.setText(state);
		bitmapTools.display(holder.iv_express, myExpress.getFullPath(),
				R.drawable.default_icon);
		holder.tv_name.setText("收件人：" + myExpress.getReceiverName());
		// The server time is shown with its "T" separator turned into a space, so
		// "yyyy-MM-ddTHH:mm:ss" reads as "yyyy-MM-dd HH:mm:ss".
		holder.tv_time.setText("更新时间：" + myExpress.getUpdateTime().replace("T", " "));
		holder.tv_logistics_state.setText("物流状态："	+ myExpress.getLogisticsStatus());
		return convertView;
	}

	public void setList(List<ExpressListResponse.MyExpress> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView iv_type;
		ImageView iv_express;
		TextView tv_express_id;
		TextView tv_state;
		TextView tv_name;
		TextView tv_time;
		TextView tv_logistics_state;
		View line;
	}

}
