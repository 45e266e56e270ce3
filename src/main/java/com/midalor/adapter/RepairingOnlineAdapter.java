/*
 * Fills one in-progress service row with the community name, repair state, start time, description
 * and state text, each read from the map key of the same name.
 */
package com.midalor.adapter;

import android.content.Context;
import android.widget.TextView;

import com.solnerix.app.R;

import java.util.List;
import java.util.Map;

import util.MyBaseAdapter;
import util.ViewHolder;

/**
 * 进行中服务的条目
 */
public class RepairingOnlineAdapter extends MyBaseAdapter{

	
	private Context context;
	public RepairingOnlineAdapter(Context context, List<Map<String, Object>> list,
			int layoutId) {
		super(context, list, layoutId);
		this.context = context;
	}

	@Override
	public void convert(ViewHolder holder, Map<String, Object> map, int position) {
		TextView communityNameTV = holder.getView(R.id.communityNameTV);//小区地名 XXX小区
		// Concatenating with "" turns any value into text through toString, and a missing key
		// shows as "null".
		communityNameTV.setText(""+map.get("communityName"));
		
		TextView repairStateTV = holder.getView(R.id.repairStateTV);//报修状态:受理中  
		repairStateTV.setText(""+map.get("repairState"));
		
		TextView applyTimeTv= holder.getView(R.id.applyTimeTv);//报修到小区时间 3月5号-9号
		
		TextView repairStartTimeTV = holder.getView(R.id.repairStartTimeTV);//报修发起时间 09:00-10:00
		// The start time is shown as stored, with no date conversion, unlike the timeline rows in
		// RepairStateAdapter.
		String repairTimeStr=""+map.get("repairStartTime");
		repairStartTimeTV.setText(repairTimeStr);
		
		
		TextView repairDiscriptionTV = holder.getView(R.id.repairDiscriptionTV);//服务描述
		repairDiscriptionTV.setText(""+map.get("repairDiscription"));
		
		TextView stateContentTV = holder.getView(R.id.stateContentTV);//服务状态描述   已提交报修申请
		stateContentTV.setText(""+map.get("stateContent"));
		
		TextView otherTV = holder.getView(R.id.otherTV);//其他描述

	}
	
}
