/*
 * A line chart drawn directly on the canvas. setData stores the series, the labels and the axis
 * scale, then invalidates. onDraw insets a plot area from the view edges and draws horizontal grid
 * lines with value labels. It then spreads the x labels evenly and draws the polyline with a dot
 * at each point. yOf maps a value to a pixel row for both the grid and the points.
 */
package com.midalor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 折线图：纵轴从0到maxValue，每averageValue一条刻度线；横轴为xRawDatas的标签，
 * yList的第i个值画在第i个标签处
 */
public class LineGraphicView extends View {

    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float density;

    private List<Double> yList = new ArrayList<Double>();
    private List<String> xRawDatas = new ArrayList<String>();
    private int maxValue;
    private int averageValue;

    public LineGraphicView(Context context) {
        this(context, null);
    }

    public LineGraphicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        gridPaint.setColor(Color.parseColor("#e5e5e5"));
        gridPaint.setStrokeWidth(1);
        textPaint.setColor(Color.parseColor("#999999"));
        textPaint.setTextSize(11 * density);
        linePaint.setColor(Color.parseColor("#ff4d64"));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        pointPaint.setColor(Color.parseColor("#ff4d64"));
    }

    /**
     * @param yList        各点的值
     * @param xRawDatas    横轴标签
     * @param maxValue     纵轴最大值
     * @param averageValue 纵轴刻度间隔
     */
    public void setData(List<Double> yList, List<String> xRawDatas, int maxValue, int averageValue) {
        // Null lists are replaced by empty ones so onDraw can call size and isEmpty without
        // checks. Non-null lists are kept by reference.
        this.yList = yList == null ? new ArrayList<Double>() : yList;
        this.xRawDatas = xRawDatas == null ? new ArrayList<String>() : xRawDatas;
        this.maxValue = maxValue;
        this.averageValue = averageValue;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until there is a positive maxValue and at least one label. maxValue
        // must be positive because yOf divides by it.
        if (maxValue <= 0 || xRawDatas.isEmpty()) {
            return;
        }
        float left = 36 * density;
        float right = getWidth() - 16 * density;
        float top = 16 * density;
        float bottom = getHeight() - 28 * density;
        // The insets leave room for value labels on the left and x labels below. A view too small
        // to hold them draws nothing.
        if (right <= left || bottom <= top) {
            return;
        }

        // 纵轴刻度与横向网格线
        int step = averageValue > 0 ? averageValue : maxValue;
        textPaint.setTextAlign(Paint.Align.RIGHT);
        // With maxValue 100 and averageValue 25, lines are drawn at 0, 25, 50, 75 and 100. A
        // non-positive averageValue falls back to maxValue, giving only the 0 and top lines.
        for (int v = 0; v <= maxValue; v += step) {
            float y = yOf(v, top, bottom);
            canvas.drawLine(left, y, right, y, gridPaint);
            canvas.drawText(String.valueOf(v), left - 6 * density, y + 4 * density, textPaint);
        }

        // 横轴标签
        int count = xRawDatas.size();
        // Labels are spread evenly from left to right: 300 px between the insets with 4 labels
        // gives 100 px spacing. A single label sits at the left edge.
        float spacing = count > 1 ? (right - left) / (count - 1) : 0;
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < count; i++) {
            float x = left + spacing * i;
            canvas.drawText(xRawDatas.get(i), x, bottom + 18 * density, textPaint);
        }

        // 折线与数据点
        path.reset();
        // Only as many points as there are labels are drawn, so extra values are ignored and
        // missing values leave the line short.
        int points = Math.min(yList.size(), count);
        for (int i = 0; i < points; i++) {
            float x = left + spacing * i;
            float y = yOf(yList.get(i), top, bottom);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, linePaint);
        for (int i = 0; i < points; i++) {
            float x = left + spacing * i;
            float y = yOf(yList.get(i), top, bottom);
            canvas.drawCircle(x, y, 3 * density, pointPaint);
        }
    }

    private float yOf(double value, float top, float bottom) {
        // The value is clamped to 0..maxValue and then scaled. With top 48, bottom 648, maxValue
        // 100 and value 50, the row is 648 - 600 * 0.5 = 348.
        double v = Math.max(0, Math.min(maxValue, value));
        return (float) (bottom - (bottom - top) * v / maxValue);
    }
}
