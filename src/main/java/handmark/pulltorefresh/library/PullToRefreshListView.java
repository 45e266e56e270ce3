/*
 * Wraps a ListView in the pull base. The list gets an empty, non-selectable header row, and the
 * two readiness checks tell the base when the list is at its top or bottom. A missing adapter, an
 * empty list or a non-visible list counts as ready in both directions, so an empty view can still
 * be pulled. The other methods pass the adapter and listeners through to the list, and
 * setEmptyView moves the given view into the wrapper beside the list.
 */
package handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载更多的 ListView。
 * 列表第 0 行是本控件加的头部行（不可点），所以数据的第 i 项在列表里的 position 是 i + 1。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        // 头部行，占 position 0
        View header = new FrameLayout(context);
        header.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // false makes the header row non-selectable. It still takes position 0, so positions
        // passed to item click listeners are one higher than the data index.
        listView.addHeaderView(header, null, false);
        listView.setHeaderDividersEnabled(false);
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView listView = getRefreshableView();
        ListAdapter adapter = listView.getAdapter();
        // With no adapter, no items or a hidden list, pulling is always allowed, which is what
        // lets the empty view be pulled.
        if (adapter == null || adapter.isEmpty() || listView.getVisibility() != View.VISIBLE) {
            return true;
        }
        if (listView.getFirstVisiblePosition() > 0) {
            return false;
        }
        View first = listView.getChildAt(0);
        // At position 0 the list is at its top only if the first child is not scrolled above the
        // top padding. No child means nothing has been laid out yet.
        return first == null || first.getTop() >= listView.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView listView = getRefreshableView();
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null || adapter.isEmpty() || listView.getVisibility() != View.VISIBLE) {
            return true;
        }
        // Because a header is added, getAdapter returns ListView's header-wrapping adapter, so
        // getCount includes the header row and lastIndex lines up with list positions.
        int lastIndex = adapter.getCount() - 1;
        if (listView.getLastVisiblePosition() < lastIndex) {
            return false;
        }
        View last = listView.getChildAt(listView.getChildCount() - 1);
        // The list is ready when the last child's bottom lies within the bottom padding: with
        // height 800 and padding 0, a bottom of 800 passes, while 810 means there is more to
        // scroll.
        return last == null || last.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }

    /** 列表无数据时显示 emptyView（放在列表所在的位置，也能拉动刷新） */
    public void setEmptyView(View emptyView) {
        FrameLayout wrapper = getRefreshableViewWrapper();
        if (emptyView != null) {
            ViewParent parent = emptyView.getParent();
            // A view already in the wrapper is left in place. Otherwise it is removed from its old
            // parent first, because a view can have only one parent.
            if (parent != wrapper) {
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(emptyView);
                }
                wrapper.addView(emptyView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        // ListView then shows emptyView instead of the list when the adapter is empty. This makes
        // the list non-visible, so both readiness checks pass.
        getRefreshableView().setEmptyView(emptyView);
    }
}
