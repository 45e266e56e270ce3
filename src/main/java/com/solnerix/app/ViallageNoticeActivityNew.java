/*
 * Shows community notices in a swipeable pager, one page per community the customer belongs to.
 * onCreate binds the pager and then posts the customer id for the community list; the response
 * builds one fragment per entry, installs a new adapter and opens the page of the app's current
 * community. While the activity is started it is registered with EventBus, and a NoticeEvent
 * repeats the request so the pages are rebuilt. Page selections are recorded in currentFragment.
 */
package com.solnerix.app;

import android.os.Bundle;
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
import com.midalor.eventbean.NoticeEvent;
import com.midalor.fragment.ViallageNoticeFragment;
import com.midalor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 小区公告页面
 */
public class ViallageNoticeActivityNew extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {


    private ViewPager mViewPager;
    private LinearLayout left_top_button_layout;

    //存放Fragment
    private List<Fragment> fragmentList;
    private Fragment currentFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_viallage_notice_new);
        // initView must come first because the response callback sets the adapter on mViewPager.
        initView();
        initData();
    }

    private void initView() {

        left_top_button_layout = (LinearLayout) findViewById(R.id.left_top_button_layout);
        left_top_button_layout.setOnClickListener(this);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    private void initData() {
        //获取用户小区信息
        String url = "https://www.home-service.example/interface/community/cus-community-list";
        Map<String, String> map = new HashMap<>();
        map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
        OkHttpClientManager.ResultCallback<CusCommunityResponse> result = new OkHttpClientManager.ResultCallback<CusCommunityResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                // On failure only a toast appears; the pager keeps whatever adapter it had, none
                // on first load.
                Toast.makeText(ViallageNoticeActivityNew.this, "获取小区信息失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(final CusCommunityResponse response) {
                initViewPager(response);
            }
        };
        OkHttpClientManager.postAsyn(this, url, result, map);
    }

    //初始化ViewPager
    private void initViewPager(CusCommunityResponse response) {

        // A new list and adapter are built on every response, so a reload replaces all pages
        // rather than merging with them.
        fragmentList = new ArrayList<>();
        int size = response.getData().size();
        for (int i = 0; i < size; i++) {
            Bundle bundle = new Bundle();
            // Each fragment gets its community entry as a Parcelable under "data".
            bundle.putParcelable("data", response.getData().get(i));
            ViallageNoticeFragment fragment = ViallageNoticeFragment.newInstance(bundle);
            fragmentList.add(fragment);
        }
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), fragmentList));
        //定位到当前小区
        int position = 0;
        List<CusCommunityResponse.CusCommunity> list = response.getData();
        for (int i = 0; i < list.size(); i++) {
            // Compares the app's current community id with each entry; with entries A, B, C and
            // current B the pager opens on page 1, and with no match it stays on page 0.
            if (MainApplication.getInstance().getCommunityInfo().getCommunityId().equals(list.get(i).getCommunityId())) {
                position = i;
                break;
            }
        }
        mViewPager.setCurrentItem(position);
        // The listener is attached after setCurrentItem, so the initial position is not reported
        // through onPageSelected.
        mViewPager.setOnPageChangeListener(this);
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

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Positions index fragmentList directly because the adapter was built from the same list
        // in the same order.
        currentFragment = fragmentList.get(position);
    }


    /**
     * 收到公告事件后重新加载数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRepairEvent(NoticeEvent event) {
        // Posts a fresh community request; its response replaces the adapter and fragment list.
        initData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so NoticeEvents posted while the activity is
        // stopped are not received here.
        EventBus.getDefault().register(this);//注册事件
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
