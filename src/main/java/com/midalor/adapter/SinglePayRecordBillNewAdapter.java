/*
 * Binds each bill row to its period, total, and a fee list that can be folded open or shut, and
 * remembers per row whether that fee list is open. convert overrides a MyBaseAdapter method and
 * gets a row's map and position. It sets the texts, attaches the checkbox toggle, restores the
 * row's open state from checked, then rebuilds the fee lines through initData. The checked array
 * is the only state shared between convert and the toggle listeners, and it is indexed by row
 * position.
 */
package com.midalor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnerix.app.R;

import java.util.List;
import java.util.Map;

import util.MyBaseAdapter;
import util.ViewHolder;

public class SinglePayRecordBillNewAdapter extends MyBaseAdapter {
    private TextView[] wuguanFeeTV;
    private TextView[] wuguanMoneyTV;
    public LayoutInflater inflater;
    /**
     * One flag per row; true means the fee list under that row is shown. It is sized from the data
     * list when the adapter is built.
     */
    private boolean[] checked;

    public SinglePayRecordBillNewAdapter(Context context, List<Map<String, Object>> data,
                                         int layoutId) {
        super(context, data, layoutId);
        inflater = LayoutInflater.from(context);
        checked = new boolean[data.size()];
    }

    @Override
    public void convert(ViewHolder holder, Map<String, Object> map, final int position) {

        final TextView dateTimeRecordTV = (TextView) holder
                .getView(R.id.dateTimeRecordTV);
        dateTimeRecordTV.setText("" + map.get("timePeriod"));

        final TextView payMonenyTV = (TextView) holder
                .getView(R.id.payMonenyTV);//每笔的账单总价
        payMonenyTV.setText("" + map.get("FeetimeTotalMoney"));

        final LinearLayout payRecordListLL = (LinearLayout) holder
                .getView(R.id.payRecordListLL);
        final CheckBox up_downArraowTV = (CheckBox) holder
                .getView(R.id.up_downArraowTV);

        // 每笔申请缴费
        List<Map<String, Object>> listcost = (List<Map<String, Object>>) map
                .get("cost");

        // The listener is detached first because a reused row view still carries the previous
        // row's listener, and the setChecked calls below would otherwise write into that other
        // row's slot of checked.
        up_downArraowTV.setOnCheckedChangeListener(null);
        // Row 0 is forced open on every bind, so if it was folded shut it opens again whenever it
        // is rebound.
        if (position == 0) {
            up_downArraowTV.setChecked(true);
            payRecordListLL.setVisibility(View.VISIBLE);
            checked[0] = true;
        }

        final LinearLayout finalPayRecordListLL = payRecordListLL;
        up_downArraowTV.setOnCheckedChangeListener(new CompoundButton
                .OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The setChecked calls here pass the value the box already has, so they do not
                // fire this listener again.
                if (isChecked) {
                    finalPayRecordListLL.setVisibility(View.VISIBLE);
                    up_downArraowTV.setChecked(true);
                } else {
                    finalPayRecordListLL.setVisibility(View.GONE);
                    up_downArraowTV.setChecked(false);
                }
                checked[position] = isChecked;
            }
        });
        // The stored state is applied after the listener is attached, so a changed value fires the
        // listener, which writes the same value back into checked[position].
        if (checked[position]) {
            finalPayRecordListLL.setVisibility(View.VISIBLE);
            up_downArraowTV.setChecked(true);
        } else {
            finalPayRecordListLL.setVisibility(View.GONE);
            up_downArraowTV.setChecked(false);
        }
        // The fee lines are rebuilt on every bind, whether or not the list is visible.
        initData(finalPayRecordListLL, listcost);
    }

    /**
     * Clears the container and inflates one item_bill_new view per fee map, showing feeType and
     * feeMoney. An empty cost list leaves the container empty. The wuguan arrays are replaced on
     * each call, so they hold only the views of the row bound last.
     */
    private void initData(LinearLayout payRecordListLL, List<Map<String, Object>> listcost) {
        payRecordListLL.removeAllViews();
        final View[] views = new View[listcost.size()];
        wuguanFeeTV = new TextView[listcost.size()];
        wuguanMoneyTV = new TextView[listcost.size()];

        for (int i = 0; i < listcost.size(); i++) {
            views[i] = inflater.inflate(
                    R.layout.item_bill_new, null);
            payRecordListLL.addView(views[i]);
            wuguanFeeTV[i] = (TextView) views[i]
                    .findViewById(R.id.feeType);
            wuguanFeeTV[i].setText("" + listcost.get(i).get("feeType"));
            wuguanMoneyTV[i] = (TextView) views[i]
                    .findViewById(R.id.feeMoney);
            // The value is concatenated as-is after the ¥ sign, so a feeMoney of 12.5 shows as
            // ¥12.5.
            wuguanMoneyTV[i].setText("\u00a5"
                    + listcost.get(i).get("feeMoney"));
        }
    }
}
