/*
 * Shows a community's complaints and lets the user file a new one. onCreateView builds the banner
 * from the "data" and "drawable" arguments and hooks an empty list to an adapter that also
 * receives the image tools. The first page of complaints is fetched on every onResume, and
 * whenever a ComplainEvent arrives while the fragment is registered on the default EventBus
 * between onStart and onStop. A successful reply replaces the list field and the adapter data. A
 * row tap opens the chat screen for that complaint, and the button opens the new-request form in
 * complaint mode.
 */
package com.midalor.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.midalor.adapter.TemenemtComplainListViewAdapter;
import com.midalor.app.MainApplication;
import com.midalor.entity.CusCommunityResponse;
import com.midalor.entity.TemenemtComplainResponse;
import com.midalor.eventbean.ComplainEvent;
import com.midalor.util.OkHttpClientManager;
import com.solnerix.app.ChatActivityNew;
import com.solnerix.app.NewPepairOnlineActivity;
import com.solnerix.app.R;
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

public class ItemTemenemtComplainFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private PullToRefreshListView refreshListView;
    private ListView listView;
    private TemenemtComplainListViewAdapter adapter;
    /**
     * Shared by the adapter and onItemClick, and replaced as a whole on each successful reply.
     */
    private List<TemenemtComplainResponse.TemenemtComplain> list;
    private CusCommunityResponse.CusCommunity cusCommunity;
    private TextView locTitleTv;
    private RelativeLayout.LayoutParams params;
    private RelativeLayout rl_top;
    private Drawable drawable;
    private ImageView iv_community;
    private BitmapTools bitMapTools;
    private Button complain_BTN;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_temenemt, null);
        initView(view);
        initListView();
        return view;
    }

    /**
     * Always asks for page "1", so repeated calls refresh the same first page instead of paging
     * forward.
     */
    private void initData() {
        Map<String, String> map = new HashMap<>();
        map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
        String communityId = cusCommunity.getCommunityId();
        map.put("communityId", communityId);
        map.put("page", "1");
        OkHttpClientManager.postAsyn(getActivity(), "https://www.midalor.example/interface/personal/complain-list", new OkHttpClientManager.ResultCallback<TemenemtComplainResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                // If the fragment has been detached when the failure arrives, getActivity is null
                // and no toast is shown.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "连接服务器失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponse(TemenemtComplainResponse response) {
                // A false result flag leaves the current rows as they are.
                if (response.isResult()) {
                    list = response.getData();
                    adapter.setList(list);
                }
            }
        }, map);
    }

    /**
     * 实例化对象
     */
    public static ItemTemenemtComplainFragment newInstance(Bundle bundle) {
        ItemTemenemtComplainFragment fragment = new ItemTemenemtComplainFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initView(View view) {
        bitMapTools = MainApplication.getInstance().getBitmapTools();
        params = new RelativeLayout.LayoutParams(CommonUtil.getWidth(getActivity()),
                CommonUtil.getWidth(getActivity()) / 4);
        Bundle bundle = getArguments();
        // The community is required, because both the banner and every request read from it.
        cusCommunity = bundle.getParcelable("data");
        rl_top = (RelativeLayout) view.findViewById(R.id.rl_top);
        rl_top.setLayoutParams(params);
        locTitleTv = (TextView) view.findViewById(R.id.locTitle);
        locTitleTv.setText(cusCommunity.getCommunityName());
        iv_community = (ImageView) view.findViewById(R.id.iv_community);
        // The "drawable" resource shows first; display is then asked to load the community's small
        // image, passing communituy_bg_1 as its fallback.
        iv_community.setImageResource(bundle.getInt("drawable"));


        bitMapTools.display(iv_community, "http://images.midalor.example" + cusCommunity.getCommunitySmallUrl(),
                R.drawable.communituy_bg_1);
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.lisView);
        complain_BTN = (Button) view.findViewById(R.id.complain_BTN);
        complain_BTN.setOnClickListener(this);
    }

    private void initListView() {
        list = new ArrayList<>();
        adapter = new TemenemtComplainListViewAdapter(getActivity(), list, bitMapTools);
        // Adapter and listener are set on the pull-to-refresh wrapper itself rather than on an
        // inner ListView. onItemClick still reads rows at position minus one.
        refreshListView.setAdapter(adapter);
        refreshListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //打开Activity 投诉界面
        Intent intent = new Intent(getActivity(), ChatActivityNew.class);
        // All four extras come from the same row, list.get(position - 1). For example, a tap at
        // position 3 sends the third complaint's id, chat flag, community id and order.
        intent.putExtra("complainId", list.get(position - 1).getComplainId());
        intent.putExtra("newChat", list.get(position - 1).isNewChat());
        intent.putExtra("communityId", list.get(position - 1).getCommunityId());
        intent.putExtra("complainOrder", list.get(position - 1).getComplainOrder());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.complain_BTN:
                //打开Activity 新投诉界面
                Intent intent = new Intent(getActivity(), NewPepairOnlineActivity.class);
                intent.putExtra("communityId", cusCommunity.getCommunityId());
                intent.putExtra("flag", "complain");
                // Request code 1000. The list reload on return comes from onResume rather than
                // from the result.
                startActivityForResult(intent, 1000);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }


    /**
     * Subscribes to ComplainEvent, delivered on the main thread, and fetches the first page again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRepairEvent(ComplainEvent event) {
        initData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Balanced by unregister in onStop, since EventBus rejects registering the same subscriber
        // twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
