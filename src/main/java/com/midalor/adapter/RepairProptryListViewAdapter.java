/*
 * Lists repair records, writing each RepairProptry's community name, start time, description and
 * state text into a row. Rows are recycled, and their TextViews are cached in a ViewHolder kept as
 * the row's tag. setList swaps in a new list and tells the list view to rebind.
 */
package com.midalor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.ext.tools.BitmapTools;
import com.midalor.entity.RepairProptryListResponse;
import com.solnerix.app.R;

import java.util.List;

/**
 * 报修记录适配器---外
 */
public class RepairProptryListViewAdapter extends BaseAdapter {
	private List<RepairProptryListResponse.RepairProptry> list;
	private BitmapTools bitmapTools;
	private LayoutInflater inflater;

	public RepairProptryListViewAdapter(Activity activity, List<RepairProptryListResponse.RepairProptry> list) {
		this.list = list;
		bitmapTools = new BitmapTools(activity);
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			// With a null parent, the layout_ attributes on the layout's root are not applied, so
			// the list view gives the row default layout params.
			view = inflater.inflate(R.layout.item_repairing_layout_new, null);
			holder = new ViewHolder();
			holder.communityNameTV = ((TextView)view.findViewById(R.id.communityNameTV));
			holder.repairStartTimeTV = ((TextView)view.findViewById(R.id.repairStartTimeTV));
			holder.repairDiscriptionTV = ((TextView)view.findViewById(R.id.repairDiscriptionTV));
			holder.stateContentTV = ((TextView)view.findViewById(R.id.stateContentTV));
			holder.otherTV = ((TextView)view.findViewById(R.id.otherTV));
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		

		// All four texts are rewritten on every call, so a recycled view never keeps the previous
		// record's values.
		holder.communityNameTV.setText(list.get(position).getCommunityName());
		holder.repairStartTimeTV.setText(list.get(position).getRepairStartTime());
		holder.repairDiscriptionTV.setText(list.get(position).getRepairDiscription());
		holder.stateContentTV.setText(list.get(position).getStateContent());
		
		return view;
	}

	class ViewHolder {
		TextView communityNameTV ;
		TextView repairStartTimeTV;
		TextView repairDiscriptionTV;
		TextView stateContentTV;
		TextView otherTV;
	}
	
	/**
	 * The passed list itself is kept, so later changes to it show only after another
	 * notifyDataSetChanged.
	 */
	public void setList(List<RepairProptryListResponse.RepairProptry> list){
		this.list = list;
		notifyDataSetChanged();
	}
}
