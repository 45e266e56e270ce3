/*
 * Binds a list of picture entries so that every entry but the last shows a local image with a
 * delete button, and the last entry is a fixed add-picture tile. The adapter does not remove
 * entries itself. A click on a delete button passes the row position to the listener set through
 * setOnImgEditListener.
 */
package com.midalor.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.ext.tools.BitmapTools;
import com.solnerix.app.R;

import java.util.List;
import java.util.Map;

import util.LogUtils;
import util.MyBaseAdapter;
import util.ViewHolder;

/**
 * 添加图片
 * */
public class AddPictureAdapter extends MyBaseAdapter {
	/**
	 * Receives delete clicks. It must be set before any delete button is clicked, because the
	 * click handler calls it without a null check.
	 */
	private ImgEditListener OnImgEditListener;//自定义编辑图片监听事件
	private BitmapTools bitmapTools;//网络请求图片
	
	public AddPictureAdapter(Context context,List<Map<String, Object>> list,int resId){
		super(context, list, resId);
		bitmapTools=new BitmapTools(context);
	}
	
	
	public interface ImgEditListener{
		public void deletePicture(int position);
	}
	public void setOnImgEditListener(ImgEditListener OnImgEditListener) {
		this.OnImgEditListener = OnImgEditListener;
	}
	
	@Override
	public void convert(ViewHolder holder, Map<String, Object> item, final int position) {

		final ImageView myImageView = (ImageView)holder.getView(R.id.image);
		TextView deletBtn = (TextView)holder.getView(R.id.delete_btn);
		LogUtils.e("图片:"+list.get(position).get("url"));
		LogUtils.e("list.size :"+list.size());
		// The last position is kept for the add tile. A list of 3 entries shows pictures at
		// positions 0 and 1 and the add icon at position 2.
		if (position == list.size()-1) {//添加图片
			myImageView.setImageResource(R.drawable.add_pic);
			deletBtn.setVisibility(View.INVISIBLE);
		} else if(position<list.size()-1) {
			LogUtils.e("url:"+item.get("url"));
			// The url value is used as a local file path. createFromPath returns null for a file
			// it cannot read, which leaves the image view empty.
			Drawable drawable = Drawable.createFromPath(item.get("url")+"");
			myImageView.setImageDrawable(drawable);
			deletBtn.setVisibility(View.VISIBLE);
		}
		// A new listener is attached on every bind, so it always carries the position of the row
		// now shown rather than that of a recycled row.
		deletBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OnImgEditListener.deletePicture(position);
			}
		});
	}

}
