/*
 * Draws one step of a repair's status timeline from one map per row. Row 0, when its repairState
 * is non-empty, shows the rating entry (satisfaction, appraisal date, content) with no dot icon
 * and no upper connecting line. Every other row shows a titled status, a GMT-converted timestamp,
 * the dot image, the upper line, and reply text only when there is some.
 */
package com.midalor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnerix.app.R;

import java.util.List;
import java.util.Map;

import util.DateUtils;
import util.MyBaseAdapter;
import util.ViewHolder;

/**
 * 报修状态设置适配器
 */
public class RepairStateAdapter extends MyBaseAdapter{

	public RepairStateAdapter(Context context,
			List<Map<String, Object>> list,int layoutId) {
		super(context, list, layoutId);
		
	}

	@Override
	public void convert(ViewHolder holder,Map<String ,Object> map,int position) {
		TextView view = holder.getView(R.id.lineDotdownTV);//下半部分灰色竖线
		TextView lineDotupTV = holder.getView(R.id.lineDotupTV);//上半部分灰色竖线
		ImageView dotIV = holder.getView(R.id.dotIV);//端点蓝色原点
		TextView stateDetailTV = holder.getView(R.id.repairApplySummitTV);//状态描述
		TextView  stateDateTimeTV = holder.getView(R.id.stateDateTimeTV);//状态时间
		TextView replyContntTv = holder.getView(R.id.replyContntTV);//回复内容
		String repairState=(String) map.get("repairState");//报修状态
		
 		// The rating layout needs both conditions: at position 0, an empty or missing repairState
 		// falls through to the ordinary status branch.
 		if(position == 0 && !TextUtils.isEmpty(repairState)){//已评价
			stateDetailTV.setText("已评价:"+map.get("satisfaction"));//评价描述
			stateDateTimeTV.setText((String)map.get("appraisalDate"));//评价时间
			replyContntTv.setText((String)map.get("content"));//回复内容
			replyContntTv.setVisibility(View.VISIBLE);
			dotIV.setImageDrawable(null);//布局中的端点无图标
			
			lineDotupTV.setVisibility(View.INVISIBLE);//上半竖线隐藏,第一条没有上半竖线
		}else{
			// Both branches set the dot, the upper line, the summary, the time and the reply
			// visibility, so each row's look depends only on its own data.
			dotIV.setImageResource(R.drawable.bg_over);
			lineDotupTV.setVisibility(View.VISIBLE);//上半竖线显示
			
			stateDetailTV.setText(""+map.get("repairTitle"));
			
			// dateTime is turned into text before conversion, and the result is written to the
			// second.
			String dateStr=DateUtils.dateToString(DateUtils.tranfromGMT(""+map.get("dateTime")), "yyyy-MM-dd HH:mm:ss");
			stateDateTimeTV.setText(dateStr);
			
			String replyContent=(String) map.get("repairContent");
			//没有回复内容不显示该View
			if(TextUtils.isEmpty(replyContent)){
				replyContntTv.setVisibility(View.GONE);
			}else{
				replyContntTv.setVisibility(View.VISIBLE);
				replyContntTv.setText(""+map.get("repairContent"));
			}	
		}
	}

}
