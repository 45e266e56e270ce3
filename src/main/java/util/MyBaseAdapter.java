/*
 * Base ListView adapter over a list of string-keyed maps, with one row layout. getView obtains a
 * ViewHolder for a recycled or new row view, then passes it with that row's map to the subclass's
 * convert to fill in.
 */
package util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

/**
 * 列表通用适配器：每条数据是一个 Map，条目用同一个布局，子类只实现 convert 绑定数据。
 */
public abstract class MyBaseAdapter extends BaseAdapter {
    protected Context context;
    protected List<Map<String, Object>> list;
    protected int layoutId;

    public MyBaseAdapter(Context context, List<Map<String, Object>> list, int layoutId) {
        this.context = context;
        this.list = list;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Map<String, Object> getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids do not stay stable when the data changes.
        return position;
    }

    /**
     * 换成新的数据并刷新列表
     */
    public void setListData(List<Map<String, Object>> list) {
        // The list is kept by reference; changing it in place still needs a separate
        // notifyDataSetChanged call.
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row brings back its old holder, so convert must set every view it uses, or
        // values from an earlier row remain.
        ViewHolder holder = ViewHolder.get(context, convertView, parent, layoutId, position);
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }

    /**
     * 把第 position 条数据绑定到条目控件上
     */
    public abstract void convert(ViewHolder holder, Map<String, Object> item, int position);
}
