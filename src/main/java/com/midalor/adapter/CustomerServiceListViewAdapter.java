/*
 * Lists customer-service staff with an avatar, name, position, phone and a star rating. Each row
 * is inflated once, keeps its views in a ViewHolder tag and is rebound from the CustomerService at
 * the given position. setList swaps the list without copying it and redraws.
 */
package com.midalor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.ext.tools.BitmapTools;
import com.midalor.app.MainApplication;
import com.midalor.entity.CustomerServiceListResponse;
import com.solnerix.app.R;

import java.util.List;

/**
 * 专属客服列表：头像、姓名、职位、电话和星级。
 */
public class CustomerServiceListViewAdapter extends BaseAdapter {

	/**
	 * Must not be null: getCount, getItem and getView call it directly.
	 */
	private List<CustomerServiceListResponse.CustomerService> list;
	private LayoutInflater inflater;
	private BitmapTools bitmapTools;

	public CustomerServiceListViewAdapter(Context context,
			List<CustomerServiceListResponse.CustomerService> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		// Shared image loader from the application object, used here for the staff avatars.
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
		// The position doubles as the id, which only stays meaningful until setList replaces the
		// list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_customer_service_list, parent, false);
			holder = new ViewHolder();
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_position = (TextView) convertView.findViewById(R.id.tv_position);
			holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
			holder.ratingbar = (RatingBar) convertView.findViewById(R.id.ratingbar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CustomerServiceListResponse.CustomerService service = list.get(position);
		// 头像地址与客服详情页相同
		bitmapTools.display(holder.iv_head, "http://images.appsite.example" + service.getStaffImg(),
				R.drawable.defult_service_headimg);
		holder.tv_name.setText(service.getUserName());
		holder.tv_position.setText(service.getPosition());
		holder.tv_phone.setText(service.getStaffMobile());
		// The cast turns the star level into the float that RatingBar takes, so a level of 4 is
		// set as 4.0f.
		holder.ratingbar.setRating((float) service.getStarLevel());
		return convertView;
	}

	/**
	 * 换成新列表（不复制）并刷新。
	 */
	public void setList(List<CustomerServiceListResponse.CustomerService> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView iv_head;
		TextView tv_name;
		TextView tv_position;
		TextView tv_phone;
		RatingBar ratingbar;
	}
}
