/*
 * Shows the goods of an order detail in recycled rows, with a picture, name, quantity and price
 * for each item. getView inflates once per recycled view, caches the child views in a ViewHolder,
 * then reads the item at that position. setList swaps the items and redraws.
 */
package com.midalor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.ext.tools.BitmapTools;
import com.midalor.app.MainApplication;
import com.midalor.entity.OrderDetailResponse;
import com.midalor.view.RoundImageView;
import com.solnerix.app.R;

import java.util.List;

/***
 * 订单详情 商品列表适配器
 *
 */
public class OrderDetailLvAdapter extends BaseAdapter {

	private List<OrderDetailResponse.OrderDetail.OrderDetailItem> list;
	private LayoutInflater inflater;
	private BitmapTools bitmapTools ;

	public OrderDetailLvAdapter(Activity activity,List<OrderDetailResponse.OrderDetail.OrderDetailItem> list) {
		
		this.inflater = activity.getLayoutInflater();
		this.list = list ;
		// Uses the application's shared bitmap loader instead of building one per adapter.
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
		ViewHolder holder = null;
		if (convertView == null) {
			// A null parent means the root's layout parameters from the XML are ignored.
			convertView = inflater.inflate(R.layout.item_order_detail_lsv, null);
			holder = new ViewHolder();
			holder.riv_goods_pic = (RoundImageView) convertView.findViewById(R.id.riv_goods_pic);
			holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
			holder.tv_good_count = (TextView) convertView.findViewById(R.id.tv_good_count);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			convertView.setTag(holder);// 绑定ViewHolder对象
		} else {
			holder = (ViewHolder) convertView.getTag();// 取出ViewHolder对象
		}
		// Each picture comes from the item's image path appended to a fixed host prefix, with
		// default_icon as the placeholder.
		bitmapTools.display(holder.riv_goods_pic, "http://images.service.example" +
				list.get(position).getImgUrl(), R.drawable.default_icon);
		holder.tv_name.setText(list.get(position).getName());
		holder.tv_good_count.setText("数量："+list.get(position).getAmount());
		// The price is the item's money value as given, after a yen sign, with no number
		// formatting.
		holder.tv_price.setText("¥"+list.get(position).getMoney());

		return convertView;
	}

	/**
	 * 改变listview的dataResource
	 *
	 * @param list
	 */
	public void setList(List<OrderDetailResponse.OrderDetail.OrderDetailItem> list) {
		// Replaces the reference instead of copying it, so later changes to the caller's list show
		// up on the next redraw.
		this.list = list;
		this.notifyDataSetChanged();
	}

	class ViewHolder {
		public RoundImageView riv_goods_pic ;
		public TextView tv_name ;
		public TextView tv_good_count ;
		public TextView tv_price ;

	}

}
