/*
 * Binds each parcel row of a list of string-keyed maps to its text views, and lets the user claim
 * a parcel that is still waiting. The base adapter calls convert for each row. The claim button of
 * an unclaimed parcel calls getBag, which posts the parcel id. On success, getBag asks the owning
 * MyBagActivity to reload its list, so the row is redrawn in its claimed state.
 */
package com.midalor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.ext.RequestInfo;
import com.midalor.app.MainApplication;
import com.midalor.util.HttpUtil;
import com.solnerix.app.MyBagActivity;
import com.solnerix.app.R;

import java.util.List;
import java.util.Map;

import util.DateUtils;
import util.MyBaseAdapter;
import util.ViewHolder;

public class MyBagAdapter extends MyBaseAdapter{


	public MyBagAdapter(Context context, List<Map<String, Object>> list,
			int itemResourcesId) {
		super(context, list, itemResourcesId);
	}

	@Override
	public void convert(ViewHolder maper, final Map<String, Object> map,int position) {
		
		TextView trackingNumTV = (TextView) maper.getView(R.id.trackingNumTV);
		TextView sendNameTV = (TextView) maper.getView(R.id.sendNameTV);
		TextView receiverNameTV = (TextView) maper.getView(R.id.receiverNameTV);
		TextView getBackTimeTV = (TextView) maper.getView(R.id.getBackTimeTV);
		TextView takeBagTimeTV = (TextView) maper.getView(R.id.takeBagTimeTV);
		TextView getBagBTN = (TextView) maper.getView(R.id.getBagBTN);
		RelativeLayout recevieTimeLayout = (RelativeLayout)maper.getView(R.id.receive_time_layout);
		
		
		// Concatenating with "" turns a missing key into the text "null" rather than throwing.
		trackingNumTV.setText(map.get("packageNum")+"");
		sendNameTV.setText(map.get("sendName")+"");
		receiverNameTV.setText(map.get("receiveName")+"");
		// The arrival time goes through DateUtils.tranfromGMT as a string and is shown in
		// yyyy-MM-dd HH:mm:ss form.
		getBackTimeTV.setText(DateUtils.dateToString(DateUtils.tranfromGMT(map.get("packageArriveTime")+""), "yyyy-MM-dd HH:mm:ss"));
		// The receive-time row is shown whenever the key exists, even with a null value, and is
		// hidden otherwise, so a recycled row never keeps an old time.
		if(map.containsKey("packageReceiveTime")){
			recevieTimeLayout.setVisibility(View.VISIBLE);
			takeBagTimeTV.setText(DateUtils.dateToString(DateUtils.tranfromGMT(map.get("packageReceiveTime")+""), "yyyy-MM-dd HH:mm:ss"));
		}else{
			recevieTimeLayout.setVisibility(View.GONE);
		}
		// Unboxing throws if packageState is absent or is not an Integer.
		int state = (Integer) map.get("packageState");
		
		if(state == 0){
			getBagBTN.setText("领取");
			getBagBTN.setBackgroundResource(R.drawable.business_bg_circular_bead_main_color_button);
			// The listener keeps the final map, so a click claims the parcel this row was last
			// bound to.
			getBagBTN.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getBag(map.get("packageId")+"");
				}
			});
		}else if(state == 1){
			getBagBTN.setText("已领取");
			getBagBTN.setBackgroundResource(R.drawable.bg_circular_bead_gray_button_normal);
			// Clearing the listener stops a recycled claimed row from still claiming the parcel it
			// showed before.
			getBagBTN.setOnClickListener(null);
		}
	}
	
	/**
	 * Posts the parcel id and relies on context being a MyBagActivity, whose getBagList refreshes
	 * the rows. If the request fails, nothing changes on screen.
	 */
	private void getBag(String packageId){
		RequestInfo info = new RequestInfo();
		info.url = "https://www.service.example/interface/personal/recieve-package";
		info.params.put("packageId", packageId);
		
		HttpUtil.post(context, MainApplication.httpTools, info, new HttpUtil.RequestSuccess() {
			
			@Override
			public void onSuccess(String result, Map<String, Object> map) {
				((MyBagActivity)context).getBagList();
			}
			
			@Override
			public void onFinish() {
				
			}
			
			@Override
			public void onError() {
				
			}
		});
	}
}
