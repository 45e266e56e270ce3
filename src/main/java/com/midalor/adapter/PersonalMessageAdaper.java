/*
 * Binds one map-backed message row through MyBaseAdapter's convert hook: the content, date and
 * message id entries are written as text, and the isRead entry decides whether the unread marker
 * shows.
 */
package com.midalor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solnerix.app.R;

import java.util.List;
import java.util.Map;

import util.MyBaseAdapter;
import util.ViewHolder;

public class PersonalMessageAdaper extends MyBaseAdapter {
	public PersonalMessageAdaper(Context context, List<Map<String, Object>> list, int layoutResourceId) {
		super(context, list, layoutResourceId);
	}

	@Override
	public void convert(ViewHolder holder, Map<String, Object> item, int position) {
		TextView messagetv = (TextView) holder.getView(R.id.message_TV);
		TextView dateTime_TV = (TextView) holder.getView(R.id.dateTime_TV);
		TextView msgIdtv = (TextView) holder.getView(R.id.msgId);

		// GONE both hides the id view and removes its layout space, so the id sits in the row
		// without being displayed.
		msgIdtv.setVisibility(View.GONE);
		msgIdtv.setText("" + item.get("msgId"));
		messagetv.setText("" + item.get("msgContent"));
		dateTime_TV.setText("" + item.get("dateTime"));
		// Concatenating onto an empty string turns a missing key into the text null, so the check
		// below never meets a null and any value but UNREAD hides the marker.
		String isread = "" + item.get("isRead");

		TextView isreadtv = (TextView) holder.getView(R.id.isRead_TV);
		if (!isread.equals("UNREAD")) {
			isreadtv.setVisibility(View.INVISIBLE);
		} else
			isreadtv.setVisibility(View.VISIBLE);

	}
}
