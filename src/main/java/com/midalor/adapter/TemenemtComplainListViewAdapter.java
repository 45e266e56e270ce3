/*
 * Lists complaint records with a community image, order number, content, time and an unread-reply
 * dot. Rows are recycled with a ViewHolder in the tag, and every bind resets each view, including
 * the dot's visibility.
 */
package com.midalor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.ext.tools.BitmapTools;
import com.midalor.entity.TemenemtComplainResponse;
import com.solnerix.app.R;

import java.util.List;

/**
 * 投诉建议列表：社区图片、单号、内容、时间，有未读回复（newChat）时显示红点。
 */
public class TemenemtComplainListViewAdapter extends BaseAdapter {

	/**
	 * Must not be null; count and bind read it directly.
	 */
	private List<TemenemtComplainResponse.TemenemtComplain> list;
	private LayoutInflater inflater;
	/**
	 * Passed in by the caller rather than taken from the application object.
	 */
	private BitmapTools bitmapTools;

	public TemenemtComplainListViewAdapter(Activity activity,
			List<TemenemtComplainResponse.TemenemtComplain> list, BitmapTools bitmapTools) {
		this.list = list;
		// Must not be null, since getView calls display on it for each row.
		this.bitmapTools = bitmapTools;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_temenemt_complain_list, parent, false);
			holder = new ViewHolder();
			holder.iv_community = (ImageView) convertView.findViewById(R.id.iv_community);
			holder.tv_order = (TextView) convertView.findViewById(R.id.tv_order);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			// Kept as a plain View, since only its visibility changes.
			holder.v_new_chat = convertView.findViewById(R.id.v_new_chat);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TemenemtComplainResponse.TemenemtComplain complain = list.get(position);
		// The community image value is appended to a fixed host, with default_icon as the default
		// drawable.
		bitmapTools.display(holder.iv_community,
				"http://images.midalor.example" + complain.getCommunityImg(), R.drawable.default_icon);
		holder.tv_order.setText(complain.getComplainOrder());
		holder.tv_content.setText(complain.getComplainContent());
		holder.tv_time.setText(complain.getComplainTime());
		// Set in both branches, so a recycled row that showed the dot hides it for an item with no
		// new reply.
		holder.v_new_chat.setVisibility(complain.isNewChat() ? View.VISIBLE : View.GONE);
		return convertView;
	}

	/**
	 * 换成新列表（不复制）并刷新。
	 */
	public void setList(List<TemenemtComplainResponse.TemenemtComplain> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView iv_community;
		TextView tv_order;
		TextView tv_content;
		TextView tv_time;
		View v_new_chat;
	}
}
