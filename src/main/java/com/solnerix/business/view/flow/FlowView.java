/*
 * Draws a vertical list of FlowPoint rows. setFlowPointList clears the layout and builds one row
 * per point. buildRow makes a left axis of a dot and a connector line, and a right column of title
 * and content. It colours the first point and hides the last point's line. dp converts
 * density-independent sizes to pixels for all these measurements.
 */
package com.solnerix.business.view.flow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 竖向流程图：每个节点一行，左边圆点和连线，右边标题和内容。第一个节点用主题色突出。
 */
public class FlowView extends LinearLayout {

    private static final int COLOR_FIRST = Color.parseColor("#FF8A00");
    private static final int COLOR_NORMAL = Color.parseColor("#BBBBBB");

    public FlowView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public FlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * 用新的节点列表重建全部行。
     */
    public void setFlowPointList(List<FlowPoint> flowPointList) {
        removeAllViews();
        // An empty list leaves the view empty, and a null list throws. A single point is both
        // first and last, so it is highlighted and has no line.
        for (int i = 0; i < flowPointList.size(); i++) {
            addView(buildRow(flowPointList.get(i), i == 0, i == flowPointList.size() - 1));
        }
    }

    private View buildRow(FlowPoint point, boolean first, boolean last) {
        Context context = getContext();
        int color = first ? COLOR_FIRST : COLOR_NORMAL;

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);

        // 左侧：圆点，下面接一条连线（最后一个节点没有连线）
        LinearLayout axis = new LinearLayout(context);
        axis.setOrientation(VERTICAL);
        axis.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
        View dot = new View(context);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        dot.setBackgroundDrawable(circle);
        axis.addView(dot, new LayoutParams(dp(10), dp(10)));
        View line = new View(context);
        line.setBackgroundColor(COLOR_NORMAL);
        // INVISIBLE hides the line but keeps its space, so the last row lays out like the others.
        line.setVisibility(last ? INVISIBLE : VISIBLE);
        // MATCH_PARENT makes the line fill the axis, whose height follows the text column, so the
        // line runs down through the 12dp bottom padding towards the next row's dot.
        axis.addView(line, new LayoutParams(dp(1), LayoutParams.MATCH_PARENT));
        LayoutParams axisParams = new LayoutParams(dp(24), LayoutParams.MATCH_PARENT);
        // The 4dp top margin lowers the dot and line relative to the top of the title text.
        axisParams.topMargin = dp(4);
        row.addView(axis, axisParams);

        // 右侧：标题和内容
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        // The 12dp bottom padding spaces rows apart, and the connector line spans that gap.
        texts.setPadding(0, 0, 0, dp(12));
        TextView titleTV = new TextView(context);
        titleTV.setText(point.getTitle());
        titleTV.setTextColor(first ? COLOR_FIRST : Color.DKGRAY);
        texts.addView(titleTV);
        TextView contentTV = new TextView(context);
        contentTV.setText(point.getContent());
        contentTV.setTextColor(Color.GRAY);
        texts.addView(contentTV);
        row.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return row;
    }

    private int dp(int value) {
        // The cast truncates: at a density of 2.625, dp(10) is 26.25 and becomes 26 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
