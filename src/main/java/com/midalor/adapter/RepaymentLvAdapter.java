/*
 * Lists repayment batches with the holder pattern. getView inflates item_repayment only when there
 * is no row to recycle, caches its six views in a ViewHolder tag, and then fills them from the
 * Batch at that position. Amounts go through the application-wide DecimalFormat, and setList swaps
 * the backing list and redraws.
 */
package com.midalor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midalor.app.MainApplication;
import com.midalor.entity.BatchsResponse;
import com.solnerix.app.R;

import java.text.DecimalFormat;
import java.util.List;

public class RepaymentLvAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<BatchsResponse.Batch> list;
    private DecimalFormat decimalFormat;

    public RepaymentLvAdapter(Activity activity, List<BatchsResponse.Batch> list) {
        this.inflater = activity.getLayoutInflater();
        this.list = list;
        // The formatter comes from the application singleton, so every amount here follows the
        // app's shared number format.
        this.decimalFormat = MainApplication.getInstance().getDf();


    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions, so they change meaning when setList replaces the data.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        // A null view means there is no row to recycle; otherwise the holder stored by setTag is
        // reused and no findViewById runs.
        if (view == null) {
            view = inflater.inflate(R.layout.item_repayment, null);
            holder = new ViewHolder();

            holder.iv_is_check = (ImageView) view.findViewById(R.id.iv_is_check);
            holder.tv_total_money = (TextView) view.findViewById(R.id.tv_total_money);
            holder.tv_overdue = (TextView) view.findViewById(R.id.tv_overdue);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.tv_interest = (TextView) view.findViewById(R.id.tv_interest);
            holder.tv_overdue_day = (TextView)view.findViewById(R.id.tv_overdue_day);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }


        BatchsResponse.Batch item = list.get(i);

        // The icon mirrors the batch's checked flag; this adapter only reads that flag and never
        // changes it.
        holder.iv_is_check.setImageResource(item.isChecked() ? R.drawable.blue_checked : R.drawable.blue_uncheck);
        holder.tv_total_money.setText(decimalFormat.format(item.getBaseMoney()));
        // Remarks longer than 13 characters are cut to the first 13 plus "...", so a 20-character
        // remark shows as 16 characters; 13 or fewer show unchanged.
        String remarks = item.getBatchRemarks().length() > 13 ?  item.getBatchRemarks().substring(0,13)+"...":item.getBatchRemarks();
        holder.tv_name.setText(remarks);
        holder.tv_overdue_day.setText(item.getMsg());
        // The overdue label and the penalty amount appear only for a positive punished amount;
        // zero hides both, and the amount text is still set either way.
        holder.tv_overdue.setVisibility(item.getPunishedMoney()>0?View.VISIBLE:View.GONE);
        holder.tv_interest.setVisibility(item.getPunishedMoney()>0?View.VISIBLE:View.GONE);
        holder.tv_interest.setText(decimalFormat.format(item.getPunishedMoney()));

        return view;
    }

    public void setList(List<BatchsResponse.Batch> list) {
        this.list = list;
        notifyDataSetChanged();
    }


    class ViewHolder {
        ImageView iv_is_check;
        TextView tv_total_money;
        TextView tv_overdue;
        TextView tv_name;
        TextView tv_interest;
        TextView tv_overdue_day;
    }


}
