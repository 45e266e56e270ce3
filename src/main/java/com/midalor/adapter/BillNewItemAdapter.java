/*
 * Adapter over a list of maps for a given row layout whose convert step binds nothing, so each row
 * shows the inflated layout as it is. It also exposes a LayoutInflater built from the same
 * context.
 */
package com.midalor.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import java.util.List;
import java.util.Map;

import util.MyBaseAdapter;
import util.ViewHolder;

public class BillNewItemAdapter extends MyBaseAdapter {
	public LayoutInflater inflater;
	
	
	private boolean checked[];

	
	public BillNewItemAdapter(Context context,List<Map<String, Object>> list,int resId){
		super(context, list, resId);
		inflater=LayoutInflater.from(context);
	
		checked=new boolean[list.size()];
	}

	
	@Override
	public void convert(ViewHolder holder, Map<String, Object> item, final int position) {
		
	}

}
