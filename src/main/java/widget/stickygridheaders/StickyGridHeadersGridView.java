/*
 * When the adapter is a StickyGridHeadersSimpleAdapter, wraps it in HeadersAdapter, which lays the
 * items out as grid cells. Each group gets a header cell, then invisible fillers to finish that
 * row, then the group's items, then fillers to finish their last row, so every group begins on a
 * fresh row. The cell list is rebuilt when onMeasure finds a new column count and whenever the
 * wrapped adapter notifies its observer. HeaderFrame stretches each header across the grid's inner
 * width, and each Filler copies the height of its row's first cell, found through the
 * viewPositions map that getView fills. Item clicks are mapped back to adapter positions, and
 * clicks on headers and fillers are dropped. Any other adapter is passed straight to GridView.
 */
package widget.stickygridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 分组网格：适配器实现 StickyGridHeadersSimpleAdapter 时，每组前插一行组头（占满整行），
 * 组内的项从新的一行开始排。点击回调里的 position 是适配器里的项位置（不含组头和空位）。
 * 普通适配器则和 GridView 一样。
 */
public class StickyGridHeadersGridView extends GridView {
    /**
     * These cell kinds are stored in types. They are not the view type numbers that
     * getItemViewType returns.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_FILLER = 2;

    private ListAdapter adapter;
    private HeadersAdapter headersAdapter;
    /**
     * fillRow and Filler use this as the divisor for rows. It starts at 1 until the first measure
     * supplies the real count.
     */
    private int columns = 1;

    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering the previous adapter's observer stops a replaced adapter from rebuilding
        // this grid's cells.
        if (this.adapter != null && headersAdapter != null) {
            this.adapter.unregisterDataSetObserver(headersAdapter.observer);
        }
        this.adapter = adapter;
        // Reset to null so that a plain adapter leaves the click mapping and the onMeasure rebuild
        // switched off.
        headersAdapter = null;
        if (adapter instanceof StickyGridHeadersSimpleAdapter) {
            headersAdapter = new HeadersAdapter((StickyGridHeadersSimpleAdapter) adapter);
            adapter.registerDataSetObserver(headersAdapter.observer);
            super.setAdapter(headersAdapter);
        } else {
            super.setAdapter(adapter);
        }
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        // The wrapper reads headersAdapter at click time, so a listener set before setAdapter
        // still maps positions for the adapter set later.
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (headersAdapter == null) {
                    listener.onItemClick(parent, view, position, id);
                    return;
                }
                // Example with 3 columns, group A holding items 0 and 1, and group B holding item
                // 2. The cells are: header A, filler, filler, item 0, item 1, filler, header B,
                // filler, filler, item 2, filler, filler. Clicking cell 4 reports position 1.
                // Clicking cell 6 (header B) maps to -1, so the listener is not called.
                int itemPosition = headersAdapter.itemPosition(position);
                if (itemPosition >= 0) {
                    listener.onItemClick(parent, view, itemPosition, id);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 列数确定后（auto_fit 时测量才算出来）按列数重新排组头和空位
        int numColumns = Math.max(1, getNumColumns());
        if (headersAdapter != null && numColumns != columns) {
            columns = numColumns;
            // The cell list depends on the column count, so it is rebuilt first, and the grid is
            // then measured again against the new cells.
            headersAdapter.rebuild();
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** 组头：宽度撑满整个网格（盖住同一行的空位） */
    private class HeaderFrame extends FrameLayout {
        HeaderFrame(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Uses the grid's inner width so the header spans every column. If the grid has not
            // been measured yet and this is 0, it falls back to the width offered by the spec.
            int width = StickyGridHeadersGridView.this.getMeasuredWidth()
                    - StickyGridHeadersGridView.this.getPaddingLeft()
                    - StickyGridHeadersGridView.this.getPaddingRight();
            if (width <= 0) {
                width = MeasureSpec.getSize(widthMeasureSpec);
            }
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /** 空位：不显示，高度与同一行第一格（组头或项）相同，下一行才不会叠上来 */
    private class Filler extends View {
        int gridPosition;

        Filler(Context context) {
            super(context);
            setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = 0;
            // Finds the first cell of this filler's row. Example: 3 columns and gridPosition 7
            // give 7 - 1 = 6, which is header B in the example above.
            int rowStart = gridPosition - gridPosition % columns;
            for (int i = 0; i < StickyGridHeadersGridView.this.getChildCount(); i++) {
                View child = StickyGridHeadersGridView.this.getChildAt(i);
                // Only views currently attached to the grid are searched. If the row's first cell
                // is not among them, the height stays 0.
                Integer childPosition = headersAdapter == null ? null : headersAdapter.viewPositions.get(child);
                if (child != this && childPosition != null && childPosition == rowStart) {
                    height = child.getMeasuredHeight();
                    break;
                }
            }
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }

    /** 把原适配器的项摊成：组头、空位补满行、组内各项、空位补满行 */
    private class HeadersAdapter extends BaseAdapter {
        final StickyGridHeadersSimpleAdapter delegate;
        /** 每个格子对应的项位置（组头为组内第一项，空位为前一项），格子类型见 types */
        final List<Integer> positions = new ArrayList<>();
        /**
         * Runs in parallel with positions: entry n of each list describes cell n.
         */
        final List<Integer> types = new ArrayList<>();
        /** 网格里的视图 -> 格子位置，空位据此找到同一行第一格 */
        final Map<View, Integer> viewPositions = new WeakHashMap<>();
        /**
         * Both a data change and an invalidation rebuild the cells, because either can alter
         * counts or group boundaries.
         */
        final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                rebuild();
            }

            @Override
            public void onInvalidated() {
                rebuild();
            }
        };

        HeadersAdapter(StickyGridHeadersSimpleAdapter delegate) {
            this.delegate = delegate;
            build();
        }

        void rebuild() {
            build();
            // The notification makes GridView re-query the new cell count and views.
            notifyDataSetChanged();
        }

        private void build() {
            positions.clear();
            types.clear();
            int count = delegate.getCount();
            for (int i = 0; i < count; i++) {
                // A group starts at the first item or wherever the header id differs from the
                // previous item's. Only neighbours are compared, so the same id appearing again
                // later starts a second group.
                if (i == 0 || delegate.getHeaderId(i) != delegate.getHeaderId(i - 1)) {
                    // Closes the previous group's last row; those fillers carry the previous
                    // item's position. For i = 0 there is nothing to fill.
                    fillRow(i - 1);
                    positions.add(i);
                    types.add(TYPE_HEADER);
                    // Fills the rest of the header's row; those fillers carry the group's first
                    // item.
                    fillRow(i);
                }
                positions.add(i);
                types.add(TYPE_ITEM);
            }
            // Finishes the last row. For an empty delegate the count is 0, nothing is added, and
            // the grid shows no cells.
            fillRow(count - 1);
        }

        /** 用空位补满当前行 */
        private void fillRow(int position) {
            // Adds fillers until the cell count is a multiple of the column count. With 1 column
            // it never adds any.
            while (types.size() % columns != 0) {
                positions.add(position);
                types.add(TYPE_FILLER);
            }
        }

        int itemPosition(int gridPosition) {
            // Out-of-range positions, headers and fillers all return -1.
            if (gridPosition < 0 || gridPosition >= types.size() || types.get(gridPosition) != TYPE_ITEM) {
                return -1;
            }
            return positions.get(gridPosition);
        }

        @Override
        public int getCount() {
            return types.size();
        }

        @Override
        public Object getItem(int position) {
            return types.get(position) == TYPE_ITEM ? delegate.getItem(positions.get(position)) : null;
        }

        @Override
        public long getItemId(int position) {
            return types.get(position) == TYPE_ITEM ? delegate.getItemId(positions.get(position)) : -1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Headers and fillers report disabled through isEnabled, so not every cell is enabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return types.get(position) == TYPE_ITEM && delegate.isEnabled(positions.get(position));
        }

        @Override
        public int getViewTypeCount() {
            // View type 0 is for headers and 1 for fillers; the delegate's types are shifted up by
            // 2 so they never collide with these.
            return delegate.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            int type = types.get(position);
            if (type == TYPE_ITEM) {
                int itemType = delegate.getItemViewType(positions.get(position));
                // Negative types such as AdapterView.ITEM_VIEW_TYPE_IGNORE are passed through
                // unshifted so their special meaning is kept.
                return itemType < 0 ? itemType : itemType + 2;
            }
            return type == TYPE_HEADER ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = types.get(position);
            if (type == TYPE_ITEM) {
                View item = delegate.getView(positions.get(position), convertView, parent);
                // Recorded so a Filler in the same row can find this view's cell and copy its
                // height.
                viewPositions.put(item, position);
                return item;
            }
            if (type == TYPE_FILLER) {
                // Reuses the recycled view only when it is a Filler, then rebinds it to this cell
                // so its row lookup uses the new position.
                Filler filler = convertView instanceof Filler ? (Filler) convertView : new Filler(parent.getContext());
                filler.gridPosition = position;
                viewPositions.put(filler, position);
                return filler;
            }
            HeaderFrame frame = convertView instanceof HeaderFrame
                    ? (HeaderFrame) convertView : new HeaderFrame(parent.getContext());
            // The header currently inside the frame is offered to the delegate as its convertView
            // so it can rebind it.
            View old = frame.getChildCount() > 0 ? frame.getChildAt(0) : null;
            View header = delegate.getHeaderView(positions.get(position), old, frame);
            // The frame is only rebuilt when the delegate returns a different view. The new view
            // is taken from any other parent first, because addView needs a view with no parent.
            if (header != old) {
                frame.removeAllViews();
                if (header.getParent() instanceof ViewGroup) {
                    ((ViewGroup) header.getParent()).removeView(header);
                }
                frame.addView(header);
            }
            viewPositions.put(frame, position);
            return frame;
        }
    }
}
