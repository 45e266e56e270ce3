package widget.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * 带分组头的列表适配器：getHeaderId 相同的相邻行属于同一组，组头由 getHeaderView 生成。
 */
public interface StickyListHeadersAdapter extends ListAdapter {
    /** 第 position 行所在组的组头视图 */
    View getHeaderView(int position, View convertView, ViewGroup parent);

    /** 第 position 行所在组的 id */
    long getHeaderId(int position);
}
