/*
 * Binds rows of a map-based list to a name, a price, an image and an add button. Every row loads
 * the same fixed image address with a placeholder icon. The adapter registers itself as the click
 * listener for every add button.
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

public class NearBySingleAdapter extends MyBaseAdapter implements View.OnClickListener{
	private BitmapTools bitmapTools;
	public NearBySingleAdapter(Context context, List<Map<String, Object>> list,int itemResourcesId) {
		super(context, list, itemResourcesId);
		bitmapTools = new BitmapTools(context);
	}

	@Override
	public void convert(ViewHolder maper, Map<String, Object> map, int position) {
		ImageView nearbyImg = (ImageView) maper.getView(R.id.image_iv);
		TextView foodNameTV = (TextView) maper.getView(R.id.foodNameTV);
		TextView priceTV = (TextView) maper.getView(R.id.priceTV);
		TextView addTV = (TextView) maper.getView(R.id.add_pulsTV);
		
		// The image address is a fixed constant, so every row shows the same picture whatever its
		// map holds.
		bitmapTools.display(nearbyImg, "http://img3.redocn.com/tupian/20141030/sample_3348097_small.jpg", R.drawable.man_customer_service_icon);
		foodNameTV.setText(map.get("foodName")+"");
		priceTV.setText(map.get("price")+"");
		// The one adapter instance handles every row's add button, so onClick cannot tell rows
		// apart except through the clicked view.
		addTV.setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {

	}

}
