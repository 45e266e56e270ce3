/*
 * A guide pager whose items are image resource ids. The base banner calls onCreateItemView for
 * each page and onPageSelected on each page change. This class adds a corner button whose label
 * switches on the last page and whose click goes to an optional OnJumpClickL.
 */
package com.midalor.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import widget.banner.widget.BaseIndicatorBanner;

/**
 * 引导页：每页一张图片（图片资源 id），底部圆点指示，右上角"跳过"，最后一页变为"立即体验"。
 */
public class SimpleGuideBanner extends BaseIndicatorBanner<Integer, SimpleGuideBanner> {
    private TextView tvJump;
    private OnJumpClickL onJumpClickL;

    public SimpleGuideBanner(Context context) {
        this(context, null);
    }

    public SimpleGuideBanner(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The button is built in code and added over the pages, pinned to the top right with
        // margins, on a translucent black rounded background.
        tvJump = new TextView(context);
        tvJump.setText("跳过");
        tvJump.setTextColor(Color.WHITE);
        tvJump.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvJump.setPadding(dp2px(12), dp2px(5), dp2px(12), dp2px(5));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0x66000000);
        bg.setCornerRadius(dp2px(15));
        tvJump.setBackground(bg);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_TOP);
        lp.addRule(ALIGN_PARENT_RIGHT);
        lp.topMargin = dp2px(20);
        lp.rightMargin = dp2px(15);
        addView(tvJump, lp);
        tvJump.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same callback fires whatever label the button shows. With no listener set,
                // the click does nothing.
                if (onJumpClickL != null) {
                    onJumpClickL.onJumpClick();
                }
            }
        });
    }

    @Override
    public View onCreateItemView(int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Each list entry must be a drawable resource id. Every call creates a fresh view with
        // CENTER_CROP so the image fills the page.
        imageView.setImageResource(list.get(position));
        return imageView;
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // Only the last index gets the alternative label. Going back to an earlier page restores
        // the skip label.
        tvJump.setText(position == list.size() - 1 ? "立即体验" : "跳过");
    }

    /** 隐藏(true)或显示跳过按钮 */
    public void hideTvJump(boolean hide) {
        tvJump.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    public void setOnJumpClickL(OnJumpClickL onJumpClickL) {
        this.onJumpClickL = onJumpClickL;
    }

    public interface OnJumpClickL {
        void onJumpClick();
    }
}
