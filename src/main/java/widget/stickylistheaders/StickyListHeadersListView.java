/*
 * Shows a ListView with a FrameLayout stacked above it that holds the current group's header.
 * WrapperAdapter wraps each row in a vertical LinearLayout: the first child is the group header on
 * a group's first row, or a hidden Placeholder on other rows, and the second child is the
 * adapter's row. On each scroll event, updateStickyHeader looks up the first visible row's group,
 * rebuilds the pinned header only when the group id changes, and shifts it upward while the next
 * group's first row overlaps it. The same scroll event also calls the load-more listener while the
 * last row is on screen. Data changes reach the ListView through the wrapper's observer.
 */
package widget.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * 分组头吸顶的列表：每组第一行上方显示组头，滚动时当前组的组头停在顶部，
 * 下一组的组头顶上来时把它推出去。滚到最后一行时回调 OnLoadingMoreListener。
 */
public class StickyListHeadersListView extends FrameLayout {

    /** 滚到底部时加载更多 */
    public interface OnLoadingMoreListener {
        void OnLoadingMore();
    }

    private final ListView listView;
    /** 顶部吸住的组头 */
    private final FrameLayout stickyHeaderHolder;
    private View stickyHeader;
    /**
     * -1 marks that no header is bound. Resetting it forces the next update to fetch the header
     * again.
     */
    private long stickyHeaderId = -1;
    private StickyListHeadersAdapter adapter;
    private WrapperAdapter wrapperAdapter;
    private OnLoadingMoreListener onLoadingMoreListener;

