/*
 * Binds a list of order addresses to ListView rows, each showing the recipient, the phone and one
 * joined address line. The list passed in is held as is, so later changes to it show after the
 * list view refreshes. Rows are recycled through a ViewHolder kept in each row's tag.
 */
package com.midalor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midalor.entity.OrderDetailResponseNew;
import com.solnerix.app.R;

import java.util.List;

/**
 * 更换收货地址弹窗里的地址列表：收货人、电话、地址（区域+详细地址）。
 */
public class AddressListLvAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Must not be null, because getCount and getView call it directly.
	 */
	private List<OrderDetailResponseNew.OrderDetailNew.OrderDetailAddress> list;

	public AddressListLvAdapter(Activity activity,
			List<OrderDetailResponseNew.OrderDetailNew.OrderDetailAddress> list) {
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
		// Ids are the positions themselves, so they are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh row needs inflating and view lookup. A recycled convertView already carries
		// its holder in the tag, which saves a findViewById on each bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_address_list_lv, parent, false);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_phone_number = (TextView) convertView.findViewById(R.id.tv_phone_number);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderDetailResponseNew.OrderDetailNew.OrderDetailAddress address = list.get(position);
		holder.tv_name.setText(address.getAddressPerson());
		holder.tv_phone_number.setText(address.getAddressPhone());
		// 区域和详细地址直接相连，与订单详情里的地址行一致
		holder.tv_address.setText(address.getAddressArea() + address.getAddressDetail());
		return convertView;
	}

	class ViewHolder {
		TextView tv_name;
		TextView tv_phone_number;
		TextView tv_address;
	}
}
