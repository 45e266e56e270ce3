/*
 * Shows payment records grouped by day: each row holds a date, a toggle arrow and a container
 * filled with one line per entry in that day's cost list. A boolean array sized from the
 * constructor's data remembers which day rows are expanded, so the state survives row recycling.
 * The first day is opened whenever it is bound.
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

public class SinglePayRecondAdapter extends MyBaseAdapter {
    //记录每一天的缴费情况，控制展开和收缩
    private boolean[] checked;


    public SinglePayRecondAdapter(Context mContext, List<Map<String, Object>> mData, int layoutItemID) {
        super(mContext, mData, layoutItemID);
        // inflater is used by initData to build the fee lines; checked gets one slot per day in
        // the data passed here.
        inflater = LayoutInflater.from(mContext);
        checked = new boolean[mData.size()];
    }

    public LayoutInflater inflater;

    @SuppressWarnings("unchecked")
    @Override
    public void convert(ViewHolder holder, Map<String, Object> item, final int position) {
        TextView dateTimeRecordTV = (TextView) holder.getView(R.id.dateTimeRecordTV);
        dateTimeRecordTV.setText("" + item.get("dateTime"));
        final CheckBox up_downArraowTV = (CheckBox) holder.getView(R.id.up_downArraowTV);
        LinearLayout payRecordListLL = (LinearLayout) holder.getView(R.id.payRecordListLL);
        List<Map<String, Object>> listcost = (List<Map<String, Object>>) item.get("cost");
        // The old listener is removed before any setChecked, because it was created for the row's
        // previous position and would write that position's flag.
        up_downArraowTV.setOnCheckedChangeListener(null);
        // Row 0 is marked expanded on every bind, so the first day is open whenever it is drawn.
        if (position == 0) {
            up_downArraowTV.setChecked(true);
            payRecordListLL.setVisibility(View.VISIBLE);
            checked[0] = true;
        }

        final LinearLayout finalPayRecordListLL = payRecordListLL;
        up_downArraowTV.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    finalPayRecordListLL.setVisibility(View.VISIBLE);
                    up_downArraowTV.setChecked(true);
                } else {
                    finalPayRecordListLL.setVisibility(View.GONE);
                    up_downArraowTV.setChecked(false);
                }
                // Records the choice by position so a recycled row opens or closes correctly when
                // bound again.
                checked[position] = isChecked;
            }
        });
        // Applies the stored state; if setChecked changes the box, the new listener fires and
        // writes the same value back to checked[position].
        if (checked[position]) {
            finalPayRecordListLL.setVisibility(View.VISIBLE);
            up_downArraowTV.setChecked(true);
        } else {
            finalPayRecordListLL.setVisibility(View.GONE);
            up_downArraowTV.setChecked(false);
        }
        initData(finalPayRecordListLL, listcost);
    }

    /**
     * These arrays are replaced on every initData call, so they only hold the views of the row
     * bound last.
     */
    private TextView[] wuguanFeeTV;
    private TextView[] wuguanMoneyTV;

    @SuppressWarnings("unused")
    private void initData(LinearLayout payRecordListLL, List<Map<String, Object>> listcost) {
        // The container is reused across rows, so old fee lines are removed before the current
        // day's are added; an empty cost list leaves it empty.
        payRecordListLL.removeAllViews();
        View[] views = new View[listcost.size()];
        wuguanFeeTV = new TextView[listcost.size()];
        wuguanMoneyTV = new TextView[listcost.size()];
        for (int k = 0; k < listcost.size(); k++) {
            views[k] = inflater.inflate(R.layout.pay_record_list_item, null);
            payRecordListLL.addView(views[k]);
            wuguanFeeTV[k] = (TextView) views[k].findViewById(R.id.wuguanFeeTV);
            wuguanFeeTV[k].setText("" + listcost.get(k).get("wuguanFee"));
            wuguanMoneyTV[k] = (TextView) views[k].findViewById(R.id.wuguanMoneyTV);
            // Each line shows wuguanFee as-is and wuguanMoney after a ¥ sign.
            wuguanMoneyTV[k].setText("¥" + listcost.get(k).get("wuguanMoney"));
        }
    }
}
