/*
 * ListView that shares vertical drags with its grandparent container. While that container can
 * still scroll, upward drags scroll the container instead of the list. Downward drags pull the
 * container back only when the list is at its top. As the container scrolls, the title bar
 * background and the shop-name text fade in with the scroll offset. setRl_title and
 * setTv_shop_name must be called before the first drag, because onTouchEvent writes to both views.
 */
package com.midalor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnerix.app.R;

public class FloatListView extends ListView {

    private Context context;
    private View parent;

    /**
     * lastY is the raw Y of the previous handled touch; canScrollDistance is how far the
     * grandparent may scroll, recomputed on each ACTION_DOWN.
     */
    private int lastY, canScrollDistance;

    public void setRl_title(RelativeLayout rl_title) {
        this.rl_title = rl_title;
    }

    private RelativeLayout rl_title;


    public void setTv_shop_name(TextView tv_shop_name) {
        this.tv_shop_name = tv_shop_name;
    }

    private TextView tv_shop_name;

    public FloatListView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public FloatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public FloatListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init() {

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = (int) ev.getRawY();//获取当前点击的坐标

            // The height of the grandparent's first child minus the title bar height. For example,
            // a 600px child under a 150px title allows 450px of container scroll.
            canScrollDistance = ((ViewGroup) getParent().getParent()).getChildAt(0).getHeight()
                    - (int) context.getResources().getDimension(R.dimen.title_height);//可以滚动的距离
            return super.onTouchEvent(ev);
        } else {//获取手指Y轴滑动的坐标
            int tempY = (int) ev.getRawY();
            parent = (ViewGroup) getParent().getParent();
            if (this.getChildAt(0) != null) {//保证ListView里面有view
                int alpha;
                if (tempY < lastY) {//上滑
                    if (parent.getScrollY() < canScrollDistance) {
                        parent.scrollBy(0, lastY - tempY);
                        // scrollBy can overshoot the limit, so the offset is clamped back to
                        // canScrollDistance.
                        if (parent.getScrollY() > canScrollDistance) {
                            parent.scrollTo(0, canScrollDistance);
                        }
                        //修改title的背景
                        alpha = Math.min(parent.getScrollY()*255/300, 255);
                        // alpha rises linearly over the first 300px of scroll. At 150px it is
                        // 150*255/300 = 127, which gives a text alpha of 127/255 ≈ 0.5. At 300px
                        // or more it stays at 255.
                        float name_float = alpha/255f;

                        Log.i("alpha--up",alpha +"--");
                        rl_title.getBackground().setAlpha(alpha);
                        tv_shop_name.setAlpha(name_float);
                        lastY = tempY;
                        // The ListView still gets the event for its own touch state, but returning
                        // true marks it consumed.
                        super.onTouchEvent(ev);
                        return true;
                    }
                } else {//下滑,当 listview 滑动到顶部的时候才可以让ScrollView滚动
                    // The drag moves the container back toward 0 only when the first row is the
                    // first visible one and sits flush at the top.
                    if (this.getFirstVisiblePosition() == 0 && this.getChildAt(0).getTop() == 0
                            && parent.getScrollY() > 0) {
                        parent.scrollBy(0, lastY - tempY);
                        lastY = tempY;
                        if (parent.getScrollY() < 0) {
                            parent.scrollTo(0, 0);
                        }
                    alpha = Math.min(parent.getScrollY()*255/300, 255);

                        Log.i("alpha--down",alpha +"--");
                         rl_title.getBackground().setAlpha(alpha);
                    float name_float = alpha/255f;
                    tv_shop_name.setAlpha(name_float);

                        super.onTouchEvent(ev);
                        return true;
                    }
                }
            }
            // Records the position for drags the container did not take, so the next move is
            // measured from here.
            lastY = (int) ev.getRawY();
            return super.onTouchEvent(ev);
        }
    }
}
