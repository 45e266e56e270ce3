/*
 * Turns the bottom bar into a row of dots, one per list item, each drawn as a rounded
 * GradientDrawable. onCreateBar rebuilds the dots and forgets the previous selection.
 * onPageSelected repaints the old dot in unselectColor and the new one in selectColor, and
 * animates the new one if an animator class is set. Width, height and gap take dp and apply only
 * to dots built by a later onCreateBar.
 */
package widget.banner.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import widget.banner.anim.BaseAnimator;

/**
 * 带圆点指示器的 Banner：每页一个点，当前页的点为选中色，并播放选中动画。
 */
public abstract class BaseIndicatorBanner<E, T extends BaseIndicatorBanner<E, T>> extends BaseBanner<E, T> {
    private int indicatorWidth;
    private int indicatorHeight;
    private int indicatorGap;
    private float indicatorCornerRadius;
    private int selectColor = 0xffffffff;
    private int unselectColor = 0x88ffffff;
    private Class<? extends BaseAnimator> selectAnimClass;
    private List<View> indicatorViews = new ArrayList<>();
    /**
     * -1 means no dot has been selected yet.
     */
    private int lastSelect = -1;

    public BaseIndicatorBanner(Context context) {
        this(context, null);
    }

    public BaseIndicatorBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicatorWidth = dp2px(6);
        indicatorHeight = dp2px(6);
        indicatorGap = dp2px(8);
        // The defaults give 6dp dots with a 3dp radius, which makes them round.
        indicatorCornerRadius = dp2px(3);
    }

    /** 指示点宽，单位 dp */
    @SuppressWarnings("unchecked")
    public T setIndicatorWidth(float width) {
        indicatorWidth = dp2px(width);
        return (T) this;
    }

    /** 指示点高，单位 dp */
    @SuppressWarnings("unchecked")
    public T setIndicatorHeight(float height) {
        indicatorHeight = dp2px(height);
        return (T) this;
    }

    /** 指示点间距，单位 dp */
    @SuppressWarnings("unchecked")
    public T setIndicatorGap(float gap) {
        indicatorGap = dp2px(gap);
        return (T) this;
    }

    /** 指示点圆角，单位 dp */
    @SuppressWarnings("unchecked")
    public T setIndicatorCornerRadius(float radius) {
        indicatorCornerRadius = dp2px(radius);
        return (T) this;
    }

    /** 点被选中时播放的动画 */
    @SuppressWarnings("unchecked")
    public T setSelectAnimClass(Class<? extends BaseAnimator> selectAnimClass) {
        this.selectAnimClass = selectAnimClass;
        return (T) this;
    }

    @Override
    public View onCreateBar() {
        LinearLayout indicators = new LinearLayout(context);
        indicators.setOrientation(LinearLayout.HORIZONTAL);
        indicatorViews.clear();
        // Reset so that the first onPageSelected(0) after a rebuild is not skipped as a repeat.
        lastSelect = -1;
        for (int i = 0; i < list.size(); i++) {
            View dot = new View(context);
            dot.setBackground(dotDrawable(unselectColor));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(indicatorWidth, indicatorHeight);
            // The gap goes before every dot except the first, so n dots take n widths plus n-1
            // gaps.
            lp.leftMargin = i == 0 ? 0 : indicatorGap;
            indicators.addView(dot, lp);
            indicatorViews.add(dot);
        }
        return indicators;
    }

    @Override
    public void onPageSelected(int position) {
        // Ignores positions that have no dot, such as every page when the list was empty at build
        // time, and a repeat of the current dot.
        if (position < 0 || position >= indicatorViews.size() || position == lastSelect) {
            return;
        }
        // Example: moving from page 2 to 3 recolors dot 2 as unselected and dot 3 as selected.
        if (lastSelect >= 0 && lastSelect < indicatorViews.size()) {
            indicatorViews.get(lastSelect).setBackground(dotDrawable(unselectColor));
        }
        View selected = indicatorViews.get(position);
        selected.setBackground(dotDrawable(selectColor));
        if (selectAnimClass != null) {
            try {
                // A new animator is made for each selection through its no-argument constructor;
                // if that fails, the error is printed and the color change still stands.
                selectAnimClass.newInstance().playOn(selected);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        lastSelect = position;
    }

    private GradientDrawable dotDrawable(int color) {
        // Each call makes a new drawable, so no two dots share one drawable instance.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(indicatorCornerRadius);
        return drawable;
    }
}
