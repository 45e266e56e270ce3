/*
 * Shows paid-off repayment records in a sticky-header list, grouped under year-month headers.
 * getView reuses the item_repayment layout: it hides the checkbox and overdue label and restyles
 * the text once when a row is inflated, then writes the repaid amount, remarks, a fixed "已还清"
 * label and the execution time. getHeaderView and getHeaderId both read the first two
 * "-"-separated parts of the execution time, so rows whose times share those parts share one
 * header.
 */
package com.midalor.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midalor.app.MainApplication;
import com.midalor.entity.RepaymentRecordResponse;
import com.solnerix.app.R;

import java.text.DecimalFormat;
import java.util.List;

import widget.stickylistheaders.StickyListHeadersAdapter;

public class RepaymentRecorderLvAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private LayoutInflater inflater;

    private List<RepaymentRecordResponse.RepaymentRecordPage.RepaymentRecord> list;

    /**
     * This is the shared application formatter, so amounts match those shown by
     * RepaymentLvAdapter.
     */
    private DecimalFormat decimalFormat;

    public RepaymentRecorderLvAdapter(Activity activity, List<RepaymentRecordResponse.RepaymentRecordPage.RepaymentRecord> list) {
        this.inflater = activity.getLayoutInflater();
        this.decimalFormat = MainApplication.getInstance().getDf();
        this.list = list;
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
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_repayment, null);
            holder = new ViewHolder();

            // These views are hidden and restyled only at inflation; a recycled row keeps these
            // settings, so the binding below never repeats them.
            view.findViewById(R.id.iv_is_check).setVisibility(View.GONE);
            view.findViewById(R.id.tv_overdue).setVisibility(View.GONE);
            holder.tv_total_money = (TextView) view.findViewById(R.id.tv_total_money);
            holder.tv_total_money.setTextColor(Color.parseColor("#222222"));
            // setTextSize with a plain number is in scaled pixels.
            holder.tv_total_money.setTextSize(18);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.tv_name.setTextColor(Color.parseColor("#646464"));
            holder.tv_interest = (TextView) view.findViewById(R.id.tv_interest);
            holder.tv_interest.setTextColor(Color.parseColor("#222222"));
            holder.tv_overdue_day = (TextView) view.findViewById(R.id.tv_overdue_day);
            holder.tv_overdue_day.setTextColor(Color.parseColor("#909090"));

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }


        RepaymentRecordResponse.RepaymentRecordPage.RepaymentRecord item = list.get(i);

        holder.tv_total_money.setText(decimalFormat.format(item.getActualReturnMoney()));
        holder.tv_name.setText(item.getBatchRemarks());
        // Every record here is shown as settled, so the interest slot carries a fixed label
        // instead of an amount.
        holder.tv_interest.setText("已还清");
        holder.tv_overdue_day.setText(item.getExcutionTime());


        return view;

    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        final HeadViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_sticky_gv_head, null);
            holder = new HeadViewHolder();
            holder.tv = ((TextView)convertView.findViewById(R.id.tv));
            holder.tv.setBackgroundColor(Color.parseColor("#f5f5f5"));
            holder.tv.setTextColor(Color.parseColor("#909090"));
            convertView.setTag(holder);
        } else {
            holder = (HeadViewHolder) convertView.getTag();
        }

        // excutionTime needs at least two "-"-separated parts, because fewer throws
        // ArrayIndexOutOfBoundsException. The header text is part one + 年 + part two + 月.
        String[] strs = list.get(position).getExcutionTime().split("-");

        holder.tv.setText(strs[0] + "年" + strs[1] + "月");
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        String[] strs = list.get(position).getExcutionTime().split("-");

        // The two parts are joined as digits to give the group id; for example, parts "2" and "10"
        // give 210, and a non-numeric part throws NumberFormatException. The sticky list draws one
        // header for adjacent rows with equal ids.
        return Long.parseLong(strs[0] + strs[1]);
    }

    public void setList(List<RepaymentRecordResponse.RepaymentRecordPage.RepaymentRecord> list) {
        this.list = list;
        // Replacing the list also makes headers and ids recompute from the new records on redraw.
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView tv_total_money;
        TextView tv_name;
        TextView tv_interest;
        TextView tv_overdue_day;
    }

    class HeadViewHolder {
        TextView tv;
    }


}
