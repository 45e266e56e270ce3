/*
 * Opens a two-tab order screen in which each tab holds an order-list fragment built with its tab
 * position as the "type" argument. startActivity passes a tab index as an extra and sendIntent
 * stores it. getContent then builds the titles, fragments and pager adapter, and jumps to that
 * tab. Titles and fragments are parallel lists, so position i is both the label and the type of
 * tab i.
 */
package com.solnerix.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.midalor.fragment.OrderListFragment;
import com.midalor.mylibrary.MyFragmentActivity;
import com.midalor.view.PagerSlidingTabStrip;

import java.util.ArrayList;

/**
 * 我的订单：两个标签，超市订单（OrderListFragment type 0）和服务订单（type 1）。
 * 用 startActivity(context, index) 打开时直接显示第 index 个标签。
 */
public class MyOrderListActivity extends MyFragmentActivity {

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    /**
     * Created once in getContent and returned by the adapter; index i holds the fragment for type
     * i.
     */
    private ArrayList<Fragment> fragments;
    private ArrayList<String> titles;
    /**
     * Set from the intent in sendIntent and read in getContent, so the initial tab is honoured
     * only when sendIntent has run first.
     */
    private int index;

    /**
     * 打开订单列表并选中第 index 个标签（0 超市订单，1 服务订单）。
     */
    public static void startActivity(Context context, int index) {
        Intent intent = new Intent(context, MyOrderListActivity.class);
        intent.putExtra("index", index);
        context.startActivity(intent);
    }

    @Override
    protected int setContent() {
        return R.layout.activity_my_order_list;
    }

    @Override
    protected String setTitleStr() {
        return "我的订单";
    }

    @Override
    protected void sendIntent(Intent intent) {
        // 没有 index 时显示第一个标签
        index = intent.getIntExtra("index", 0);
    }

    @Override
    protected void getContent(View view) {
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabstrip);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);

        titles = new ArrayList<>();
        titles.add("超市订单");
        titles.add("服务订单");

        fragments = new ArrayList<>();
        // Types come from title positions, so adding a title also adds a fragment with the next
        // type number.
        for (int type = 0; type < titles.size(); type++) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", type);
            fragments.add(OrderListFragment.newInstance(bundle));
        }

        // The adapter must be set before the strip is bound, and before setCurrentItem, which
        // needs pages to select.
        viewPager.setAdapter(new OrderPagerAdapter(getSupportFragmentManager()));
        tabStrip.setViewPager(viewPager);
        // Zero is already the default page, and out-of-range values are ignored; for example,
        // index 5 leaves the first tab showing.
        if (index > 0 && index < fragments.size()) {
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * An inner class, so it reads the activity's lists directly; getCount and getPageTitle rely on
     * fragments and titles having the same length.
     */
    private class OrderPagerAdapter extends FragmentPagerAdapter {
        public OrderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
