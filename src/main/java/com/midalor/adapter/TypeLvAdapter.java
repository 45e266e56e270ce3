/*
 * Lists product categories, one TextView per row, and highlights the row at checkPosition.
 * setCheckPosition stores the choice and redraws. getView compares each position with it, so only
 * the selected row takes the highlight colours.
 */
package com.midalor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midalor.entity.ShopResponse;
import com.solnerix.app.R;

import java.util.List;

/**
 * 社区超市左侧的商品分类列表，选中的分类高亮。
 */
public class TypeLvAdapter extends BaseAdapter {

	private List<ShopResponse.ShopAndLabel.Label> list;
	private LayoutInflater inflater;
	/**
	 * Needed to read the colour resources on each bind.
	 */
	private Context context;
	/**
	 * Starts at 0, so the first category is highlighted before any selection is made.
	 */
	private int checkPosition = 0;

	public TypeLvAdapter(Context context, List<ShopResponse.ShopAndLabel.Label> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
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
		TextView tv_type;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_type_lv, parent, false);
			tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			convertView.setTag(tv_type);
		} else {
			tv_type = (TextView) convertView.getTag();
		}
		tv_type.setText(list.get(position).getProductLabelName());
		// 选中项白底主题色字，其余灰底灰字
		if (position == checkPosition) {
			// The colours are ARGB ints; the 0xFF alpha makes both backgrounds fully opaque.
			tv_type.setBackgroundColor(0xFFFFFFFF);
			tv_type.setTextColor(context.getResources().getColor(R.color.app_main_color));
		} else {
			tv_type.setBackgroundColor(0xFFF2F2F2);
			tv_type.setTextColor(context.getResources().getColor(R.color.gray_text));
		}
		return convertView;
	}

	/**
	 * 换成新列表（不复制）并刷新。
	 */
	public void setList(List<ShopResponse.ShopAndLabel.Label> list) {
		// Keeps checkPosition, so after the lists are swapped the same index stays highlighted.
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCheckPosition() {
		return checkPosition;
	}

	/**
	 * 记下选中的分类并刷新高亮。
	 */
	public void setCheckPosition(int checkPosition) {
		// Not range-checked; a value outside the list, such as -1, highlights no row.
		this.checkPosition = checkPosition;
		notifyDataSetChanged();
	}
}
