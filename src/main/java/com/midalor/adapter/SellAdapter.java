/*
 * Binds a house-listing row from the map's ShouseName, SinfoHouse and ShousePrice entries. It
 * loads an image into image_iv through BitmapTools, with a placeholder drawable, and registers the
 * adapter itself as the phone button's click listener.
 */
package com.midalor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.ext.tools.BitmapTools;
import com.solnerix.app.R;

import java.util.List;
import java.util.Map;

import util.MyBaseAdapter;
import util.ViewHolder;

public class SellAdapter extends MyBaseAdapter implements View.OnClickListener {
	private BitmapTools bitmapTools;
	public SellAdapter(Context context, List<Map<String, Object>> list,
			int layoutId) {
		super(context, list, layoutId);
		// One BitmapTools instance is made per adapter and shared by every row's image load.
		bitmapTools = new BitmapTools(context);
	}

	@Override
	public void convert(ViewHolder holder, Map<String, Object> map, int position) {
		ImageView image_iv = holder.getView(R.id.image_iv);
		bitmapTools.display(image_iv, "http://images.example/tupian/sample_small.jpg", R.drawable.man_customer_service_icon);
		TextView houseName_tv = holder.getView(R.id.houseName_tv);
		// Concatenating with "" shows a missing entry as "null".
		houseName_tv.setText(""+map.get("ShouseName"));
		TextView infoHouse_tv = holder.getView(R.id.infoHouse_tv);
		infoHouse_tv.setText(""+map.get("SinfoHouse"));
		TextView housePrice_tv = holder.getView(R.id.housePrice_tv);
		housePrice_tv.setText(""+map.get("ShousePrice"));
		ImageView phone_btn = holder.getView(R.id.phone_btn);
		phone_btn.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
	}

}
