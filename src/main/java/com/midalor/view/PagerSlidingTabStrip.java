/*
 * A horizontal tab strip bound to a ViewPager. setViewPager registers a page change listener and
 * calls notifyDataSetChanged, which rebuilds one weighted TextView tab per adapter page. When the
 * pager scrolls, the strip records position and offset, centres the tab and redraws the indicator.
 * When a page is selected, the tabs are recoloured. Clicking a tab asks the pager to change page,
 * and the change comes back through the same listener.
 */
package com.midalor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager的标签栏：标题取自适配器的getPageTitle，点击标签切换页面，下划线跟随滑动
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private static final int SELECTED_COLOR = Color.parseColor("#ff4d64");
    private static final int NORMAL_COLOR = Color.parseColor("#666666");

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint underlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    private ViewPager pager;
    private int tabCount;
    private int currentPosition;
    /**
     * The fraction from 0 to 1 of the way from currentPosition toward the next page, as reported
     * by onPageScrolled. onDraw uses it to slide the indicator.
     */
    private float currentPositionOffset;
    /**
     * The settled page, which alone gets SELECTED_COLOR. It can differ from currentPosition while
     * a swipe is in progress.
     */
    private int selectedPosition;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        // Fill viewport stretches the tab container to the strip width, so the weighted tabs share
        // it.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(SELECTED_COLOR);
        underlinePaint.setColor(Color.parseColor("#e5e5e5"));
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // An adapter must be set before binding, because the tabs are built from its page count
        // and titles.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentPositionOffset = positionOffset;
                scrollToChild(position, positionOffset);
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                selectedPosition = position;
                updateTabStyles();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The tabs are built only here, from the adapter's count and titles at the moment of
        // binding.
        notifyDataSetChanged();
    }

    private void notifyDataSetChanged() {
        // Rebuilding starts from an empty container so each tab's child index matches its page
        // position. Null titles become empty tabs.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        tabCount = adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title == null ? "" : title.toString());
        }
        currentPosition = pager.getCurrentItem();
        selectedPosition = currentPosition;
        updateTabStyles();
    }

    private void addTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        int pad = (int) (16 * density);
        tab.setPadding(pad, 0, pad, 0);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(position);
            }
        });
        // 标签平分宽度
        tabsContainer.addView(tab, position, new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            View v = tabsContainer.getChildAt(i);
            if (v instanceof TextView) {
                ((TextView) v).setTextColor(i == selectedPosition ? SELECTED_COLOR : NORMAL_COLOR);
            }
        }
    }

    private void scrollToChild(int position, float offset) {
        if (tabCount == 0) {
            return;
        }
        View child = tabsContainer.getChildAt(position);
        if (child == null) {
            return;
        }
        // Scrolls so the tab centre, shifted by offset times the tab width, lands at the strip
        // centre. For example, tab left 200, width 100, offset 0.5 and strip width 400 give 200 +
        // 50 - 200 + 50 = 100.
        int newScrollX = child.getLeft() + (int) (child.getWidth() * offset) - getWidth() / 2
                + child.getWidth() / 2;
        scrollTo(newScrollX, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        int height = getHeight();
        // A 1 dp base line runs along the bottom of the whole tab container, which may be wider
        // than the visible strip.
        canvas.drawRect(0, height - density, tabsContainer.getWidth(), height, underlinePaint);

        View currentTab = tabsContainer.getChildAt(currentPosition);
        if (currentTab == null) {
            return;
        }
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // 滑动时下划线在当前与下一个标签之间过渡
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            // A linear blend between the two tabs' edges. For example, offset 0.25 with current
            // left 0 and next left 100 gives 0.25 * 100 + 0.75 * 0 = 25.
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }
        // The indicator is 2 dp tall and is drawn over the base line at the bottom edge.
        canvas.drawRect(lineLeft, height - 2 * density, lineRight, height, indicatorPaint);
    }
}
