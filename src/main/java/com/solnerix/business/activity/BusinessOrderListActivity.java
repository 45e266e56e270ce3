/*
 * Shows two order tabs, each a BusinessOrderListFragment built for one order-type string.
 * initContentView creates one fragment per type and gives them to a pager adapter. It then links
 * the tab layout to the pager, which takes its labels from getPageTitle.
 */
package com.solnerix.business.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.solnerix.business.R;
import com.solnerix.business.fragment.BusinessOrderListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家订单列表：普通订单（STANDARD）和预约订单（FLEXIBLE）两个标签，
 * 每个标签一个 BusinessOrderListFragment。
 */
public class BusinessOrderListActivity extends BusinessBaseActivity {

    /**
     * Parallel to types: titles[i] labels the tab whose fragment was built with types[i].
     */
    private final String[] titles = {"普通订单", "预约订单"};
    private final String[] types = {"STANDARD", "FLEXIBLE"};
    /**
     * Filled in initContentView. The adapter counts pages from this list but reads labels from the
     * titles array, so both must stay the same length.
     */
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    String getActivityTitle() {
        return "订单管理";
    }

    @Override
    int getContentResource() {
        return R.layout.activity_business_order_list;
    }

    @Override
    void initContentView(View contentView, Bundle savedInstanceState) {
        TabLayout tabLayout = (TabLayout) contentView.findViewById(R.id.tabLayout);
        ViewPager viewPager = (ViewPager) contentView.findViewById(R.id.viewPager);
        for (String type : types) {
            fragments.add(new BusinessOrderListFragment.Builder().build(type));
        }
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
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
                return titles[position];
            }
        });
        // Called after setAdapter so the tabs are created from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);
    }
}
