/*
 * Shows a three-page guide as a banner of bundled images with page indicators.
 */
package com.solnerix.app;

import android.content.Intent;
import android.view.View;

import com.midalor.app.MyBaseActivity;
import com.midalor.view.SimpleGuideBanner;

import java.util.ArrayList;

import widget.banner.anim.select.RotateEnter;
import widget.banner.transform.FadeSlideTransformer;

/**
 * 操作指南
 */
public class OperationDescriptionActivity extends MyBaseActivity {
    private SimpleGuideBanner simpleGuideBanner;
    private ArrayList<Integer> pics;

    @Override
    protected int setContent() {
        return R.layout.activity_operation_description;
    }

    @Override
    protected String setTitleStr() {
        return "操作指南";
    }

    @Override
    protected void getContent(View v) {
        simpleGuideBanner = (SimpleGuideBanner) findViewById(R.id.simple_guide_banner);
        // The order images are added here is the order of pages in the banner.
        pics = new ArrayList<>();
        pics.add(R.drawable.guide_1);
        pics.add(R.drawable.guide_2);
        pics.add(R.drawable.guide_3);
        init();
    }

    @Override
    protected void sendIntent(Intent mIntent) {

    }

    private void init() {
        // Indicator size, gap and radius, the select animation, the page transform and the padding
        // are all set before setSource and startScroll, which begins paging through pics.
        simpleGuideBanner.setIndicatorWidth(6).
                setIndicatorHeight(6)
                .setIndicatorGap(12)
                .setIndicatorCornerRadius(3.5f)
                .setSelectAnimClass(RotateEnter.class)
                .setTransformerClass(FadeSlideTransformer.class)
                .barPadding(0, 10, 0, 10)
                .setSource(pics)
                .startScroll();
        // Hides the banner's jump text view, called after scrolling has started.
        simpleGuideBanner.hideTvJump(true);

    }
}
