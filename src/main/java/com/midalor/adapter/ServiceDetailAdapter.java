/*
 * Shows service introduction images, one ImageView row for each URL string in the list. The row
 * view is inflated once and reused, with its ImageView kept in the tag. setList replaces the URLs
 * and redraws.
 */
package com.midalor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.ext.tools.BitmapTools;
import com.midalor.app.MainApplication;
import com.solnerix.app.R;

import java.util.List;

/**
 * 服务详情里的介绍图片，每行一张，地址是服务器返回的 imgUrl。
 */
public class ServiceDetailAdapter extends BaseAdapter {

	/**
	 * Entries are complete image URLs; no host is prepended to them. Must not be null.
	 */
	private List<String> list;
	private LayoutInflater inflater;
	private BitmapTools bitmapTools;

	public ServiceDetailAdapter(Activity activity, List<String> list) {
		this.list = list;
		inflater = activity.getLayoutInflater();
		bitmapTools = MainApplication.getInstance().getBitmapTools();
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
		ImageView iv_pic;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_service_detail, parent, false);
			iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			convertView.setTag(iv_pic);
		} else {
			iv_pic = (ImageView) convertView.getTag();
		}
		// Each bind calls display with this row's URL, passing default_icon as the default
		// drawable.
		bitmapTools.display(iv_pic, list.get(position), R.drawable.default_icon);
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
