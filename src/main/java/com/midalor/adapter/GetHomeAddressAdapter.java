/*
 * Fills each row of a list built from maps with the map's community name, using the layout id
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

public class GetHomeAddressAdapter extends MyBaseAdapter {
	private Context context;

	public GetHomeAddressAdapter(Context context,
			List<Map<String, Object>> dataList, int resourceId) {
		super(context, dataList, resourceId);
	}

	@Override
	public void convert(ViewHolder holder, Map<String, Object> item, int position) {
		TextView getAddressTV = (TextView) holder.getView(R.id.getAddaressTV);
		// Concatenating with "" makes a missing communityName show as "null" rather than throwing.
		getAddressTV.setText("" + item.get("communityName"));
	}
}
