/*
 * Shows the cart of a ShoppingListActivity, one row per product with its name, price and count,
 * and routes the plus and minus buttons back to that activity. The adapter changes no counts
 * itself. It hands the tap, the position and the product to changeCount.
 */
package com.midalor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midalor.entity.ShoppingListProductResponse;
import com.solnerix.app.R;
import com.solnerix.app.ShoppingListActivity;

import java.util.List;

/**
 * 无人店购物清单：商品名、单价、数量，加减按钮交给 ShoppingListActivity.changeCount
 * （数量为 1 时再减由页面询问是否移除）。
 */
public class ShoppingListAdapter extends BaseAdapter {

	private List<ShoppingListProductResponse.ShoppingListProduct> list;
	private LayoutInflater inflater;
	/**
	 * Kept as the concrete activity type so that the click handlers can call its changeCount.
	 */
	private ShoppingListActivity activity;

	public ShoppingListAdapter(ShoppingListActivity activity,
			List<ShoppingListProductResponse.ShoppingListProduct> list) {
		this.activity = activity;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_shopping_list, parent, false);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			holder.tv_add = (TextView) convertView.findViewById(R.id.tv_add);
			holder.tv_minus = (TextView) convertView.findViewById(R.id.tv_minus);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// position and product are final so the anonymous listeners below can capture them.
		final ShoppingListProductResponse.ShoppingListProduct product = list.get(position);
		holder.tv_name.setText(product.getProductName());
		// Price and count are rendered as text. A price of 9.9 shows as ¥9.9, and a count of 2 as
		// "2".
		holder.tv_price.setText("¥" + product.getProductPrice());
		holder.tv_count.setText("" + product.getBuyCount());
		// 监听每次绑定时重设，回收的行不会改到上一个商品
		holder.tv_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// true marks the plus button; the minus handler below passes false.
				activity.changeCount(true, position, product);
			}
		});
		holder.tv_minus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.changeCount(false, position, product);
			}
		});
		return convertView;
	}

	/**
	 * 换成新列表（不复制）并刷新。
	 */
	public void setList(List<ShoppingListProductResponse.ShoppingListProduct> list) {
		// Kept, not copied. Must not be null, since getCount calls size on it.
		this.list = list;
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView tv_name;
		TextView tv_price;
		TextView tv_count;
		TextView tv_add;
		TextView tv_minus;
	}
}
