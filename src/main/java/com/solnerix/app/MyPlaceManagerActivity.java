/*
 * Lists the addresses bound to the signed-in customer and lets the user add more. getMyAddress
 * loads the bound list into the adapter and the count line, and sets the app-wide current
 * community to the first entry if none is set yet. Returning from any child screen reloads that
 * list and also refreshes the app-wide community list, which then queues downloads of each
 * community's main image and banner images. A HouseEvent received while the activity is started
 * also reloads the list.
 */
package com.solnerix.app;

import Config.BasePathConstants;
import Config.UrlConfig;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ext.RequestInfo;
import com.google.gson.Gson;
import com.midalor.adapter.MyPlaceManagerAdapter;
import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.entity.CusCommunityResponse;
import com.midalor.eventbean.HouseEvent;
import com.midalor.task.DownloadTask;
import com.midalor.util.HttpUtil;
import com.midalor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import util.SharedPreferencesUtil;

/**
 * 地址管理
 *
 */
public class MyPlaceManagerActivity extends MyBaseActivity {
    /**
     * Raw rows taken from the response map's "data" entry; replaced on each load, not merged.
     */
    private List<Map<String, Object>> list;
    private ListView listView;
    private MyPlaceManagerAdapter adapter;
    private TextView houseNumTv;
    private static final int GET_HOME = 1000;
    private long timeticket;
    private boolean firstBoot;

    @Override
    protected int setContent() {
        return R.layout.activity_my_place;
    }

    @Override
    protected String setTitleStr() {
        return "我的地址";
    }

    @Override
    protected void getContent(View view) {
        // The stored first-boot flag counts as true when nothing has been saved.
        firstBoot = (Boolean) SharedPreferencesUtil.getData(this, BasePathConstants.FIRST_BOOT, true);
        timeticket = System.currentTimeMillis();
        TextView topRightButton = getbtn_right();
        topRightButton.setText("添加");
        topRightButton.setVisibility(View.VISIBLE);
        topRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyPlaceManagerActivity.this, GetHomeAddressActivity.class);
                startActivityForResult(intent, GET_HOME);
            }
        });
        TextView toLeftNutton = getbtn_left();
        toLeftNutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Backing out reports RESULT_CANCELED to the caller.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        getMyAddress();
        listView = (ListView) view.findViewById(R.id.place_list);
        houseNumTv = (TextView) findViewById(R.id.house_num_tv);
        list = new ArrayList<Map<String, Object>>();
        adapter = new MyPlaceManagerAdapter(this, list, R.layout.item_home_place);
        listView.setAdapter(adapter);
    }

    @Override
    protected void sendIntent(Intent intent) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        getMyAddress();
        updateCommunityList();
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * 获取用户绑定地址
     */
    private void getMyAddress() {
        RequestInfo httpinfo = new RequestInfo();
        httpinfo.url = "https://www.homeservice.example/interface/community/bind-community-list";
        httpinfo.params.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
        HttpUtil.post(this, MainApplication.httpTools, httpinfo, new HttpUtil.RequestSuccess() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(String requestJsonStr, Map<String, Object> requestMap) {
                Gson gson = new Gson();
                CusCommunityResponse userDataEntity = gson.fromJson(requestJsonStr, CusCommunityResponse.class);
                // Only fills in a missing app-wide community and only when at least one is bound;
                // an existing choice is kept.
                if (MainApplication.getInstance().getCommunityInfo() == null && userDataEntity.getData().size() > 0) {
                    MainApplication.getInstance().setCommunityInfo(userDataEntity.getData().get(0));
                }
                list = (List<Map<String, Object>>) requestMap.get("data");
                // With three bound rows this reads "当前账户已绑定3套房产".
                houseNumTv.setText("当前账户已绑定" + list.size() + "套房产");
                adapter.setListData(list);

            }

            @Override
            public boolean onFailure(String requestJsonStr, Map<String, Object> requestMap) {
                return super.onFailure(requestJsonStr, requestMap);
            }

            @Override
            public void onError() {
                Toast.makeText(MyPlaceManagerActivity.this, "连接服务器失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Lets other code replace the count line text directly.
     */
    public void updateView(String s) {
        houseNumTv.setText(s);
    }

    /**
     * 更新小区列表
     */
    private void updateCommunityList() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
        OkHttpClientManager.postAsyn(this, "https://www.homeservice.example/interface/community/cus-community-list", new OkHttpClientManager.ResultCallback<CusCommunityResponse>() {
            @Override
            public void onResponse(CusCommunityResponse response) {
                // Only a successful result replaces the stored community list and starts
                // downloads; otherwise the server's message is shown.
                if (response.isResult()) {
                    MainApplication.getInstance().setCommunityList(response.getData());
                    downloadCommunityImages();
                } else {
                    Toast.makeText(MyPlaceManagerActivity.this, response.getMsg(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(MyPlaceManagerActivity.this, "连接服务器失败", Toast.LENGTH_LONG).show();
            }
        }, map);
    }

    /**
     * 下载小区大图、首页banner图
     */
    private void downloadCommunityImages() {
        List<CusCommunityResponse.CusCommunity> cusCommunities = MainApplication.getInstance().getCommunityList();
        // A single-thread executor runs the downloads one at a time in submission order: each
        // community's main image, then its banners. Two communities with three banners each queue
        // eight tasks.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        for (CusCommunityResponse.CusCommunity cusCommunity : cusCommunities) {
            final String imagePath = UrlConfig.getImagePath(cusCommunity.getImgId(), cusCommunity.getImgSuffix());
            new DownloadTask().executeOnExecutor(executorService, imagePath);
            for (CusCommunityResponse.CusCommunity.Banner banner : cusCommunity.getBanner()) {
                new DownloadTask().executeOnExecutor(executorService, banner.getBannerUrl());
            }
        }
        // Shutdown stops new submissions but lets the queued downloads finish; each call makes its
        // own executor.
        executorService.shutdown();
    }

    /**
     * 更新地址列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHouseEvent(HouseEvent event) {
        // Runs on the main thread, so the reload starts from the UI thread like the other callers.
        getMyAddress();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Events are delivered only between onStart and onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
