/*
 * Binds each option map's nodeVal into a single text view. SelectItemLayoutAdapter uses it to list
 * one level's choices in its picker dialog; a missing nodeVal shows as "null".
 */
package com.midalor.adapter;

import android.content.Context;
import android.widget.TextView;

import com.solnerix.app.R;

import java.util.List;
import java.util.Map;

import util.MyBaseAdapter;
import util.ViewHolder;

/**
 * 绑定小区选择  数据适配器
 */
public class SelectHomeAddressAdapter extends MyBaseAdapter{

	public SelectHomeAddressAdapter(Context context,
			List<Map<String, Object>> list,int layoutId) {
		super(context, list, layoutId);
		
	}

	@Override
	public void convert(ViewHolder holder,Map<String ,Object> map,int position) {
		TextView textView = holder.getView(R.id.textview11);
		textView.setText(""+map.get("nodeVal"));
	}
	
}
