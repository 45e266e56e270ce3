/*
 * A ListView measured tall enough to show every row, for nesting inside a ScrollView.
 */
package com.midalor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 全部展开的ListView，放在ScrollView里使用，高度随条目增长，自身不滚动
 */
public class ListShowView extends ListView {

    public ListShowView(Context context) {
        super(context);
    }

    public ListShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A MeasureSpec keeps its mode in the top two bits, so the size is shifted down by two to
        // fit. AT_MOST lets the list take its full content height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
