package com.midalor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnerix.app.R;

import java.util.List;

/**
 * 报修选择房屋（或投诉选择类型）对话框里的文字列表。
 */
public class ChooseHouseAdapter extends BaseAdapter {

	private List<String> list;
	private LayoutInflater inflater;

	public ChooseHouseAdapter(List<String> list, Context context) {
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
		TextView tv_house;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_choose_house, parent, false);
			tv_house = (TextView) convertView.findViewById(R.id.tv_house);
			convertView.setTag(tv_house);
		} else {
			tv_house = (TextView) convertView.getTag();
		}
		tv_house.setText(list.get(position));
		return convertView;
	}
}
