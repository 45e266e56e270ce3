/*
 * Builds a community home screen with a banner pager of community images, a pull-to-refresh event
 * list, a weather panel and four shortcut entries that open other screens. Request parameters come
 * from the application singleton, which holds the user, the community list and the selected
 * community. Event replies refill the shared list that the adapter draws, and weather replies fill
 * the panel's text views. Swiping the banner stores a new selected community in the singleton,
 * then reloads both the event list and the weather. initView must bind the views before any
 * lifecycle callback or reply writes to them.
 */
package com.midalor.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.ext.tools.BitmapTools;
import com.midalor.adapter.BannerPagerAdapter;
import com.midalor.adapter.MainAdapter;
import com.midalor.app.MainApplication;
import com.midalor.entity.CusCommunityResponse;
import com.midalor.entity.MainBottomView;
import com.midalor.entity.MainNoticeView;
import com.midalor.entity.MainTopView;
import com.midalor.entity.ViewBaseBean;
import com.midalor.eventbean.HouseEvent;
import com.midalor.util.OkHttpClientManager;
import com.midalor.util.ToastUtil;
import com.midalor.view.NormalDialog;
import com.solnerix.app.CommunityMarketActivity;
import com.solnerix.app.LoginActivity;
import com.solnerix.app.MyExpressActivity;
import com.solnerix.app.MyPlaceManagerActivity;
import com.solnerix.app.OneKeyOpenDoorActivityNew;
import com.solnerix.app.R;
import com.solnerix.app.RepairProptryActivity;
import com.solnerix.app.WebViewActivity;
import com.squareup.okhttp.Request;

