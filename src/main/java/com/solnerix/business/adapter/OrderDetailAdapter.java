/*
 * Feeds the product lines of an order to a list through BaseAdapter, recycling row views with a
 * ViewHolder kept in each view's tag. Each row's name, price, quantity and image come from one map
 * per product. The right-hand view's visibility is a single flag for the whole list, fixed at
 * construction. Taps are forwarded to an optional listener together with the row position.
 */
package com.solnerix.business.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solnerix.business.R;

import java.util.List;
import java.util.Map;

/**
 * 订单详情
 */
public class OrderDetailAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, Object>> dataList;
    private boolean isShow; //是否显示右边部分

    public OrderDetailAdapter(Context context, List<Map<String, Object>> dataList, boolean isShow) {
        // Stores the caller's list reference, so getCount and getView always reflect its current
        // contents.
        this.dataList = dataList;
        this.context = context;
        this.isShow = isShow;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so they are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A fresh view gets a new holder stored as its tag; a recycled view reuses the holder from
        // its tag, so lookups happen once per view.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_business_order_detail, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Map<String, Object> data = dataList.get(position);

        // productName must be present, since calling toString on a missing value throws
        // NullPointerException.
        holder.titleTV.setText(data.get("productName").toString());
        holder.moneyTV.setText("¥" + data.get("productPrice"));

        if (isShow) {
            holder.rightTV.setVisibility(View.VISIBLE);
        } else {
            holder.rightTV.setVisibility(View.GONE);
        }

        holder.content1TV.setText("");
        // buyNum must be stored as a Double, as numbers parsed from JSON into Object maps often
        // are; intValue truncates, so 3.0 shows "3" and 2.7 shows "2".
        holder.content2TV.setText("数量:" + ((Double) data.get("buyNum")).intValue());

        Glide.with(context).load("http://images.example" + data.get("productImg")).into(holder.orderPic);
        //设置点击事件
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position is captured at bind time; recycled views get a new listener on every
                // getView call, so the captured value matches the current row.
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        });

        return convertView;
    }

    public class ViewHolder {
        public TextView titleTV;     //服务名(商品名)
        public TextView moneyTV;    //价格
        public TextView rightTV;    //操作1  --不一定
        public TextView content1TV;
        public TextView content2TV;  //数量
        public ImageView orderPic;//item图片

        public ViewHolder(View itemView) {
            titleTV = (TextView) itemView.findViewById(R.id.titleTV);
            moneyTV = (TextView) itemView.findViewById(R.id.moneyTV);
            rightTV = (TextView) itemView.findViewById(R.id.rightTV);
            content1TV = (TextView) itemView.findViewById(R.id.content1TV);
            content2TV = (TextView) itemView.findViewById(R.id.content2TV);
            orderPic = (ImageView) itemView.findViewById(R.id.orderPic);
        }
    }

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
