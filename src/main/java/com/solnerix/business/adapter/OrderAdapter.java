/*
 * Binds order records to rows of a pull-to-refresh list. Each record is a map of string fields
 * that becomes row text, a visibility choice and an image loaded with Glide. getViewHolder
 * inflates a row, and its ItemViewHolder looks up the child views once. setViewHolder then fills
 * those views from the map at the given position on every bind. Row taps go to an optional
 * OnItemClickListener, which the owner sets after construction.
 */
package com.solnerix.business.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solnerix.business.R;
import com.solnerix.business.view.PullToRefreshRecyclerView;

import java.util.List;
import java.util.Map;

public class OrderAdapter implements PullToRefreshRecyclerView.IRecyclerViewAdapter {
    private Context context;
    private List<Map<String, String>> dataList;
    private String type;

    public OrderAdapter(Context context, List<Map<String, String>> dataList, String type) {
        // Keeps the caller's list reference itself, so later changes to that list show up once the
        // list view is told to redraw.
        this.dataList = dataList;
        this.type = type;
        this.context = context;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; attaching here
        // too would add the view twice.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_business_order, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void setViewHolder(RecyclerView.Adapter adapter, RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because getViewHolder only ever creates ItemViewHolder instances.
        ItemViewHolder mHolder = (ItemViewHolder) holder;

        Map<String, String> data = dataList.get(position);

        //设置信息
        String payState = data.get("payState");
        // A missing key concatenates as the text "null", so a record without payRecordId shows
        // "NO.null".
        mHolder.orderNum.setText("NO." + data.get("payRecordId"));
        mHolder.orderState.setText(payState);
        mHolder.titleTV.setText(data.get("serveName"));
        mHolder.moneyTV.setText("¥" + data.get("money"));

        // Only the exact string "true" shows the right-hand view; "TRUE", a missing key or any
        // other value hides it with GONE, so it takes no space.
        if ("true".equals(data.get("show"))) {
            mHolder.rightTV.setVisibility(View.VISIBLE);
        } else {
            mHolder.rightTV.setVisibility(View.GONE);
        }

        mHolder.content1TV.setText("下单时间:" + data.get("payTime"));
        mHolder.content2TV.setText("所属小区:" + data.get("communityName"));
        // The stored image path is appended to a fixed host prefix, so imgUrl must be a path that
        // starts where that prefix ends.
        Glide.with(context).load("http://images.example" + data.get("imgUrl")).into(mHolder.orderPic);

        //设置点击事件
        mHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it can be set after rows are bound; while
                // it is null, taps are ignored.
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        });
    }

    /**
     * Caches the row's child views so each bind skips the findViewById lookups.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView orderNum;  //id
        public TextView orderState;   //支付状态
        public TextView titleTV;     //服务名(商品名)
        public TextView moneyTV;    //价格
        public TextView rightTV;    //操作1
        public TextView content1TV;  //下单时间
        public TextView content2TV;  //所属小区
        public ImageView orderPic;//item图片

        public ItemViewHolder(View itemView) {
            super(itemView);
            orderNum = (TextView) itemView.findViewById(R.id.orderNum);
            orderState = (TextView) itemView.findViewById(R.id.orderState);
            titleTV = (TextView) itemView.findViewById(R.id.titleTV);
            moneyTV = (TextView) itemView.findViewById(R.id.moneyTV);
            rightTV = (TextView) itemView.findViewById(R.id.rightTV);
            content1TV = (TextView) itemView.findViewById(R.id.content1TV);
            content2TV = (TextView) itemView.findViewById(R.id.content2TV);
            orderPic = (ImageView) itemView.findViewById(R.id.orderPic);
        }
    }

    /**
     * Optional receiver for row taps; stays null until setOnItemClickListener is called.
     */
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
