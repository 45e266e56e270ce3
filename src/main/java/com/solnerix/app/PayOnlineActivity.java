/*
 * Shows one page per community the user belongs to, each a PayOnlineFragment, and opens on the
 * community currently selected in the application. The community list is fetched once in onCreate.
 * When it arrives, the fragments are built, handed to a ViewPager adapter, and the pager is
 * positioned. The top-left layout closes the screen and the more icon opens a further payment
 * screen.
 */
package com.solnerix.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.ext.tools.BitmapTools;
import com.midalor.adapter.ViewPagerAdapter;
import com.midalor.app.MainApplication;
import com.midalor.entity.Data;
import com.midalor.entity.OwnCommunityListResponse;
import com.midalor.fragment.PayOnlineFragment;
import com.midalor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayOnlineActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	private ViewPager mViewPager;
	private LinearLayout left_top_button_layout;
	private ImageView iv_more_pay;
	private BitmapTools bitmapTools;
	private RelativeLayout.LayoutParams params;
	private List<Fragment> fragmentList;
	/**
	 * Holds the page the user last moved to. It stays null until the first page change after
	 * loading, because the listener is registered after the initial setCurrentItem.
	 */
	private Fragment currentFragment;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_online);
		initView();
		initData();
	}

	private void initView() {
		left_top_button_layout = (LinearLayout) findViewById(R.id.left_top_button_layout);
		left_top_button_layout.setOnClickListener(this);
		iv_more_pay = (ImageView) findViewById(R.id.iv_more_pay);
		iv_more_pay.setOnClickListener(this);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
	}

	private void initData() {
		Map<String,String> map = new HashMap<>();
		map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
		// onError tells the user the list could not be loaded; the pager stays empty.
		OkHttpClientManager.postAsyn(this, "https://www.community-service.example/interface/community/cus-community-list", new OkHttpClientManager.ResultCallback<OwnCommunityListResponse>() {
			@Override
			public void onError(Request request, Exception e) {
				Toast.makeText(PayOnlineActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(OwnCommunityListResponse response) {
				initViewPager(response);
			}
		},map);
	}

	private void initViewPager(OwnCommunityListResponse response) {
		fragmentList = new ArrayList<>();

		// Each fragment receives its community record and one of four backgrounds chosen by index
		// modulo 4. For example, the sixth community (i = 5) gets communituy_bg_2, and the ninth
		// (i = 8) goes back to communituy_bg_1.
		int communityCount = response.getData().size();

		for (int i = 0; i < communityCount; i++) {
			int drawable = 0;
			int flag = i%4;
			switch (flag){
				case 0:
					drawable = R.drawable.communituy_bg_1;
					break;
				case 1:
					drawable = R.drawable.communituy_bg_2;
					break;
				case 2:
					drawable = R.drawable.communituy_bg_3;
					break;
				case 3:
					drawable = R.drawable.communituy_bg_4;
					break;
			}
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", (Serializable) response.getData().get(i));
			bundle.putInt("drawable", drawable);
			PayOnlineFragment fragment = PayOnlineFragment.newInstance(bundle);
			fragmentList.add(fragment);
		}
		mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), fragmentList));
		// Starts at page 0 and moves to the first community whose ID equals the application's
		// current community ID. With no match, the first page stays selected.
		int position = 0;
		List<Data> datas = response.getData();
		for (int i = 0; i < datas.size(); i++) {
			if (MainApplication.getInstance().getCommunityInfo().getCommunityId().equals(datas.get(i).getCommunityId())) {
				position = i;
				break;
			}
		}
		mViewPager.setCurrentItem(position);
		mViewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_top_button_layout:
				finish();
				break;
			case R.id.iv_more_pay:
				Intent intent = new Intent(this,MorePayActivity.class);
				startActivity(intent);
				break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// fragmentList is built in the same loop as the pager's pages, so its indexes match page
		// positions.
		currentFragment = fragmentList.get(position);
	}

}
