/*
 * Fills each order row of a map-based list with the order number, type icon, state, time, a fixed
 * delivery note, a formatted total and a product image. The base adapter supplies recycled views
 * through ViewHolder and calls convert per row. The image loader is built per adapter, while the
 * number format comes from the application.
 */
package com.midalor.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.ext.tools.BitmapTools;
import com.midalor.app.MainApplication;
import com.solnerix.app.R;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import util.MyBaseAdapter;
import util.ViewHolder;

public class MyOrderListAdapter extends MyBaseAdapter{
	private BitmapTools bitmapTools;
	/**
	 * The application's shared formatter, so totals look the same as elsewhere in the app.
	 */
	private DecimalFormat decimalFormat;
	
	public MyOrderListAdapter(Context context, List<Map<String, Object>> list,int itemResourcesId) {
		
		super(context, list, itemResourcesId);
		bitmapTools = new BitmapTools(context);
		decimalFormat = MainApplication.getInstance().getDf();
	}

	/**
	 * The suppression covers the deprecated Resources.getDrawable(int) call below.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void convert(ViewHolder maper, Map<String, Object> map,int position) {
		ImageView shopImg = (ImageView) maper.getView(R.id.orderPic);
		TextView orderNumTV = (TextView) maper.getView(R.id.orderNum);
		orderNumTV.setText("NO."+map.get("payRecordId"));
		// Stays 0 for any payType other than STORE or PRODUCT, and then no icon is shown.
		// A null payType throws.
		int drawableResId = 0;
		if(map.get("payType").equals("STORE")){
			drawableResId = R.drawable.order_service_people;
		}else if(map.get("payType").equals("PRODUCT")){
			drawableResId = R.drawable.order_shop_car;
		}
		Drawable drawable = drawableResId != 0 ? context.getResources().getDrawable(drawableResId) : null;
		// A null drawable is still set on purpose, so a recycled row loses the icon of its earlier
		// order. The relative form puts the icon on the start side.
		orderNumTV.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
		TextView orderStateTV = (TextView) maper.getView(R.id.orderState);
		orderStateTV.setText(map.get("payState")+"");
		TextView orderTimeTV = (TextView) maper.getView(R.id.orderTime);
		orderTimeTV.setText("下单时间:"+map.get("payTime"));
		TextView orderSendTV = (TextView) maper.getView(R.id.orderSend);
		orderSendTV.setText("配送时间:半小时送达");
		TextView orderPriceTV = (TextView) maper.getView(R.id.orderPrice);
		// DecimalFormat.format throws IllegalArgumentException if payMoney is not a Number.
		orderPriceTV.setText("订单总价:"+decimalFormat.format(map.get("payMoney")));
		// The image path comes from productImg appended to a fixed host prefix, with default_icon
		// shown until it loads or if it fails.
		bitmapTools.display(shopImg, "http://images.service.example" + map.get("productImg"), R.drawable.default_icon );
	}

}
