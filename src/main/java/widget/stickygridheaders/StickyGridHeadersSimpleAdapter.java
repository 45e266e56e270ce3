package widget.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * 分组网格的适配器：getHeaderId 相同的相邻项属于同一组，组头由 getHeaderView 生成，占满一整行。
 */
public interface StickyGridHeadersSimpleAdapter extends ListAdapter {
    /** 第 position 项所在组的 id */
    long getHeaderId(int position);

    /** 第 position 项所在组的组头视图 */
    View getHeaderView(int position, View convertView, ViewGroup parent);
}
