/*
 * Lists community notices with an image, title and date, using recycled rows that keep a
 * ViewHolder in their tag. Images load through the application's shared BitmapTools, and setList
 * replaces the backing list, then redraws.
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
import com.midalor.entity.ViallageNoticeReaponse;
import com.solnerix.app.R;

import java.util.List;

/**
 * 小区公告列表：图片、标题和发布时间。
 */
public class ViallageNoticeAdapter extends BaseAdapter {

	/**
	 * Must not be null; getCount and getView call it directly.
	 */
	private List<ViallageNoticeReaponse.ViallageNotice> list;
	private LayoutInflater inflater;
	private BitmapTools bitmapTools;

	public ViallageNoticeAdapter(Context context, List<ViallageNoticeReaponse.ViallageNotice> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		// Shared loader from the application object, the same one other adapters fetch.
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
		// Ids are positions, so their meaning changes after setList.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated against parent without attaching, so the row gets layout params built by
			// the parent from the item layout.
			convertView = inflater.inflate(R.layout.item_viallage_notice, parent, false);
			holder = new ViewHolder();
			holder.iv_notice = (ImageView) convertView.findViewById(R.id.iv_notice);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			// Stored once on a new row; recycled rows read it back through getTag.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ViallageNoticeReaponse.ViallageNotice notice = list.get(position);
		// 图片是相对路径，与公告页顶部图片同一个图片服务器
		bitmapTools.display(holder.iv_notice,
				"http://images.community-app.example" + notice.getNewsImg(), R.drawable.default_icon);
		holder.tv_title.setText(notice.getNewsTitle());
		// The date is shown as given, with no parsing or reformatting.
		holder.tv_date.setText(notice.getNewsDate());
		return convertView;
	}

	/**
	 * 换成新列表（不复制）并刷新。
	 */
	public void setList(List<ViallageNoticeReaponse.ViallageNotice> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView iv_notice;
		TextView tv_title;
		TextView tv_date;
	}
}
