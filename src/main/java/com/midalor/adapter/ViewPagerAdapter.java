/*
 * Feeds a ViewPager from a list of fragments the caller builds: page i is the fragment at index i,
 * and the page count is the list size.
 */
package com.midalor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 每个社区一页：直接返回调用方建好的 Fragment。
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

	/**
	 * The caller's list is stored by reference, not copied.
	 */
	private List<Fragment> list;

	public ViewPagerAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
