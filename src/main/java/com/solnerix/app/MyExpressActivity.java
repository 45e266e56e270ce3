/*
 * Shows the signed-in customer's communities as a swipeable banner and lists the parcels waiting
 * in the selected community. getContent builds the views and calls initData, which fetches the
 * communities; initViewPager then builds one banner page per community, shows the current one and
 * loads its parcel list. Each later page change, a RESULT_OK return from a child screen, or an
 * ExpressEvent received between onStart and onStop reloads the list for cusCommunity. Tapping a
 * parcel opens a detail screen for sent items, or starts the door scan and opens the pickup screen
 * for received ones.
 */
package com.solnerix.app;

import android.content.Intent;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midalor.adapter.BannerPagerAdapter;
import com.midalor.adapter.ExpressesLvAdapter;
import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.bluetooth.DoorOpener;
import com.midalor.entity.CusCommunityResponse;
import com.midalor.entity.ExpressListResponse;
import com.midalor.eventbean.ExpressEvent;
import com.midalor.util.OkHttpClientManager;
import com.midalor.view.HaveBtnEmptyView;
import com.squareup.okhttp.Request;

import handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import popmenuview.OptionMenu;
import popmenuview.OptionMenuView;
import popmenuview.PopupMenuView;

public class MyExpressActivity extends MyBaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, OptionMenuView.OnOptionMenuClickListener {

    /**
     * Banner pages, one per community, in the same order as listCommunities so a page index is
     * also a community index.
     */
    private List<ImageView> listImage = new ArrayList<ImageView>();
    private ViewPager viewPager;
    private List<CusCommunityResponse.CusCommunity> listCommunities;
    /**
     * Currently selected community; stays null until initViewPager finds the app's current
     * community or the user swipes to a page, and every reload and the history menu entry check it
     * first.
     */
    private CusCommunityResponse.CusCommunity cusCommunity;
    private TextView tv_community_name;
    private PullToRefreshListView lv_express;
    private ExpressesLvAdapter adapter;
    /**
     * Replaced wholesale on each successful load, so onItemClick reads the same list the adapter
     * is showing.
     */
    private List<ExpressListResponse.MyExpress> expressList = new ArrayList<ExpressListResponse.MyExpress>();
    private HaveBtnEmptyView emptyView;
    private PopupMenuView mPopupMenuView;
    private ImageView iv_history;
    /**
     * One MATCH_PARENT by WRAP_CONTENT layout shared by every banner ImageView.
     */
    private RelativeLayout.LayoutParams params;
    //寄件界面回调
    private static final int TO_SEND_REQUESTCODE = 1000;
    //取件回调
    private static final int RECEIVE_REQUESTCODE = 1001;
    //查看物流详情回调
    private static final int EXPRESS_DETAIL_REQUESTCODE = 1002;
    private ListView listView;

    @Override
    protected int setContent() {
        return R.layout.activity_express_delivery;
    }

    @Override
    protected String setTitleStr() {
        return "快递收发";
    }

    @Override
    protected void getContent(View view) {
        // Builds every view and listener before initData, so the network callbacks always find the
        // empty view, adapter and pager in place.
        hideBaseTitleRelative();
        bitmapTools = MainApplication.getInstance().getBitmapTools();
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        findViewById(R.id.iv_to_send).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        iv_history = (ImageView) findViewById(R.id.iv_history);
        iv_history.setOnClickListener(this);
        mPopupMenuView = new PopupMenuView(this, R.menu.menu_pop, new MenuBuilder(this));
        mPopupMenuView.setOrientation(LinearLayout.VERTICAL);
        mPopupMenuView.setOnMenuClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tv_community_name = (TextView) findViewById(R.id.tv_community_name);
        lv_express = (PullToRefreshListView) findViewById(R.id.lv_express);
        listView = lv_express.getRefreshableView();
        adapter = new ExpressesLvAdapter(this, expressList, false);
        lv_express.setAdapter(adapter);
        lv_express.setOnItemClickListener(this);
        emptyView = new HaveBtnEmptyView(this);
        emptyView.getNoticeTv().setText("暂无快递");
        emptyView.getDefaultBtn().setVisibility(View.INVISIBLE);
        // The empty view stands in for the list until parcels arrive and carries the loading,
        // "暂无数据" and "加载失败" states.
        lv_express.setEmptyView(emptyView);
        initData();
    }

