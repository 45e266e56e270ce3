/*
 * Feeds a grid of convenience-service types, each cell an icon loaded by URL plus a title. Cells
 * are recycled through a ViewHolder in the tag, and setList replaces the backing list and
 * refreshes.
 */
package com.midalor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.ext.tools.BitmapTools;
import com.midalor.app.MainApplication;
import com.midalor.entity.ConvenienceServiceListResponse;
import com.solnerix.app.R;

import java.util.List;

/**
 * 便民服务九宫格：每格一个服务类型的图标和名称。
 */
public class ConveniencesServiceAdapter extends BaseAdapter {

	/**
	 * Held without copying. Must not be null, since getCount calls size on it.
	 */
	private List<ConvenienceServiceListResponse.ConvenienceService> list;
	private LayoutInflater inflater;
	private BitmapTools bitmapTools;

	public ConveniencesServiceAdapter(Context context,
			List<ConvenienceServiceListResponse.ConvenienceService> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		// The image loader is shared through the application object rather than created per
		// adapter.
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
			convertView = inflater.inflate(R.layout.item_conveniences_service, parent, false);
			holder = new ViewHolder();
			holder.iv_service = (ImageView) convertView.findViewById(R.id.iv_service);
			holder.tv_service = (TextView) convertView.findViewById(R.id.tv_service);
			// The holder is stored once at inflation; later binds of this cell read it back
			// instead of searching the view tree.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ConvenienceServiceListResponse.ConvenienceService service = list.get(position);
		// 图标是相对路径，拼在图片服务器后面
		bitmapTools.display(holder.iv_service,
				"http://images.service.example" + service.getServiceTypeImg(), R.drawable.default_icon);
		// The title is set on every bind, because a recycled cell still shows the previous
		// service's name.
		holder.tv_service.setText(service.getServiceTypeTitle());
		return convertView;
	}

	/**
	 * 换成新列表（不复制）并刷新。
	 */
	public void setList(List<ConvenienceServiceListResponse.ConvenienceService> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView iv_service;
		TextView tv_service;
	}
}
