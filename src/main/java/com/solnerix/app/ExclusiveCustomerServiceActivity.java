/*
 * Shows one customer-service page for each community of the current customer in a swipeable
 * ViewPager. onCreate binds the back button and the pager, then initData posts the customer id.
 * The parsed CusCommunityResponse goes to initViewPager, which builds one
 * ItemCustomerServiceFragment per community, hands the list to the adapter, and opens on the page
 * whose community id matches the app's current community. onPageSelected then keeps
 * currentFragment in step with swipes.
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
import com.midalor.fragment.ItemCustomerServiceFragment;
import com.midalor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.CommonUtil;

public class ExclusiveCustomerServiceActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private LinearLayout left_top_button_layout;
    private ViewPager mViewPager;
    private BitmapTools bitmapTools;
    private RelativeLayout.LayoutParams params;
    private List<Fragment> fragmentList;
    private Fragment currentFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exclusive_customer_service_list);
        initView();
        initData();
    }

    private void initView() {
        bitmapTools = new BitmapTools(this);
        // Full screen width by a quarter of it; for example, a 1080-pixel-wide screen gives 1080
        // by 270.
        params = new RelativeLayout.LayoutParams(CommonUtil.getWidth(this), CommonUtil.getWidth(this) / 4);
        left_top_button_layout = (LinearLayout) findViewById(R.id.left_top_button_layout);
        // Clicks on the top-left area reach onClick, which closes the screen.
        left_top_button_layout.setOnClickListener(this);

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    private void initData() {
        Map<String, String> map = new HashMap<>();
        map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
        OkHttpClientManager.postAsyn(this, "https://www.service.example/interface/community/cus-community-list", new OkHttpClientManager.ResultCallback<CusCommunityResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                // On failure only a toast appears and the pager is left without an adapter, so no
                // pages show.
                Toast.makeText(ExclusiveCustomerServiceActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(final CusCommunityResponse response) {
                initViewPager(response);
            }
        }, map);
    }

    private void initViewPager(final CusCommunityResponse response) {
        fragmentList = new ArrayList<Fragment>();
        // 每个社区对应一个客服页面
        int listCount = response.getData().size();
        for (int i = 0; i < listCount; i++) {
            Bundle bundle = new Bundle();
            // Each community goes into its fragment's argument bundle under "data"; the cast needs
            // the entry type to implement Parcelable, or it throws ClassCastException.
            bundle.putParcelable("data", (Parcelable) response.getData().get(i));
            ItemCustomerServiceFragment newsListDetailFragment = ItemCustomerServiceFragment.newInstance(bundle);
            fragmentList.add(newsListDetailFragment);
        }
        // 设置Adapter
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), fragmentList));
        // Falls back to the first page when no id matches. For example, if the current community
        // is at index 2 of three, page 2 opens. The break keeps the first match when ids repeat.
        int location = 0;
        List<CusCommunityResponse.CusCommunity> dataList = response.getData();
        for (int i = 0; i < dataList.size(); i++) {
            // The app's current community id is the receiver of equals, so it must be non-null,
            // while a null id in a list entry simply fails to match.
            if (MainApplication.getInstance().getCommunityInfo().getCommunityId().equals(dataList.get(i).getCommunityId())) {
                location = i;
                break;
            }
        }
        // 设置当前显示的页面
        mViewPager.setCurrentItem(location);
        // 注册页面切换时的回调接口
        mViewPager.setOnPageChangeListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_top_button_layout:
                finish();
                break;
        }
    }

    @Override
    public void onPageSelected(int position) {
        // position indexes fragmentList, which is in the same order the adapter received.
        currentFragment = fragmentList.get(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
