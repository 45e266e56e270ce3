/*
 * Shows one fee row per map entry: the total amount, then the community name joined directly to
 * the node's full value.
 */
package com.midalor.adapter;

import android.content.Context;
import android.widget.TextView;

import com.solnerix.app.R;

import java.util.List;
import java.util.Map;

import util.MyBaseAdapter;
import util.ViewHolder;

public class FeeItemOnlineAdapter extends MyBaseAdapter {
    public FeeItemOnlineAdapter(Context context, List<Map<String, Object>> dataList,
                                int resourceId) {
        super(context, dataList, resourceId);
    }
    @Override
    public void convert(ViewHolder holder, Map<String, Object> item,
                        int position) {
        TextView feeTypeTV = (TextView) holder.getView(R.id.itemFeeTv);
        TextView myAddressTV = (TextView) holder.getView(R.id.myAddressTV);
        // String concatenation turns a missing key into the text "null" instead of throwing.
        feeTypeTV.setText(""+item.get("FeeNodeTotalMoney"));
        myAddressTV.setText(""+item.get("communityName")+item.get("nodeFullVal"));
    }
}
