/*
 * Shows a community's repair requests and lets the user start a new one. onCreateView builds the
 * banner from the "data" argument and hooks an empty list to its adapter. The list is fetched on
 * every onResume, and again whenever a RepairEvent is posted while the fragment is registered on
 * the default EventBus between onStart and onStop. Each successful reply replaces both the list
 * field and the adapter's data. Tapping a row opens the status and detail screen with that row's
 * repair id, and the button opens the new-request form in repair mode.
 */
package com.midalor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ext.tools.BitmapTools;
import com.midalor.adapter.RepairProptryListViewAdapter;
import com.midalor.app.MainApplication;
import com.midalor.entity.CusCommunityResponse;
import com.midalor.entity.RepairProptryListResponse;
import com.midalor.eventbean.RepairEvent;
import com.midalor.util.OkHttpClientManager;
import com.solnerix.app.NewPepairOnlineActivity;
import com.solnerix.app.R;
import com.solnerix.app.RepairStateAndDetaisActivity;
import com.squareup.okhttp.Request;

import handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import util.CommonUtil;

public class ItemRepairProptryFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * @Description page : 页数
     */
    private int page;
    /**
     * @Description refreshListView
     */
    private PullToRefreshListView refreshListView;
    /**
     * @Description listView
     */
    private ListView listView;
    /**
     * @Description bitmaptools
     */
    private BitmapTools bitmapTools;
    /**
     * @Description cusCommunity
     */
    private CusCommunityResponse.CusCommunity cusCommunity;
    /**
     * @Description list
     */
    private List<RepairProptryListResponse.RepairProptry> list;
    /**
     * @Description adapter
     */
    private RepairProptryListViewAdapter adapter;
    /**
     * @Description iv_community
     */
    private ImageView iv_community;
    /**
     * @Description locTitle
     */
    private TextView locTitle;
    private RelativeLayout.LayoutParams params;
    private RelativeLayout rl_top;
    /**
     * Button that opens the new-request form; its clicks are routed to this fragment's onClick.
     */
    private Button repairy_BTN;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        bitmapTools = MainApplication.getInstance().getBitmapTools();
        View view = inflater.inflate(R.layout.fragment_item_repair_proptry, null);
        initView(view);
        initListView();
        return view;
    }

    public static ItemRepairProptryFragment newInstance(Bundle bundle) {
        ItemRepairProptryFragment fragment = new ItemRepairProptryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initView(View view) {
        bitmapTools = MainApplication.getInstance().getBitmapTools();
        // The banner takes the screen width and a quarter of it as height, e.g. a 720-pixel-wide
        // screen gives a 180-pixel-tall banner.
        params = new RelativeLayout.LayoutParams(CommonUtil.getWidth(getActivity()),
                CommonUtil.getWidth(getActivity()) / 4);

        // A missing "data" argument leaves cusCommunity null, and the following lines would throw.
        cusCommunity = getArguments().getParcelable("data");
        rl_top = (RelativeLayout) view.findViewById(R.id.rl_top);
        rl_top.setLayoutParams(params);
        repairy_BTN = (Button) view.findViewById(R.id.repairy_BTNwant);
        repairy_BTN.setOnClickListener(this);
        iv_community = (ImageView) view.findViewById(R.id.iv_community);
        //网络加载图片
        bitmapTools.display(iv_community, "http://images.midalor.example" + cusCommunity.getCommunitySmallUrl(),
                R.drawable.communituy_bg_1);
        locTitle = (TextView) view.findViewById(R.id.locTitle);
        locTitle.setText(cusCommunity.getCommunityName());
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.lisView);
        listView = refreshListView.getRefreshableView();
        // The click listener is set here, before initListView attaches the adapter; both act on
        // the same inner ListView.
        listView.setOnItemClickListener(this);
    }

    private void initListView() {
        list = new ArrayList<>();
        adapter = new RepairProptryListViewAdapter(getActivity(), list);
        listView.setAdapter(adapter);
    }


    /**
     * Called from both onResume and onRepairEvent, so it can run many times. Each successful call
     * replaces the whole list rather than appending to it.
     */
    private void initData() {
        Map<String, String> map = new HashMap<>();
        map.put("communityId", cusCommunity.getCommunityId());
        map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
        // The int is turned into text by string concatenation, e.g. 0 becomes "0".
        map.put("p", page + "");
        OkHttpClientManager.postAsyn(getActivity(), "https://www.midalor.example/interface/personal/repair-apply-list", new OkHttpClientManager.ResultCallback<RepairProptryListResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                // A reply can arrive after the fragment has left its activity. The null check then
                // skips the toast instead of using a missing context.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "连接服务器失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponse(RepairProptryListResponse response) {
                if (response.isResult()) {
                    list = response.getData();
                    adapter.setList(list);
                }
            }
        }, map);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //打开Activity 变更详情界面
        Intent intent = new Intent(getActivity(), RepairStateAndDetaisActivity.class);
        Bundle bundle = new Bundle();
        // The data index is position minus one, so position 1 reads list.get(0). The repair id
        // travels under the key "changeId".
        bundle.putString("changeId", list.get(position -1).getRepairId());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.repairy_BTNwant:
                //打开Activity
                Intent intent = new Intent(getActivity(), NewPepairOnlineActivity.class);
                intent.putExtra("communityName", cusCommunity.getCommunityName());
                intent.putExtra("communityId", cusCommunity.getCommunityId());
                intent.putExtra("flag", "repair");
                // Request code 103 tags the result that later reaches onActivityResult.
                startActivityForResult(intent, 103);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment returns to the foreground, including on return from the
        // form or the detail screen.
        initData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only passes the result on to super. The refresh after the form closes comes from
        // onResume.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread. Events arrive only while the fragment
     * is registered between onStart and onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRepairEvent(RepairEvent event) {
        initData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop. EventBus rejects registering the same subscriber
        // twice, so the pair must stay balanced.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

}
