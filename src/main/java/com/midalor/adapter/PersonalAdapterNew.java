/*
 * Feeds a ListView one row per MessageInfo, showing its content, its date and an unread marker.
 * getView inflates item_personal_message only when no recycled row is passed in, and caches the
 * row's three TextViews in a ViewHolder kept as the row's tag. setList swaps the backing list and
 * asks the list view to rebind.
 */
package com.midalor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midalor.entity.MessageResponse;
import com.solnerix.app.R;

import java.util.List;

public class PersonalAdapterNew extends BaseAdapter {
	private List<MessageResponse.MessageInfo> list;
	private LayoutInflater inflater;

	public PersonalAdapterNew(Activity activity, List<MessageResponse.MessageInfo> list) {
		this.list = list;
		this.inflater = activity.getLayoutInflater();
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
		// The position doubles as the id, so ids follow positions and shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder h = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_personal_message, null);
			h = new ViewHolder();
			h.messagetv = ((TextView) convertView.findViewById(R.id.village_notice_TV));
			h.dateTime_TV = ((TextView) convertView.findViewById(R.id.dateTime_TV));
			h.isreadtv = ((TextView) convertView.findViewById(R.id.isRead_TV));
			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();
		}
		h.messagetv.setText(list.get(position).getMsgContent());
		h.dateTime_TV.setText(list.get(position).getDateTime());

		// The comparison is exact and case-sensitive, so only UNREAD shows the marker; INVISIBLE
		// keeps the marker's space, so row layout stays the same either way.
		if (!list.get(position).getIsRead().equals("UNREAD")) {
			h.isreadtv.setVisibility(View.INVISIBLE);
		} else
			h.isreadtv.setVisibility(View.VISIBLE);

		return convertView;
	}

	/**
	 * The passed list itself is stored, and the notify call makes the visible rows rebind from it.
	 */
	public void setList(List<MessageResponse.MessageInfo> list) {
		this.list  = list;
		notifyDataSetChanged();
	}
	
	class ViewHolder {
		TextView messagetv;
		TextView isreadtv;
		TextView dateTime_TV;

	}

}
