/*
 * Wires a ViewPager to a fragment list. The constructor only stores the activity, pager and
 * fragments, and create later builds the adapter from them.
 */
package com.midalor.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.midalor.adapter.ViewPagerAdapter;

import java.util.List;

/**
 * com.midalor.util
 * ViewPagerUtil
 */
public class ViewPagerUtil implements ViewPager.OnPageChangeListener {
    private FragmentActivity activity;
    private ViewPager viewPager;
    private List<Fragment> list;

    public ViewPagerUtil(FragmentActivity activity, ViewPager viewPager, List<Fragment> list) {
        this.activity = activity;
        this.viewPager = viewPager;
        this.list = list;
    }
    public void create(int pos){
        ViewPagerAdapter adapter = new ViewPagerAdapter(activity.getSupportFragmentManager(), list);
        viewPager.setAdapter(adapter);
        // This runs after setAdapter so the position refers to a page of the new adapter.
        viewPager.setCurrentItem(pos);
        // Up to five pages on each side of the current one stay alive, so a list of six fragments
        // is never torn down while paging.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }
}
