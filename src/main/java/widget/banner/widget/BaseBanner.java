/*
 * Hosts a full-size ViewPager with a horizontal bar pinned to the bottom; subclasses supply the
 * page views, the bar content and the response to page changes. Setters return the subclass type
 * for chaining and are meant to come before startScroll. startScroll builds the bar, wires the
 * page listener, installs the adapter and selects page 0. The adapter reads list live and asks
 * onCreateItemView for each page the pager instantiates.
 */
package widget.banner.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播/引导页基类：ViewPager + 底部的指示条。
 * E 是每页的数据类型，T 是子类自身（设置方法返回 T 以便链式调用）。
 * 子类用 onCreateItemView 生成每页，用 onCreateBar / onPageSelected 维护底部指示条。
 */
public abstract class BaseBanner<E, T extends BaseBanner<E, T>> extends RelativeLayout {
    protected Context context;
    protected ViewPager viewPager;
    /** 底部指示条的容器 */
    protected LinearLayout llBottomBar;
    protected List<E> list = new ArrayList<>();
    protected int currentPosition;

    public BaseBanner(Context context) {
        this(context, null);
    }

    public BaseBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        llBottomBar = new LinearLayout(context);
        llBottomBar.setOrientation(LinearLayout.HORIZONTAL);
        llBottomBar.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The bar overlays the bottom of the pager, since both sit in this RelativeLayout and the
        // pager fills it.
        lp.addRule(ALIGN_PARENT_BOTTOM);
        addView(llBottomBar, lp);
    }

    /** 生成第 position 页 */
    public abstract View onCreateItemView(int position);

    /** 生成底部指示条（页数已知时调用） */
    public abstract View onCreateBar();

    /** 翻到第 position 页时更新指示条等 */
    public abstract void onPageSelected(int position);

    /** 设置数据源 */
    @SuppressWarnings("unchecked")
    public T setSource(List<E> list) {
        // Null becomes an empty list so getCount and the bar builders never see null; a non-null
        // list is kept by reference.
        this.list = list == null ? new ArrayList<E>() : list;
        return (T) this;
    }

    /** 设置翻页效果 */
    @SuppressWarnings("unchecked")
    public T setTransformerClass(Class<? extends ViewPager.PageTransformer> transformerClass) {
        try {
            // The class needs a public no-argument constructor; if creating it fails, the error is
            // only printed and the chain continues without a transformer.
            viewPager.setPageTransformer(true, transformerClass.newInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (T) this;
    }

    /** 底部指示条的内边距，单位 dp */
    @SuppressWarnings("unchecked")
    public T barPadding(float left, float top, float right, float bottom) {
        llBottomBar.setPadding(dp2px(left), dp2px(top), dp2px(right), dp2px(bottom));
        return (T) this;
    }

    /** 按数据源建好各页和指示条，显示第一页（页面由用户滑动翻动） */
    public void startScroll() {
        // Drops the bar from an earlier call so repeated calls do not stack bars.
        llBottomBar.removeAllViews();
        // Built before the adapter is set, from the current list.
        View bar = onCreateBar();
        if (bar != null) {
            llBottomBar.addView(bar);
        }
        // Clears earlier listeners so each page change is reported once, even after repeated
        // startScroll calls.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                BaseBanner.this.onPageSelected(position);
            }
        });
        viewPager.setAdapter(new InnerBannerAdapter());
        currentPosition = 0;
        viewPager.setCurrentItem(0);
        // Called directly so page 0 is marked on the bar without relying on the pager to report an
        // initial selection.
        onPageSelected(0);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    protected int dp2px(float dp) {
        // Rounds to the nearest pixel: 6dp at density 2.75 is 16.5, and adding 0.5 before
        // truncating gives 17.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics()) + 0.5f);
    }

    private class InnerBannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page view itself is returned as the key, which is why isViewFromObject can
            // compare by identity.
            View itemView = onCreateItemView(position);
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
