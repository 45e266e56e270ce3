/*
 * Shows the user's communities as pages of a ViewPager, one ItemTemenemtComplainFragment per
 * community. On create it POSTs the cusId to fetch the community list; the response builds the
 * fragments, each given its community as the "data" parcel, and hands ViewPagerUtil.create the
 * index of the community currently stored in MainApplication. A click on the top-left layout
 * finishes the activity.
 */
package com.solnerix.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.ext.tools.BitmapTools;
import com.midalor.app.MainApplication;
import com.midalor.entity.CusCommunityResponse;
import com.midalor.fragment.ItemTemenemtComplainFragment;
import com.midalor.util.OkHttpClientManager;
import com.midalor.util.ViewPagerUtil;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.CommonUtil;

public class TemenemtComplainActivity extends FragmentActivity implements
        View.OnClickListener{
	private List<Fragment> fragmentList;
	private LinearLayout left_top_button_layout;

	private BitmapTools bitmapTools;
	private ViewPager mViewPager;
	private android.widget.RelativeLayout.LayoutParams params;


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tenement_complain);
		
		initView();
		initData();
	}


	private void initView() {

		bitmapTools = MainApplication.getInstance()
				.getBitmapTools();
		// Full screen width by a quarter of it, e.g. 1080 px wide gives 1080 x 270.
		params = new RelativeLayout.LayoutParams(
				CommonUtil.getWidth(this), CommonUtil.getWidth(this)/4);

		left_top_button_layout = (LinearLayout) findViewById(R.id.left_top_button_layout);
		left_top_button_layout.setOnClickListener(this);
		
		mViewPager = (ViewPager) findViewById(R.id.viewpager);

	}
	
	private void initData(){
		getBindHouse();
	}
	
	private void getBindHouse(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("cusId", MainApplication.getInstance()
				.getUser_2().getCusId());
		
		OkHttpClientManager.postAsyn(this, "https://www.estate-service.example/interface/community/cus-community-list",
                new OkHttpClientManager.ResultCallback<CusCommunityResponse>() {
					@Override
					public void onError(Request request, Exception e) {
						Toast.makeText(TemenemtComplainActivity.this,
								"连接服务器失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(CusCommunityResponse response) {
						// Fragments are built only once the list arrives; a failed request leaves
						// the pager empty and shows a toast.
						fragmentList = new ArrayList<>();
						int fragmentCount = response.getData().size();
						for (int i = 0; i < fragmentCount; i++) {
							Bundle bundle = new Bundle();
							bundle.putParcelable("data", response.getData().get(i));
							ItemTemenemtComplainFragment cityFragment = ItemTemenemtComplainFragment
									.newInstance(bundle);
							fragmentList.add(cityFragment);
						}
						ViewPagerUtil viewPagerUtil = new ViewPagerUtil(TemenemtComplainActivity.this,
								mViewPager, fragmentList);
						// Start on the page of the currently selected community
						int position = 0;
						List<CusCommunityResponse.CusCommunity> datas = response.getData();
						// The first matching community id wins, and page 0 is used when none
						// matches.
						for(int i = 0; i < datas.size(); i ++){
							if(MainApplication.getInstance()
									.getCommunityInfo().getCommunityId().equals(datas.get(i).getCommunityId())){
								position = i;
								break;
							}

						}
						viewPagerUtil.create(position);
					}
				}, map);
	}

	/**
	 * Only the top-left layout registers this listener, so every click that lands here closes the
	 * screen.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}
}
