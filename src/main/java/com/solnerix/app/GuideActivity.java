/*
 * Shows the first-run guide: a banner of three fixed images with small rounded indicators, rotate
 * and fade-slide effects, and automatic scrolling. Its jump action opens MainActivity and finishes
 * this screen, so Back does not return to the guide. The first-boot flag is saved as false as soon
 * as the screen is created, so the guide counts as seen even if the user leaves before jumping.
 */
package com.solnerix.app;

import Config.BasePathConstants;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.midalor.view.SimpleGuideBanner;

import java.util.ArrayList;

import util.SharedPreferencesUtil;

import widget.banner.anim.select.RotateEnter;
import widget.banner.transform.FadeSlideTransformer;

//引导界面
public class GuideActivity extends Activity {

    private SimpleGuideBanner simpleGuideBanner;
    private ArrayList<Integer> pics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature has to be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_guide);
        simpleGuideBanner = (SimpleGuideBanner) findViewById(R.id.simple_guide_banner);

        SharedPreferencesUtil.saveData(GuideActivity.this, BasePathConstants.FIRST_BOOT, false);
        pics = new ArrayList<>();
        pics.add(R.drawable.guide_1);
        pics.add(R.drawable.guide_2);
        pics.add(R.drawable.guide_3);

        init();
    }

    private void init() {
        simpleGuideBanner.setIndicatorWidth(6).setIndicatorHeight(6)
                .setIndicatorGap(12).setIndicatorCornerRadius(3.5f)
                .setSelectAnimClass(RotateEnter.class)
                .setTransformerClass(FadeSlideTransformer.class)
                .barPadding(0f, 10f, 0f, 10f)
                .setSource(pics).startScroll();

        simpleGuideBanner.setOnJumpClickL(new SimpleGuideBanner.OnJumpClickL() {
            @Override
            public void onJumpClick() {
                Intent intent = new Intent(GuideActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
}
