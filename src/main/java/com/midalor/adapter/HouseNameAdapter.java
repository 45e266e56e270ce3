/*
 * Shows the community name of each map entry in a single TextView per row, using the layout id
 * given to the constructor.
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
 * 我家列表适配器;
 */
public class HouseNameAdapter extends MyBaseAdapter {
  public HouseNameAdapter(Context context, List<Map<String, Object>> dataList, int resourceId)
  {
    super(context,dataList,resourceId);
  }

	@Override
	public void convert(ViewHolder holder, Map<String, Object> item, int position) {
	  TextView textView = (TextView) holder.getView(R.id.textview11);
    // A missing communityName is rendered as the text "null" rather than causing a crash.
    textView.setText(""+item.get("communityName"));
	}
}
