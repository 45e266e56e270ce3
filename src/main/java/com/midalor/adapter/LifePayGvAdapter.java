/*
 * Feeds a sticky-header grid of life-payment items. getView draws each item's icon and name, while
 * getHeaderId and getHeaderView read the same list to group items under category titles. Item
 * cells are recycled through a ViewHolder tag and header views through a TextView tag. setList
 * replaces the shared list, so items and headers change together.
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
import com.midalor.entity.UnionPayResponse;
import com.solnerix.app.R;

import java.util.List;

import widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

/**
 * 生活缴费网格：每格一个缴费项目的图标和名称。
 * 各项目带着所属分类的 headId/headName（MorePayActivity 填入），
 * getHeaderId/getHeaderView 按分类给出吸顶标题。
 */
public class LifePayGvAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

	/**
	 * Must not be null; count, items and headers all read it directly.
	 */
	private List<UnionPayResponse.UnionPayType.UnionPay> list;
	private LayoutInflater inflater;
	private BitmapTools bitmapTools;

	public LifePayGvAdapter(Context context, List<UnionPayResponse.UnionPayType.UnionPay> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		// Shared image loader from the application object.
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
			convertView = inflater.inflate(R.layout.item_life_pay_gv, parent, false);
			holder = new ViewHolder();
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UnionPayResponse.UnionPayType.UnionPay unionPay = list.get(position);
		// imgId 是图标的相对路径，拼在图片服务器后面
		bitmapTools.display(holder.iv_icon, "http://images.service.example" + unionPay.getImgId(),
				R.drawable.default_icon);
		// The name is set on every bind because cells are recycled.
		holder.tv_name.setText(unionPay.getUnionpayName());
		return convertView;
	}

	/**
	 * 同一分类的项目 headId 相同，归在同一个标题下。
	 */
	public long getHeaderId(int position) {
		// Returned as a long id. For example, two items with headId 3 both give 3 and share one
		// title.
		return list.get(position).getHeadId();
	}

	/**
	 * 分类标题：显示 headName。
	 */
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		TextView tv_header;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_life_pay_gv_header, parent, false);
			tv_header = (TextView) convertView.findViewById(R.id.tv_header);
			// The header tag holds the TextView, so a recycled header skips findViewById.
			convertView.setTag(tv_header);
		} else {
			tv_header = (TextView) convertView.getTag();
		}
		// The title comes from the item at this position, so each item carries its own category's
		// headName.
		tv_header.setText(list.get(position).getHeadName());
		return convertView;
	}

	/**
	 * 换成新列表（不复制）并刷新。
	 */
	public void setList(List<UnionPayResponse.UnionPayType.UnionPay> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView iv_icon;
		TextView tv_name;
	}
}