import handmark.pulltorefresh.library.PullToRefreshBase;
import handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class NearByFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "NearByFragment";

    /**
     * Shortcut row that the scroll listener hides while the list is near its top.
     */
    private LinearLayout ll_four;
    private PullToRefreshListView lv_main;
    private ListView listView;
    private MainAdapter adapter;
    /**
     * Banner pages, cleared and rebuilt by showCommunityInfo or showMasterInfo before each new
     * pager adapter is set.
     */
    private List<ImageView> listImage = new ArrayList<>();
    /**
     * One set of layout params, made in onCreateView and shared by every banner image.
     */
    private RelativeLayout.LayoutParams params;
    private BitmapTools bitmapTools;
    private TextView titleTV;
    private ViewPager vp_banner;

    private static final int REFRESH = 1;
    private static final int LOADMORE = 2;

    /**
     * Rows for MainAdapter: a top view at index 0, an optional notice view at index 1, then event
     * rows with view type 2.
     */
    private List<ViewBaseBean> list = new ArrayList<>();
    private int page = 1;
    private int totalPage;

    private RelativeLayout weatherRL;
    private TextView temperatureTV;
    private TextView controlNumTV;
    private TextView weatherTV;
    private TextView qualityTV;
    private TextView dateTV;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout_ attributes are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.fragment_nearby, null);

        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        bitmapTools = MainApplication.getInstance().getBitmapTools();

        initView(view);

        // onStart also calls getData, so the event list is requested twice when the fragment is
        // first shown.
        getData(REFRESH, page, null);

        return view;
    }

    /**
     * If the user has no customer id, hides the weather panel and sends no request. Otherwise
     * posts cusId, and communityId when a community is selected, then fills the date, temperature,
     * weather, air quality and limitNumber fields from the reply.
     */
    private void getWeather() {
        String cusId = MainApplication.getInstance().getUser_2().getCusId();
        if (TextUtils.isEmpty(cusId)) {
            weatherRL.setVisibility(View.GONE);
        } else {
            weatherRL.setVisibility(View.VISIBLE);
            Map<String, String> map = new HashMap<>();
            if (MainApplication.getInstance().getUser_2() != null) {
                map.put("cusId", cusId);
            }
            CusCommunityResponse.CusCommunity cusCommunity = MainApplication.getInstance().getCommunityInfo();
            if (cusCommunity != null) {
                map.put("communityId", cusCommunity.getCommunityId() + "");
            }
            // Errors show the exception text as a toast and leave the panel's earlier text in
            // place.
            OkHttpClientManager.postAsyn(getActivity(), "https://www.community-app.example/interface/community/weather-query", new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    ToastUtil.show(e.toString());
                }

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        // A reply without "result", or with it false, shows its "msg" as a toast.
                        // A missing timeMap, weatherMap, limitNumber or required key throws
                        // JSONException, which is only printed, and fields not yet written keep
                        // their old text.
                        if (jsonObj.has("result") && jsonObj.getBoolean("result")) {
                            JSONObject timeMap = jsonObj.getJSONObject("timeMap");
                            JSONObject weatherMap = jsonObj.getJSONObject("weatherMap");
                            JSONObject limitNumber = jsonObj.getJSONObject("limitNumber");

                            // Example: date "x" and week "y" are shown as "x,y".
                            String date = timeMap.getString("date") + "," + timeMap.getString("week");
                            dateTV.setText(date);
                            if (weatherMap.has("templow") && weatherMap.has("temphigh")) {
                                String templow = weatherMap.getString("templow");
                                String temphigh = weatherMap.getString("temphigh");
                                if (!TextUtils.isEmpty(templow) && !TextUtils.isEmpty(temphigh)) {
                                    // Example: templow "12" and temphigh "20" give "12°C~20°C". If
                                    // either is empty, the earlier temperature text stays.
                                    String temperature = templow + "°C~" + temphigh + "°C";
                                    temperatureTV.setText(temperature);
                                }
                            }
                            String weather = weatherMap.getString("weather");
                            if (!TextUtils.isEmpty(weather)) {
                                weatherTV.setText(weather);
                            }
                            String quality = weatherMap.getString("quality");
                            if (!TextUtils.isEmpty(quality)) {
                                qualityTV.setVisibility(View.VISIBLE);
                                qualityTV.setText("空气" + quality);
                            } else {
                                // An empty quality hides the view only when it has never shown
                                // text, so a value from an earlier reply stays visible.
                                if (qualityTV.getText().length() == 0) {
                                    qualityTV.setVisibility(View.INVISIBLE);
                                }
                            }

                            controlNumTV.setText(limitNumber.getString("number"));
                        } else {
                            String msg = jsonObj.getString("msg");
                            ToastUtil.show(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, map);
        }
    }

    /**
     * Binds views and listeners. It must run before getData, getWeather or showCommunityInfo,
     * which write to titleTV, vp_banner, the weather views and the adapter.
     */
    private void initView(View view) {
        ll_four = (LinearLayout) view.findViewById(R.id.ll_four);
        view.findViewById(R.id.property_repairTV).setOnClickListener(this);
        view.findViewById(R.id.property_parcel_postTV).setOnClickListener(this);
        view.findViewById(R.id.property_payTV).setOnClickListener(this);
        view.findViewById(R.id.property_openTV).setOnClickListener(this);

        lv_main = (PullToRefreshListView) view.findViewById(R.id.lv_main);
        listView = lv_main.getRefreshableView();
        // The adapter keeps the same list instance that getData clears and refills.
        adapter = new MainAdapter(getActivity(), list);
        lv_main.setAdapter(adapter);

        lv_main.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.i(TAG, "onScroll: "+firstVisibleItem+","+visibleItemCount+","+totalItemCount);
                // firstVisibleItem 0 or 1 hides the shortcut row, and 2 or more shows it.
                ll_four.setVisibility(firstVisibleItem > 1 ? View.VISIBLE : View.GONE);
            }
        });

        titleTV = (TextView) view.findViewById(R.id.titleTV);

        vp_banner = (ViewPager) view.findViewById(R.id.vp_banner);
        vp_banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The page index is used directly as an index into the community list, so banner
                // pages must follow that list's order, as showCommunityInfo builds them. The
                // selected community is stored first because getData and getWeather read it for
                // communityId.
                List<CusCommunityResponse.CusCommunity> communityList = MainApplication.getInstance().getCommunityList();
                //设置当前选择的小区信息
                MainApplication.getInstance().setCommunityInfo(communityList.get(position));
                //设置标题信息
                titleTV.setText(communityList.get(position).getCommunityName());
                //获取数据情况
                getData(REFRESH, page, null);
                //获取天气信息
                getWeather();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        weatherRL = (RelativeLayout) view.findViewById(R.id.weatherRL);
        temperatureTV = (TextView) view.findViewById(R.id.temperatureTV);
        controlNumTV = (TextView) view.findViewById(R.id.controlNumTV);
        weatherTV = (TextView) view.findViewById(R.id.weatherTV);
        qualityTV = (TextView) view.findViewById(R.id.qualityTV);
        dateTV = (TextView) view.findViewById(R.id.dateTV);
    }

    /**
     * Posts cusId and communityId when each is available, then rebuilds list from the reply and
     * hands it to the adapter.
     */
    private void getData(final int type, final int page, final PullToRefreshBase refreshView) {
        Map<String, String> map = new HashMap<>();
        if (MainApplication.getInstance().getUser_2() != null) {
            map.put("cusId", MainApplication.getInstance().getUser_2().getCusId() + "");
        }
        CusCommunityResponse.CusCommunity cusCommunity = MainApplication.getInstance().getCommunityInfo();
        if (cusCommunity != null) {
            map.put("communityId", cusCommunity.getCommunityId() + "");
        }
        OkHttpClientManager.postAsyn(getActivity(), "https://www.community-app.example/interface/event/cus-event-list", new OkHttpClientManager.ResultCallback<MainBottomView>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(MainBottomView response) {

                // Cleared on every reply, even when result is false, so such a reply leaves only
                // the top row and, for an unbound user, the notice row.
                list.clear();

                list.add(0, new MainTopView(0));
                // The notice row is added only for users whose bind state is false, which shifts
                // the events down by one.
                if (!MainApplication.getInstance().getUser_2().isBindState()) {
                    list.add(1, new MainNoticeView(1));
                }

                if (response.isResult()) {
                    for (MainBottomView.MainEvent mainEvent : response.getData()) {
                        // Type 2 follows 0 for the top row and 1 for the notice row.
                        mainEvent.setViewType(2);
                        list.add(mainEvent);
                    }
                }

                // Passes the same list object the adapter was built with.
                adapter.setList(list);

            }
        }, map);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The weather is refreshed on every resume, so a community chosen on another screen is
        // picked up on return.
        getWeather();
    }

    @Override
    public void onStart() {
        super.onStart();
        getData(REFRESH, page, null);
        // Registered only while started and unregistered in onStop. showCommunityInfo runs on each
        // start to catch up on any HouseEvent missed while stopped.
        EventBus.getDefault().register(this);
        showCommunityInfo();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHouseEvent(HouseEvent event) {
        showCommunityInfo();
    }

    /**
     * With no communities, falls back to showMasterInfo. Otherwise it makes one image page per
     * community, titles the screen from the selected community, and moves the pager to that
     * community's page. Example: ids [5, 8, 9] with 8 selected give index 1. If no id matches,
     * index stays 0. A selected community must exist whenever the list is non-empty.
     */
    private void showCommunityInfo() {
        List<CusCommunityResponse.CusCommunity> communityList = MainApplication.getInstance().getCommunityList();

        if (communityList == null || communityList.size() == 0) {
            showMasterInfo();
        } else {
            CusCommunityResponse.CusCommunity community = MainApplication.getInstance().getCommunityInfo();
            int index = 0;
            titleTV.setText(community.getCommunityName());
            listImage.clear();
            for (int i = 0; i < communityList.size(); i++) {
                CusCommunityResponse.CusCommunity info = communityList.get(i);
                if (info.getCommunityId().equals(community.getCommunityId())) {
                    index = i;
                }

                ImageView imageView = new ImageView(getActivity());
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setLayoutParams(params);
                // The image URL is the images host plus the community's path, and default_icon
                // shows until the image loads.
                bitmapTools.display(imageView, "http://images.community-app.example" + info.getCummunityUrl(), R.drawable.default_icon);
                listImage.add(imageView);
            }

            // A new adapter is set on each rebuild rather than updating the old one.
            vp_banner.setAdapter(new BannerPagerAdapter(listImage));
            vp_banner.setCurrentItem(index);
        }
    }

    /**
     * Single-page fallback with a fixed title and the master image. No page is selected, so the
     * pager shows its only page.
     */
    private void showMasterInfo() {
        titleTV.setText("幸福社区");
        String masterImg = MainApplication.getInstance().getMasterImg();
        listImage.clear();
        ImageView imageView = new ImageView(getActivity());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(params);
        bitmapTools.display(imageView, "http://images.community-app.example" + masterImg, R.drawable.default_icon);
        listImage.add(imageView);
        vp_banner.setAdapter(new BannerPagerAdapter(listImage));
    }

    @Override
    public void onClick(View v) {
        if (MainApplication.getInstance().getUser_2().isLogin()) {
            if (MainApplication.getInstance().getUser_2().isBindState()) {
                switch (v.getId()) {
                    case R.id.property_repairTV:
                        //物业报修
                        Intent intent = new Intent(getActivity(), RepairProptryActivity.class);
                        // intent is declared in this first case, and later cases reuse it because
                        // the whole switch shares one scope.
                        getActivity().startActivity(intent);
                        break;
                    case R.id.property_parcel_postTV:
                        //小区超市
                        CusCommunityResponse.CusCommunity cusCommunity = MainApplication.getInstance().getCommunityInfo();
                        // Shop state "NO" opens a web page, and any other state opens the native
                        // market screen. Example: shopUrl "a" with communityId 7 opens
                        // .../interface/a?communityId=7. A selected community is required here.
                        if (cusCommunity.getShopState().equals("NO")) {
                            intent = new Intent(getActivity(), WebViewActivity.class);
                            intent.putExtra("title", "小区超市");
                            intent.putExtra("url", "https://www.community-app.example/interface/" + cusCommunity.getShopUrl() + "?communityId=" + cusCommunity.getCommunityId());
                            getActivity().startActivity(intent);
                        } else {
                            intent = new Intent(getActivity(), CommunityMarketActivity.class);
                            getActivity().startActivity(intent);
                        }
                        break;
                    case R.id.property_payTV:
                        //我的快递
                        intent = new Intent(getActivity(), MyExpressActivity.class);
                        getActivity().startActivity(intent);
                        break;
                    case R.id.property_openTV:
                        //一键开门
                        intent = new Intent(getActivity(), OneKeyOpenDoorActivityNew.class);
                        getActivity().startActivity(intent);
                        break;
                }
            } else {
                gobunding();
            }
        } else {
            goLogin();
        }
    }

    private void goLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Confirm dismisses the dialog and opens the room management screen, and cancel only dismisses
     * it.
     */
    private void gobunding() {
        NormalDialog.Builder builder = new NormalDialog.Builder(getActivity());
        builder.setMessage("您还未绑定房间，是否现在绑定?");
        builder.setSUREBtn(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(getActivity(), MyPlaceManagerActivity.class);
                startActivity(intent);
            }
        }).setCHACELBtn(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }
}
