/*
 * Caches the child views of one list row. A new holder inflates the row layout and stores itself
 * as the root view's tag; get() chooses between making such a holder and reusing the one already
 * tagged on a recycled row. getView calls findViewById for an id only on its first request and
 * serves later calls from the cache.
 */
package util;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 通用列表项 ViewHolder：挂在条目根 View 的 tag 上，控件按 id 查一次后缓存。
 */
public class ViewHolder {
    private final SparseArray<View> views = new SparseArray<View>();
    private final View convertView;
    private int position;

    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.position = position;
        // With attachToRoot false, the parent only supplies layout params; the list attaches the
        // row itself.
        this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        this.convertView.setTag(this);
    }

    /**
     * 取条目的 ViewHolder：convertView 为空时按布局新建，否则复用它上面的。
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        // A convertView whose tag is anything else is not reused, and a fresh row is inflated.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            return new ViewHolder(context, parent, layoutId, position);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // A reused holder takes the new row position.
        holder.position = position;
        return holder;
    }

    /**
     * 按 id 取条目里的控件
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            // An id not found is stored as null, which reads as not cached, so the next call
            // searches again.
            views.put(viewId, view);
        }
        return (T) view;
    }

    public View getConvertView() {
        return convertView;
    }
}
