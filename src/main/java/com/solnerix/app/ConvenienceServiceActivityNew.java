/*
 * Lets the user page between the communities linked to their customer id, with one
 * ItemConvenienceServiceFragment per community in a ViewPager. onCreate inflates the layout and
 * then requests the community list. The response builds the fragments, opens the page of the
 * community currently held by MainApplication, and only then registers the page listener. Each
 * later page change writes that page's community into MainApplication, so screens that read the
 * community info follow the swipe.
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
import android.widget.Toast;

import com.midalor.adapter.ViewPagerAdapter;
import com.midalor.app.MainApplication;
import com.midalor.entity.CusCommunityResponse;
import com.midalor.fragment.ItemConvenienceServiceFragment;
import com.midalor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConvenienceServiceActivityNew extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager mViewPager;
    private List<Fragment> fragmentList;
    private Fragment currentFragment;
    private LinearLayout left_top_button_layout;
    /**
     * Kept in the same order as fragmentList, so one page index picks both the fragment and its
     * community.
     */
    List<CusCommunityResponse.CusCommunity> datas;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convenience_service_new);
        initView();
        initData();
    }

    private void initView() {
        left_top_button_layout = (LinearLayout) findViewById(R.id.left_top_button_layout);
        left_top_button_layout.setOnClickListener(this);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    private void initData() {
        Map<String, String> map = new HashMap<>();
        map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
        // A failure shows a connection toast and leaves the pager without an adapter.
        OkHttpClientManager.postAsyn(this, "https://www.appsite.example/interface/community/cus-community-list", new OkHttpClientManager.ResultCallback<CusCommunityResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(ConvenienceServiceActivityNew.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(CusCommunityResponse response) {
                initViewPager(response);
            }
        }, map);
    }

    private void initViewPager(CusCommunityResponse response) {
        fragmentList = new ArrayList<>();
        int communityCount = response.getData().size();
        for (int i = 0; i < communityCount; i++) {
            Bundle bundle = new Bundle();
            // Each community is passed whole under the key data and must be Parcelable for this
            // cast to succeed.
            bundle.putParcelable("data", (Parcelable) response.getData().get(i));
            ItemConvenienceServiceFragment fragment = ItemConvenienceServiceFragment.newInstance(bundle);
            fragmentList.add(fragment);
        }
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), fragmentList));
        // The starting page is the first community whose id equals the app's current community id,
        // or 0 when none matches; for example, ids 5, 8 and 9 with current id 8 open page 1.
        int position=0;
        datas = response.getData();
        for (int i = 0; i < datas.size(); i++) {
            if (MainApplication.getInstance().getCommunityInfo().getCommunityId().equals(datas.get(i).getCommunityId())){
                position = i;
                break;
            }
        }
        mViewPager.setCurrentItem(position);
        // The listener is added after setCurrentItem, so the initial page does not trigger
        // onPageSelected and the app-wide community is left as it was.
        mViewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentFragment = fragmentList.get(position);
        // Changes the app-wide community that other screens read, for example the shop request in
        // CommunityMarketActivity.
        MainApplication.getInstance().setCommunityInfo(datas.get(position));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_top_button_layout:
                finish();
                break;
            default:
                break;
        }
    }
}
