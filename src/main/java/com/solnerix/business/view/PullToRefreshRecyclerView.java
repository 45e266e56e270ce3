/*
 * Wraps a vertical RecyclerView in a SwipeRefreshLayout and adds a footer row below the caller's
 * rows. An inner adapter forwards data rows to the caller's IRecyclerViewAdapter and draws the
 * footer itself. Pulling down calls onRefresh, and scrolling the footer into view while more pages
 * exist calls onLoadMore once. The caller changes its data, then calls setRefreshFinish or
 * setLoadMoreFinish, which reset the state and redraw the list.
 */
package com.solnerix.business.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 下拉刷新、滑到底部加载更多的 RecyclerView（竖向列表）。
 * 行由 IRecyclerViewAdapter 提供；列表底部有一行提示（加载中/没有更多了）。
 * 数据由调用方直接改动，setHasMore、setRefreshFinish、setLoadMoreFinish 时刷新显示。
 */
public class PullToRefreshRecyclerView extends SwipeRefreshLayout {

    /**
     * MIN_VALUE keeps the footer type distinct from data rows, which always use type 0.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;

    private RecyclerView recyclerView;
    private IRecyclerViewAdapter adapter;
    private PullToRefreshListener listener;
    private InnerAdapter innerAdapter = new InnerAdapter();
    /**
     * Starts false, so no load-more happens until the caller calls setHasMore(true).
     */
    private boolean hasMore = false;
    /**
     * True from the moment onLoadMore is requested until setLoadMoreFinish is called, which blocks
     * further requests in between.
     */
    private boolean loadingMore = false;

    public PullToRefreshRecyclerView(Context context) {
        this(context, null);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(innerAdapter);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (listener != null) {
                    listener.onRefresh();
                } else {
                    // With no listener the spinner is stopped at once, since nothing else would
                    // end it.
                    setRefreshing(false);
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // 底部提示行出现时加载下一页；正在刷新或加载时不重复请求
                if (dy <= 0 || !hasMore || loadingMore || isRefreshing() || listener == null) {
                    return;
                }
                // The footer is the last item, so this fires when it becomes visible. Example: 20
                // rows give 21 items, and reaching position 20 triggers a load.
                if (layoutManager.findLastVisibleItemPosition() >= innerAdapter.getItemCount() - 1) {
                    // The flag is set before onLoadMore so scroll events during the request return
                    // early, and the redraw switches the footer to the loading text.
                    loadingMore = true;
                    innerAdapter.notifyDataSetChanged();
                    listener.onLoadMore();
                }
            }
        });
    }

    public void setAdapter(IRecyclerViewAdapter adapter) {
        this.adapter = adapter;
        // The inner adapter stays attached to the RecyclerView, so swapping the source needs only
        // a full redraw.
        innerAdapter.notifyDataSetChanged();
    }

    public void setPullToRefreshListener(PullToRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * 是否还有下一页；没有时底部显示“没有更多了”。
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        innerAdapter.notifyDataSetChanged();
    }

    public void setRefreshFinish() {
        setRefreshing(false);
        // The redraw also picks up data changes the caller made during the refresh.
        innerAdapter.notifyDataSetChanged();
    }

    public void setLoadMoreFinish() {
        loadingMore = false;
        // Clearing the flag re-enables load-more, and the redraw shows the rows the caller
        // appended.
        innerAdapter.notifyDataSetChanged();
    }

    public interface IRecyclerViewAdapter {
        int getCount();

        RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType);

        /**
         * The inner adapter is passed so rows can notify it of changes. Positions equal data
         * positions because the footer comes after all of them.
         */
        void setViewHolder(RecyclerView.Adapter adapter, RecyclerView.ViewHolder holder, int position);
    }

    public interface PullToRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    private class InnerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private int dataCount() {
            // Zero when no source is set, which also removes the footer, so no row is created
            // while adapter is null.
            return adapter == null ? 0 : adapter.getCount();
        }

        @Override
        public int getItemCount() {
            int count = dataCount();
            // 有数据时才加底部提示行
            return count == 0 ? 0 : count + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == dataCount() ? TYPE_FOOTER : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) {
                TextView footer = new TextView(parent.getContext());
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                        parent.getResources().getDisplayMetrics());
                footer.setPadding(padding, padding, padding, padding);
                footer.setGravity(Gravity.CENTER);
                footer.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new RecyclerView.ViewHolder(footer) {
                };
            }
            // Data rows always arrive with viewType 0, because getItemViewType returns nothing
            // else for them.
            return adapter.getViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == TYPE_FOOTER) {
                ((TextView) holder.itemView).setText(loadingMore ? "加载中..." : (hasMore ? "上拉加载更多" : "没有更多了"));
                return;
            }
            adapter.setViewHolder(this, holder, position);
        }
    }
}
