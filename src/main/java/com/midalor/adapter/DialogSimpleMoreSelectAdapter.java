/*
 * Binds the options of a multi-select dialog from maps holding a "name" and a Boolean "isChecked".
 * Each row shows a checked or unchecked box drawable beside its name.
 */
package com.midalor.adapter;

import android.content.Context;
import android.widget.TextView;

import com.solnerix.app.R;

import java.util.List;
import java.util.Map;

import util.MyBaseAdapter;
import util.ViewHolder;

public class DialogSimpleMoreSelectAdapter extends MyBaseAdapter {
	private boolean []checkeds;
	
	public DialogSimpleMoreSelectAdapter(Context context,List<Map<String, Object>> list,int resId){
		super(context, list, resId);
		// A snapshot taken once, at construction. Every map must hold a non-null Boolean under
		// "isChecked", or unboxing throws a NullPointerException.
		checkeds = new boolean[list.size()];
		for (int i = 0; i < list.size(); i++) {
			checkeds[i] = (Boolean) list.get(i).get("isChecked");
		}
	}
	
	@Override
	public void convert(ViewHolder holder, Map<String, Object> item, int position) {
		TextView selectStatusTv = (TextView) holder.getView(R.id.select_stutas_tv);
		TextView optionNameTv = (TextView) holder.getView(R.id.select_option_name_tv);
		// Reads the live map value rather than the snapshot, so a change to "isChecked" shows on
		// the next redraw.
		if((Boolean)item.get("isChecked") == true){
    		selectStatusTv.setBackgroundResource(R.drawable.check_pay_checked);
    	} else {
    		selectStatusTv.setBackgroundResource(R.drawable.checkbox_pay_normal);
    	}
		// Concatenating with an empty string turns a missing name into the text "null".
		optionNameTv.setText(item.get("name")+"");
	}

}
