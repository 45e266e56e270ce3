/*
 * Fills message rows from maps: message and dateTime go to their text views, and an unread marker
 * is shown only when isread is false.
 */
package com.midalor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solnerix.app.R;

import java.util.List;
import java.util.Map;

import util.MyBaseAdapter;
import util.ViewHolder;

public class ShopInformationListAdapter extends MyBaseAdapter {


    public ShopInformationListAdapter(Context mContext, List<Map<String, Object>> mData, int layoutItemID) {
        super(mContext, mData, layoutItemID);
    }

    @Override
    public void convert(ViewHolder helper, Map<String, Object> item, int position) {
        TextView isRead_TV = helper.getView(R.id.isRead_TV);
        TextView info_TV = helper.getView(R.id.info_TV);
        TextView dateTime_TV = helper.getView(R.id.dateTime_TV);
        info_TV.setText("" + item.get("message"));
        dateTime_TV.setText("" + item.get("dateTime"));
        // The cast unboxes a Boolean, so a missing isread key throws; INVISIBLE rather than GONE
        // keeps the marker's space in the layout.
        boolean isread = (boolean) item.get("isread");
        if (isread) {
            isRead_TV.setVisibility(View.INVISIBLE);
        } else {
            isRead_TV.setVisibility(View.VISIBLE);
        }
    }


}
