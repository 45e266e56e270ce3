/*
 * Fetches the logged-in customer's community list from the server and shows one
 * ItemRepairProptryFragment per entry in a ViewPager. Each fragment receives its entry as a
 * Parcelable under the "data" key. The pager opens on the entry whose communityId matches the
 * application's current community, or on page 0 if none matches. After that, page changes update
 * currentFragment. The back button layout closes the screen.
 */
package com.solnerix.app;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.ext.tools.BitmapTools;
import com.midalor.adapter.ViewPagerAdapter;
import com.midalor.app.MainApplication;
import com.midalor.entity.CusCommunityResponse;
import com.midalor.fragment.ItemRepairProptryFragment;
import com.midalor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.CommonUtil;

/**
 * 我的房产列表
 */

public class RepairProptryActivity extends FragmentActivity implements
        View.OnClickListener, ViewPager.OnPageChangeListener {

    private BitmapTools bitmapTools;

    private ViewPager mViewPager;

    private LinearLayout left_top_button_layout;

    private RelativeLayout.LayoutParams params;

    private List<Fragment> fragmentList;

    /**
     * Stays null until the user changes page, because the page listener is attached only after the
     * initial setCurrentItem.
     */
    private Fragment currentFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_proptry);
        initView();
        // Must run after initView, because the response callback uses mViewPager.
        initData();
    }

    private void initView() {
        bitmapTools = new BitmapTools(this);
        // The height is a quarter of the width from CommonUtil.getWidth, so a width of 1080 gives
        // a height of 270.
        params = new RelativeLayout.LayoutParams(CommonUtil.getWidth(this), CommonUtil.getWidth(this) / 4);
        left_top_button_layout = (LinearLayout) findViewById(R.id.left_top_button_layout);
        left_top_button_layout.setOnClickListener(this);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    /**
     * 查房
     */
    private void initData() {
        Map<String, String> map = new HashMap<>();
        // The request carries only the customer id of the logged-in user.
        map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
        OkHttpClientManager.postAsyn(this, "https://www.service-one.example/interface/community/cus-community-list", new OkHttpClientManager.ResultCallback<CusCommunityResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(RepairProptryActivity.this, "获取房产列表失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(CusCommunityResponse response) {
                // The pager is built only on success; on error the user sees a toast and the pager
                // stays empty.
                initViewPager(response);
            }
        }, map);
    }

    /**
     * 添加ItemRepairProptryFragment到ViewPager
     */
    private void initViewPager(CusCommunityResponse response) {
        // The list is rebuilt on every response; onPageSelected indexes into it, so its order must
        // match the adapter's pages.
        fragmentList = new ArrayList<Fragment>();
        int length = response.getData().size();
        for (int i = 0; i < length; i++) {
            Bundle bundle = new Bundle();
            // Each entry is cast to Parcelable, so an entry type that does not implement it throws
            // ClassCastException here.
            bundle.putParcelable("data", (Parcelable) response.getData().get(i));
            ItemRepairProptryFragment fragment = ItemRepairProptryFragment.newInstance(bundle);
            fragmentList.add(fragment);
        }
        // An empty data list gives an adapter with no pages, and position below stays 0.
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), fragmentList));
        //设置当前的item,根据用户当前
        int position = 0;
        List<CusCommunityResponse.CusCommunity> datas = response.getData();
        for (int i = 0; i < datas.size(); i++) {
            // The first entry with an equal communityId wins because of the break; for example, a
            // match at index 2 opens the third page.
            if (MainApplication.getInstance().getCommunityInfo().getCommunityId().equals(datas.get(i).getCommunityId())) {
                position = i;
                break;
            }
        }
        mViewPager.setCurrentItem(position);
        // The listener is attached after setCurrentItem, so the initial position does not set
        // currentFragment.
        mViewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_top_button_layout: //返回
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // position comes from the adapter built over fragmentList, so it is always a valid index
        // into it.
        currentFragment = fragmentList.get(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
