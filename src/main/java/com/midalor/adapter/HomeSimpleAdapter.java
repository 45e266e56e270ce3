/*
 * Fills each row of a list built from maps with the community name from that row's map.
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
 *我家列表适配器;
 */
public class HomeSimpleAdapter extends MyBaseAdapter {

  public HomeSimpleAdapter(Context context, List<Map<String, Object>> dataList, int resourceId)
  {
    super(context,dataList,resourceId);
  }

	@Override
	public void convert(ViewHolder holder, Map<String, Object> item, int position) {
	  TextView textView = (TextView) holder.getView(R.id.textview11);
    // A missing communityName key becomes the text "null" through string concatenation.
    textView.setText(""+item.get("communityName"));
	}
}
