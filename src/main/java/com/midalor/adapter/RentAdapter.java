/*
 * Binds a rental listing row from a map: the house name, info and price entries become text, an
 * image is loaded into image_iv, and the phone button is routed to the adapter's own click
 * handler.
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

public class RentAdapter extends MyBaseAdapter implements View.OnClickListener {
	
	private BitmapTools bitmapTools;
	
	public RentAdapter(Context context, List<Map<String, Object>> list, int layoutResourceId) {
		super(context, list, layoutResourceId);
		// Built once from the given Context and reused by every convert call.
		bitmapTools=new BitmapTools(context);
	}

	@Override
	public void convert(ViewHolder holder, Map<String, Object> item, int position) {
		ImageView image_iv=(ImageView)holder.getView(R.id.image_iv);
		// The image address is a constant rather than a value from the item, so every row asks for
		// the same picture; man_customer_service_icon goes in as the third argument.
		bitmapTools.display(image_iv, "http://img3.redocn.com/tupian/20141030/sample_small.jpg", R.drawable.man_customer_service_icon);
		
		TextView houseName_tv = (TextView) holder.getView(R.id.houseName_tv);
		houseName_tv.setText("" + item.get("RhouseName"));
		
		TextView infoHouse_tv = (TextView) holder.getView(R.id.infoHouse_tv);
		infoHouse_tv.setText("" + item.get("RinfoHouse"));
		
		TextView housePrice_tv=(TextView) holder.getView(R.id.housePrice_tv);
		housePrice_tv.setText("" + item.get("RhousePrice"));
		
		ImageView phone_btn=(ImageView) holder.getView(R.id.phone_btn);
		// The adapter itself is the listener for every row's phone button, so onClick receives
		// only the clicked view and no position.
		phone_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
	}
}
