/*
 * Work order screen with two tabs, order status and order details, shown in a ViewPager linked to
 * a PagerSlidingTabStrip. The base activity takes the layout and title from setContent and
 * setTitleStr, and getContent builds the pager from the root view it is given. The status fragment
 * receives the launching intent's extras, while the details fragment is created with no arguments.
 */
package com.solnerix.app;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.midalor.fragment.DetailsRepairFragment;
import com.midalor.fragment.StateRepairFragment;
import com.midalor.mylibrary.MyFragmentActivity;
import com.midalor.view.PagerSlidingTabStrip;

import java.util.ArrayList;

public class RepairStateAndDetaisActivity extends MyFragmentActivity {

    // 标签的容器
    private PagerSlidingTabStrip tabStrip;

    private ViewPager viewPager;

    /**
     * fragments and titles are parallel lists: the page at index i shows titles[i], so both must
     * be added in the same order and kept the same length.
     */
    private ArrayList<Fragment> fragments;
    private ArrayList<String> titles;
    private StateRepairFragment stateFrag;
    private DetailsRepairFragment detailsFrag;

    @Override
    protected int setContent() {
        return R.layout.activity_state_details_repair;
    }

    @Override
    protected String setTitleStr() {
        return "工单";
    }

    @Override
    protected void getContent(View view) {

        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabstrip);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);

        initPager();
    }

    private void initPager() {
        titles = new ArrayList<>();
        titles.add("工单状态");
        titles.add("工单详情");

        fragments = new ArrayList<>();

        // The status tab gets every extra from the intent that opened this screen.
        stateFrag = StateRepairFragment.newInstance(getIntent().getExtras());
        detailsFrag = new DetailsRepairFragment();

        fragments.add(stateFrag);
        fragments.add(detailsFrag);

        FragmentManager fm = getSupportFragmentManager();
        MypagerAdapter adapter = new MypagerAdapter(fm);
        viewPager.setAdapter(adapter);
        // The tab strip is linked after the adapter is set, so it can read the page count and page
        // titles from it.
        tabStrip.setViewPager(viewPager);
    }

    @Override
    protected void sendIntent(Intent intent) {

    }

    /**
     * The page count comes from fragments alone, and getPageTitle reads titles at the same index.
     */
    private class MypagerAdapter extends FragmentPagerAdapter {
        public MypagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public int getCount() {
            return fragments.size();
        }

        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

    }

}
