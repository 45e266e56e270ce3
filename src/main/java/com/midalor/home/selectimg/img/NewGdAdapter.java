/*
 * Grid adapter over a caller-owned list of PhotoModel items: a cell shows an add-picture icon when
 * the path is "default" and otherwise a thumbnail of the local file. The adapter keeps a reference
 * to the list, so after the caller changes it, the caller must call notifyDataSetChanged to
 * redraw.
 */
package com.midalor.home.selectimg.img;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.photoselector.model.PhotoModel;
import com.solnerix.app.R;

import java.util.List;

/**
 * 报修/投诉页的图片网格。列表最后一项的路径是 "default"，显示为“添加图片”格；
 * 其余项用 universal-image-loader 显示本地照片缩略图。
 */
public class NewGdAdapter extends BaseAdapter {

	private List<PhotoModel> list;
	private LayoutInflater inflater;

	public NewGdAdapter(Activity activity, List<PhotoModel> list) {
		this.list = list;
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
		ImageView iv_img;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_new_gd, parent, false);
			iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			// The ImageView is stored as the tag so that recycled cells skip findViewById.
			convertView.setTag(iv_img);
		} else {
			iv_img = (ImageView) convertView.getTag();
		}
		String path = list.get(position).getOriginalPath();
		// 回收的格子可能还在加载别的图片，先取消
		ImageLoader.getInstance().cancelDisplayTask(iv_img);
		if ("default".equals(path)) {
			iv_img.setImageResource(R.drawable.add_pic);
		} else {
			ImageLoader.getInstance().displayImage("file://" + path, iv_img);
		}
		return convertView;
	}
}