    @Override
    protected void sendIntent(Intent intent) {

    }

    @Override
    public void onClick(View v) {
        // Each button maps to one action; ids not listed here do nothing.
        switch (v.getId()) {
            //寄件
            case R.id.iv_to_send:
                Intent intent = new Intent(MyExpressActivity.this, SenderMessageActivity.class);
                startActivityForResult(intent, TO_SEND_REQUESTCODE);
                break;
            case R.id.iv_back:
                //返回
                finish();
                break;
            case R.id.iv_history:
                //历史记录
                mPopupMenuView.show(iv_history);
                break;
        }
    }

    private void initData() {
        Map<String, String> map = new HashMap<>();
        map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
        // A failed request shows "加载失败"; the banner stays empty and no parcels load.
        OkHttpClientManager.postAsyn(this, "https://www.homeservice.example/interface/community/cus-community-list", new OkHttpClientManager.ResultCallback<CusCommunityResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                emptyView.getProgressBar().setVisibility(View.INVISIBLE);
                emptyView.getImage().setVisibility(View.VISIBLE);
                emptyView.setNoticeStr("加载失败");
            }

            @Override
            public void onResponse(CusCommunityResponse response) {
                initViewPager(response);
            }
        }, map);
    }

    /**
     * For communities [A, B, C] with B as the app's current community, position becomes 1, the
     * title shows B, B's parcels are requested and page 1 is shown. If none matches, position
     * stays 0, page 0 is shown, but cusCommunity stays null and no parcels load until a page is
     * selected.
     */
    private void initViewPager(CusCommunityResponse communityResponse) {
        int position = 0;
        listCommunities = communityResponse.getData();
        for (int i = 0; i < listCommunities.size(); i++) {
            CusCommunityResponse.CusCommunity cusCommunity = listCommunities.get(i);
            // Compares against the community stored app-wide, so this needs getCommunityInfo to be
            // set before the list arrives.
            if (cusCommunity.getCommunityId().equals(MainApplication.getInstance().getCommunityInfo().getCommunityId())) {
                //显示前端当前小区
                position = i;
                this.cusCommunity = listCommunities.get(i);
                tv_community_name.setText(this.cusCommunity.getCommunityName());
                getMyExpressList(this.cusCommunity.getCommunityId());
            }
            ImageView iv = new ImageView(this);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setLayoutParams(params);
            // Image URL is the fixed host plus the community's small image path; the drawable is
            // shown until it loads.
            bitmapTools.display(iv, "http://images.homeservice.example" + cusCommunity.getCommunitySmallUrl(), R.drawable.communituy_bg_1);
            listImage.add(iv);
        }
        viewPager.setAdapter(new BannerPagerAdapter(listImage));
        // The listener is attached after setCurrentItem, so the initial selection does not fire
        // onPageSelected and the list is requested only once, from the loop above.
        viewPager.setCurrentItem(position);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The page index picks the community directly, which relies on listImage and
                // listCommunities being built in the same order.
                cusCommunity = listCommunities.get(position);
                tv_community_name.setText(cusCommunity.getCommunityName());
                getMyExpressList(cusCommunity.getCommunityId());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Asks only for parcels in the WAREHOUSING state for this community, identified by the
     * customer id and phone number.
     */
    private void getMyExpressList(String communityId) {
        Map<String, String> map = new HashMap<>();
        //待取的 warehouseState： WAREHOUSING
        map.put("warehouseState", "WAREHOUSING");
        map.put("communityId", communityId);
        map.put("solnerixUid", MainApplication.getInstance().getUser_2().getCusId());
        map.put("cusPhone", MainApplication.getInstance().getUser_2().getCusPhone());
        OkHttpClientManager.postAsyn(MyExpressActivity.this, "https://app.homeservice.example:1443/interface/express/query-express-list", new OkHttpClientManager.ResultCallback<ExpressListResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                emptyView.getProgressBar().setVisibility(View.INVISIBLE);
                emptyView.getImage().setVisibility(View.VISIBLE);
                emptyView.setNoticeStr("加载失败");
            }

            @Override
            public void onResponse(ExpressListResponse response) {
                if (response.isSuccess()) {
                    // A null data field becomes an empty list, so the adapter and onItemClick
                    // never see null.
                    expressList = response.getData();
                    if (expressList == null) {
                        expressList = new ArrayList<ExpressListResponse.MyExpress>();
                    }
                    adapter.setList(expressList);
                    // An empty result switches the empty view from its spinner to the "暂无数据"
                    // notice; a nonempty one leaves the list showing the rows.
                    if (expressList == null || expressList.size() == 0) {
                        emptyView.getProgressBar().setVisibility(View.INVISIBLE);
                        emptyView.getImage().setVisibility(View.VISIBLE);
                        emptyView.setNoticeStr("暂无数据");
                    }
                } else {
                    // A reply that is not successful is shown the same way as a network error.
                    emptyView.getProgressBar().setVisibility(View.INVISIBLE);
                    emptyView.getImage().setVisibility(View.VISIBLE);
                    emptyView.setNoticeStr("加载失败");
                }
            }
        }, map);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        //business 寄 收
        if (!expressList.get(position - 1).getBusinessType().equals("RECEIVE")) {
            //寄
            intent.setClass(this, ExpressDetailActivity.class);
            intent.putExtra("businessType", expressList.get(position - 1).getBusinessType());
            intent.putExtra("warehouseRecordId", expressList.get(position - 1).getWarehouseRecordId());
            startActivityForResult(intent, EXPRESS_DETAIL_REQUESTCODE);
        } else {
            //收,跳转取件页面
            DoorOpener.scanExpress(expressList.get(position - 1).getMacAddress(), new DoorOpener.DoorOpenCallback() {
                @Override
                public void doorOpened() {
                    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    vibrator.vibrate(1000);
                }

                @Override
                public void finish() {
                }

                @Override
                public void doorOpenFailed(int responseCode) {
                }
            });
            intent.setClass(this, ReceiveExpressActivity.class);
            // The pickup screen gets the shelf number, business id and the mobile number from the
            // parcel record.
            intent.putExtra("goodsShelvesNum", expressList.get(position - 1).getGoodsShelvesNum());
            intent.putExtra("businessId", expressList.get(position - 1).getBusinessId());
            intent.putExtra("phone", expressList.get(position - 1).getPrincipalsMobile());
            startActivityForResult(intent, RECEIVE_REQUESTCODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child screen that returns RESULT_OK triggers a reload, whatever its request code.
        if (resultCode == RESULT_OK && cusCommunity != null) {
            getMyExpressList(cusCommunity.getCommunityId());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while the activity is started, so ExpressEvents posted while it is
        // stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 更新快递列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ExpressEvent event) {
        // As the reload above, only once cusCommunity is set.
        if (cusCommunity != null) {
            getMyExpressList(cusCommunity.getCommunityId());
        }
    }

    @Override
    public boolean onOptionMenuClick(int position, OptionMenu menu) {
        // Toggles the collect item, then the item's position decides which screen opens.
        if (menu.getId() == R.id.menu_collect) {
            menu.toggle();
        }
        Intent intent = new Intent();
        switch (position) {
            case 0:
                //寄件历史
                if (cusCommunity == null) {
                    return true;
                }
                intent.setClass(this, ExpressHistoryActivity.class);
                intent.putExtra("communityId", cusCommunity.getCommunityId());
                break;
            case 1:
                //收件快递绑定手机号
                intent.setClass(this, ExpressBindPhoneActivity.class);
                break;
            default:
                break;
        }
        startActivity(intent);
        // Always reports the click as handled.
        return true;
    }
}