    public StickyListHeadersListView(Context context) {
        this(context, null);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        stickyHeaderHolder = new FrameLayout(context);
        // Added after the list, so it is drawn on top of the rows.
        addView(stickyHeaderHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updateStickyHeader(firstVisibleItem);
                // 最后一行（含底部加载条）露出来就加载更多
                if (onLoadingMoreListener != null && adapter != null && adapter.getCount() > 0
                        && visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    onLoadingMoreListener.OnLoadingMore();
                }
            }
        });
    }

    public void addFooterView(View view) {
        // Footer rows count in totalItemCount, so scrolling a footer into view meets the load-more
        // condition.
        listView.addFooterView(view);
    }

    public void setAdapter(StickyListHeadersAdapter adapter) {
        if (this.adapter != null && wrapperAdapter != null) {
            // Unregistering the old adapter's observer stops it from updating this list after it
            // is replaced.
            this.adapter.unregisterDataSetObserver(wrapperAdapter.observer);
        }
        this.adapter = adapter;
        // A null adapter leaves no wrapper, so the list is emptied and updateStickyHeader hides
        // the pinned header because the count is 0.
        wrapperAdapter = adapter == null ? null : new WrapperAdapter();
        if (adapter != null) {
            adapter.registerDataSetObserver(wrapperAdapter.observer);
        }
        listView.setAdapter(wrapperAdapter);
        // Resetting the id makes the new adapter supply its own header even if its group ids match
        // the old ones.
        stickyHeaderId = -1;
        updateStickyHeader(listView.getFirstVisiblePosition());
    }

    public void setOnLoadMoreListener(OnLoadingMoreListener listener) {
        this.onLoadingMoreListener = listener;
    }

    /** 第 position 行是否是本组第一行 */
    private boolean isFirstOfGroup(int position) {
        // Only the neighbouring row's id is compared, which matches how the wrapper decides where
        // to place headers.
        return position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1);
    }

    private void updateStickyHeader(int firstVisibleItem) {
        int count = adapter == null ? 0 : adapter.getCount();
        // Subtracts the ListView's header views to turn a list position into an adapter position.
        // List headers give negative values and footers give values past count; both hide the
        // pinned header.
        int position = firstVisibleItem - listView.getHeaderViewsCount();
        if (count == 0 || position < 0 || position >= count) {
            stickyHeaderHolder.setVisibility(View.GONE);
            return;
        }
        stickyHeaderHolder.setVisibility(View.VISIBLE);
        long headerId = adapter.getHeaderId(position);
        // The current header view is offered back to the adapter as convertView, so it can be
        // rebound rather than rebuilt.
        if (stickyHeader == null || headerId != stickyHeaderId) {
            View header = adapter.getHeaderView(position, stickyHeader, stickyHeaderHolder);
            if (header != stickyHeader) {
                stickyHeaderHolder.removeAllViews();
                stickyHeaderHolder.addView(header);
                stickyHeader = header;
            }
            stickyHeaderId = headerId;
        }
        // 下一组的第一行顶上来时把吸顶的组头推上去
        int offset = 0;
        // Child 1 is the row just below the first visible one. It is only checked when that row
        // starts a new group.
        if (position + 1 < count && isFirstOfGroup(position + 1) && listView.getChildCount() > 1) {
            View next = listView.getChildAt(1);
            int headerHeight = stickyHeaderHolder.getHeight();
            if (next != null && next.getTop() < headerHeight) {
                // Example: with a pinned header 40 pixels tall and the next row's top at 25, the
                // offset is -15, lifting the header so its bottom meets that row. If the top is 40
                // or more, the offset stays 0.
                offset = next.getTop() - headerHeight;
            }
        }
        stickyHeaderHolder.setTranslationY(offset);
    }

    /** 把组头放进每组第一行的上方 */
    private class WrapperAdapter extends BaseAdapter {
        final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                // Resetting the id makes the pinned header be fetched again after a change, since
                // a group with the same id may now need a different header.
                stickyHeaderId = -1;
                notifyDataSetChanged();
                updateStickyHeader(listView.getFirstVisiblePosition());
            }

            @Override
            public void onInvalidated() {
                // Invalidation is only forwarded; the pinned header is not updated here.
                notifyDataSetInvalidated();
            }
        };

        @Override
        public int getCount() {
            // Counts, items and ids map one-to-one onto the adapter, so positions in the list and
            // in the adapter agree.
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            // Types pass through unchanged, so a recycled wrapper row holds an item view of the
            // same type as the one being requested.
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row;
            View oldHeader = null;
            View oldItem = null;
            // The tag marks rows built here. Any other convertView is ignored and a new row is
            // made.
            if (convertView instanceof LinearLayout && convertView.getTag() == WrapperAdapter.class) {
                row = (LinearLayout) convertView;
                // A Placeholder is never offered to the adapter as a header convertView.
                oldHeader = row.getChildAt(0) instanceof Placeholder ? null : row.getChildAt(0);
                oldItem = row.getChildAt(1);
            } else {
                row = new LinearLayout(parent.getContext());
                row.setOrientation(LinearLayout.VERTICAL);
                row.setTag(WrapperAdapter.class);
            }
            View item = adapter.getView(position, oldItem, row);
            View header = null;
            if (isFirstOfGroup(position)) {
                header = adapter.getHeaderView(position, oldHeader, row);
            }
            // The row is emptied and refilled so its children are always header-or-placeholder
            // first, then the item.
            row.removeAllViews();
            // 没有组头时放一个空视图占位，保证第 1 个子视图总是行本身
            if (header == null) {
                header = new Placeholder(parent.getContext());
            } else {
                // Forces the header visible, since a recycled header view may have been left
                // hidden.
                header.setVisibility(View.VISIBLE);
            }
            // addView needs views with no parent, and recycled or adapter-cached views may still
            // be attached elsewhere.
            removeFromParent(header);
            removeFromParent(item);
            row.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            row.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            return row;
        }

        private void removeFromParent(View view) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }

    /** 非组首行的组头占位（不显示） */
    private static class Placeholder extends View {
        Placeholder(Context context) {
            super(context);
            setVisibility(View.GONE);
        }
    }
}
