/*
 * Pages a ViewPager through a caller-built list of ImageViews, adding each one to the container
 * when it is shown and removing it when it is discarded.
 */
package com.midalor.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 轮播图：每页一个调用方已经建好的 ImageView。
 */
public class BannerPagerAdapter extends PagerAdapter {

	private List<ImageView> list;

	public BannerPagerAdapter(List<ImageView> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the page key, so a page matches its key
		// only by identity.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = list.get(position);
		// 同一个 ImageView 重新加入前先从旧的父布局移除
		if (imageView.getParent() instanceof ViewGroup) {
			((ViewGroup) imageView.getParent()).removeView(imageView);
		}
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the view; it stays in the list, ready to be added again.
		container.removeView((View) object);
	}
}
