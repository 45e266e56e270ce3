/*
 * Shows a list of strings as rows with one TextView each, and setList swaps in a new list and
 * refreshes.
 */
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
 * 选择列表（如银行名称），每行一个文字。
 */
public class ChooseListViewAdapter extends BaseAdapter {

	/**
	 * Must not be null, since getCount calls size on it.
	 */
	private List<String> list;
	private LayoutInflater inflater;

	public ChooseListViewAdapter(Context context, List<String> list) {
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
		// Ids equal positions, so after setList with a reordered list the same id points to a
		// different string.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv_choose;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_choose_list_view, parent, false);
			tv_choose = (TextView) convertView.findViewById(R.id.tv_choose);
			// With one view per row, the tag holds the TextView itself rather than a holder
			// object.
			convertView.setTag(tv_choose);
		} else {
			tv_choose = (TextView) convertView.getTag();
		}
		tv_choose.setText(list.get(position));
		return convertView;
	}

	/**
	 * 换成新列表（不复制）并刷新。
	 */
	public void setList(List<String> list) {
		this.list = list;
		notifyDataSetChanged();
	}
}
