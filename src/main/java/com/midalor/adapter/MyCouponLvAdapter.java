/*
 * Shows a list of coupon objects in recycled rows that hold their child views in a ViewHolder.
 * getView picks the row background and stamp from the coupon status. It shows either the cash
 * amount block or the discount block from the template, then fills the name, expiry and
 * description. setList swaps the backing list and redraws.
 */
package com.midalor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midalor.entity.CouponsResponse;
import com.solnerix.app.R;

import java.util.List;

/***
 * 我的优惠券列表适配器
 *
 */
public class MyCouponLvAdapter extends BaseAdapter {

	/**
	 * Always read live by getCount and getView, so replacing it through setList takes effect on
	 * the next redraw.
	 */
	private List<CouponsResponse.Coupon> list;
	private LayoutInflater inflater;

	public MyCouponLvAdapter(Activity activity,List<CouponsResponse.Coupon> list) {
		this.list = list;
		this.inflater = activity.getLayoutInflater();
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
		// The row position doubles as the id, so ids are not stable across setList.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new layout is inflated only when the list has no recycled view. Otherwise the cached
		// holder saves repeated findViewById lookups.
		if (convertView == null) {
			// With a null parent, the root's layout parameters from the XML are not applied.
			convertView = inflater.inflate(R.layout.item_my_coupon, null);
			holder = new ViewHolder();
			holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
			holder.ll_money = (LinearLayout) convertView.findViewById(R.id.ll_money);
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);

			holder.ll_discount = (LinearLayout) convertView.findViewById(R.id.ll_discount);
			holder.tv_discount = (TextView) convertView.findViewById(R.id.tv_discount);

			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_use_time = (TextView) convertView.findViewById(R.id.tv_use_time);
			holder.tv_description = (TextView) convertView.findViewById(R.id.tv_description);

			holder.iv_state = (ImageView) convertView.findViewById(R.id.iv_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CouponsResponse.Coupon coupon = list.get(position);

		// Switching on a null status throws. A status outside the three cases leaves the
		// background and stamp as they were for the row this view last showed.
		switch (coupon.getCouponStatus()) {
			case "UNUSED":
				holder.rl.setBackgroundResource(R.drawable.coupon_1);
				// Unused coupons hide the stamp, because a recycled view may still show a used or
				// expired one.
				holder.iv_state.setVisibility(View.GONE);
				break;
			case "USED":
				holder.rl.setBackgroundResource(R.drawable.coupon_3);
				holder.iv_state.setVisibility(View.VISIBLE);
				holder.iv_state.setImageResource(R.drawable.used);
				break;
			case "EXPIRED":
				holder.rl.setBackgroundResource(R.drawable.coupon_2);
				holder.iv_state.setVisibility(View.VISIBLE);
				holder.iv_state.setImageResource(R.drawable.expired);
				break;
		}

		// A null template throws. A template other than cash or discount leaves both amount blocks
		// as the recycled view had them.
		if (coupon.getTemplate().equals("cash")) {
			holder.ll_money.setVisibility(View.VISIBLE);
			holder.ll_discount.setVisibility(View.GONE);
			// If the amount has a fraction, the (int) cast drops it, so 9.9 would show as 9.
			holder.tv_money.setText("" + (int) coupon.getMoney());
		} else if (coupon.getTemplate().equals("discount")) {
			holder.ll_money.setVisibility(View.GONE);
			holder.ll_discount.setVisibility(View.VISIBLE);
			holder.tv_discount.setText("" + coupon.getDiscount());
		}
		holder.tv_name.setText(coupon.getCouponName());
		holder.tv_use_time.setText(coupon.getExpiredDate());
		holder.tv_description.setText(coupon.getDescription());

		return convertView;
	}

	/**
	 * 改变listview的dataResource
	 *
	 * @param list
	 */
	public void setList(List<CouponsResponse.Coupon> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	/**
	 * An inner class, so each holder also refers to its adapter. It lives in the view's tag from
	 * first inflation on.
	 */
	class ViewHolder {
		public RelativeLayout rl;
		public LinearLayout ll_money;
		public TextView tv_money;

		public LinearLayout ll_discount;
		public TextView tv_discount;

		public TextView tv_name;
		public TextView tv_use_time;
		public TextView tv_description ;

		public ImageView iv_state;

	}

}
