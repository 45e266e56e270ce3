/*
 * Adapter for order rows built on MyBaseAdapter, which receives the context, the list of
 * string-keyed maps and the row layout id.
 */
package com.midalor.adapter;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnerix.app.R;

import java.util.List;
import java.util.Map;

import util.MyBaseAdapter;
import util.ViewHolder;

public class ShopOrderListAdapter extends MyBaseAdapter {


    /**
     * Holds no state of its own; the constructor passes its three arguments straight to
     * MyBaseAdapter.
     */
    public ShopOrderListAdapter(Context mContext, List<Map<String, Object>> mData, int layoutItemID) {
        super(mContext, mData, layoutItemID);
    }

    @SuppressWarnings("unused")
    @Override
    public void convert(ViewHolder holder, Map<String, Object> item, int position) {
        TextView orderNum_Tv = holder.getView(R.id.order_num_tv);
        TextView orderTime_Tv = holder.getView(R.id.order_time_tv);
        LinearLayout orderItemLayout = holder.getView(R.id.item_layout);
        TextView totalmoneytv = holder.getView(R.id.total_money_tv);
        TextView nameTv = holder.getView(R.id.name_tv);
        TextView phoneNumTv = holder.getView(R.id.phone_num_tv);
        TextView addressTV = holder.getView(R.id.address_tv);
        TextView orderStatusTV = holder.getView(R.id.order_status_tv);
        TextView operationBtn = holder.getView(R.id.commit_btn);
    }
}
