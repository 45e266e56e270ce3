/*
 * Binds news items into rows with a wide banner image, title, subtitle and date. Banner size is
 * worked out once in the constructor from the width that CommonUtil.getWidth returns, and the same
 * LayoutParams object is applied to every inflated row. setList swaps the data and redraws.
 */
package com.midalor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.ext.tools.BitmapTools;
import com.midalor.app.MainApplication;
import com.midalor.entity.InformationResponse;
import com.solnerix.app.R;

import java.util.List;

import util.CommonUtil;

/**
 * 资讯 listview适配器
 */
public class InformationListViewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Shared by all rows, so every banner gets the same width and height.
	 */
	private LinearLayout.LayoutParams params;
	private BitmapTools bitmapTools;
	private List<InformationResponse.InformationInfo> list;

	public InformationListViewAdapter(Activity context,
			List<InformationResponse.InformationInfo> list) {
		inflater = context.getLayoutInflater();
		// Height is width divided by 2.4, cast to int; e.g. a width of 1080 gives 450 and a width
		// of 720 gives 300.
		params = new LinearLayout.LayoutParams(CommonUtil.getWidth(context),
				(int) (CommonUtil.getWidth(context) / 2.4));
		bitmapTools = MainApplication.getInstance().getBitmapTools();
		this.list = list;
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
			convertView = inflater.inflate(R.layout.item_information_listview,
					null);
			holder = new ViewHolder();
			holder.iv_item_information = (ImageView) convertView
					.findViewById(R.id.iv_item_information);
			holder.tv_item_information = (TextView) convertView
					.findViewById(R.id.tv_item_information);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_title_2 = (TextView) convertView
					.findViewById(R.id.tv_title_2);
			// The size is applied only when a row is first inflated, and a recycled row keeps it.
			holder.iv_item_information.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_item_information.setText(list.get(position).getTitle());
		holder.tv_title_2.setText(list.get(position).getDeputyTitle());
		holder.tv_date.setText(list.get(position).getInformationDate());
		// The news image path is appended to a fixed host prefix, and default_icon is the fallback
		// image.
		bitmapTools.display(holder.iv_item_information,
				"http://images.example"
						+ list.get(position).getNewsImg(),
				R.drawable.default_icon);
		return convertView;
	}

	class ViewHolder {
		ImageView iv_item_information;
		TextView tv_item_information;
		TextView tv_date;
		TextView tv_title_2;
	}
	
	/**
	 * Replacing the list and notifying makes getCount and getView read the new items on the next
	 * layout.
	 */
	public void setList(List<InformationResponse.InformationInfo> list){
		this.list=list;
		notifyDataSetChanged();
	}

}
