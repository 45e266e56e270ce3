/*
 * Keeps pages fading in place: pages one position or more away are transparent and the centered
 * page is opaque. Pages in between move half as far as the pager moves them.
 */
package widget.banner.transform;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 翻页效果：页面原地淡入淡出（抵消 ViewPager 的平移），离开得越远越透明
 */
public class FadeSlideTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        if (position <= -1f || position >= 1f) {
            page.setTranslationX(0);
            page.setAlpha(0f);
        } else if (position == 0f) {
            page.setTranslationX(0);
            page.setAlpha(1f);
        } else {
            // 留一半的滑动距离，另一半由淡入淡出完成
            page.setTranslationX(-page.getWidth() * position / 2f);
            // Example: position 0.5 on a 1000 px page gives translationX -250 and alpha 0.5.
            page.setAlpha(1f - Math.abs(position));
        }
    }
}
