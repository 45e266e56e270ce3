/*
 * Backs a ViewPager with a list of fragments and an optional parallel array of titles, which a
 * TabLayout can read through getPageTitle; page i pairs fragmentList[i] with titles[i].
 */
package com.midalor.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager的碎片适配器，标题供TabLayout使用
 */
public class BaseFragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragmentList;
    private String[] titles;

    public BaseFragmentAdapter(FragmentManager fm, List<Fragment> fragmentList, String[] titles) {
        super(fm);
        this.fragmentList = fragmentList;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        // A null fragment list gives zero pages instead of throwing.
        return fragmentList == null ? 0 : fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are optional and may be shorter than the fragment list; pages past the end of the
        // array get a null title.
        if (titles == null || position >= titles.length) {
            return null;
        }
        return titles[position];
    }
}
