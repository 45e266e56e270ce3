/*
 * Binds a list of string maps to rows with an optional icon, a name and an optional description.
 * This lets one adapter serve both company rows and name-only type rows. Each bind sets visibility
 * in both directions because rows are recycled.
 */
package com.midalor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.ext.tools.BitmapTools;
import com.midalor.app.MainApplication;
import com.solnerix.app.R;

import java.util.List;
import java.util.Map;

/**
 * 寄件页右侧抽屉：快递公司（name、url 图标、des 描述）或快递类型（只有 name）。
 * 没有图标或描述的行把对应的控件隐藏。
 */
public class ExpressChooseListAdapter extends BaseAdapter {

	/**
	 * Rows read the keys "name", "url" and "des"; a missing key gives null from get.
	 */
	private List<Map<String, String>> list;
	private LayoutInflater inflater;
	private BitmapTools bitmapTools;

	public ExpressChooseListAdapter(Context context, List<Map<String, String>> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_express_choose_list, parent, false);
			holder = new ViewHolder();
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_des = (TextView) convertView.findViewById(R.id.tv_des);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = list.get(position);
		holder.tv_name.setText(map.get("name"));
		String url = map.get("url");
		// A null or empty url, or the literal text "null", hides the icon. A map holding only
		// "name" shows just the name.
		if (TextUtils.isEmpty(url) || "null".equals(url)) {
			holder.iv_icon.setVisibility(View.GONE);
		} else {
			// Made visible again here, because a name-only item may have hidden the icon on this
			// recycled row.
			holder.iv_icon.setVisibility(View.VISIBLE);
			// The url is used as a full address, with no host prefix added.
			bitmapTools.display(holder.iv_icon, url, R.drawable.default_icon);
		}
		String des = map.get("des");
		// isEmpty counts null as empty, so a map without "des" hides the description line.
		if (TextUtils.isEmpty(des)) {
			holder.tv_des.setVisibility(View.GONE);
		} else {
			holder.tv_des.setVisibility(View.VISIBLE);
			holder.tv_des.setText(des);
		}
		return convertView;
	}

	/**
	 * 换成新列表（不复制）并刷新。
	 */
	public void setList(List<Map<String, String>> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView iv_icon;
		TextView tv_name;
		TextView tv_des;
	}
}
