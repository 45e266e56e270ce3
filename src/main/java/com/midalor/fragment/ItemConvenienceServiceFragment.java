/*
 * Shows one community's banner and a grid of its service categories, opening a service list screen
 * for a tapped category. onCreateView reads the community and a drawable id from the arguments in
 * initView, attaches an empty adapter in initListView, then initData posts the community id and
 * hands the returned list to the adapter. The list field is replaced by the response, and
 * onItemClick indexes into it, so a tap maps to the latest response's entries.
 */
package com.midalor.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ext.tools.BitmapTools;
import com.midalor.adapter.ConveniencesServiceAdapter;
import com.midalor.app.MainApplication;
import com.midalor.entity.ConvenienceServiceListResponse;
import com.midalor.entity.CusCommunityResponse;
import com.midalor.util.OkHttpClientManager;
import com.solnerix.app.R;
import com.solnerix.app.ServiceOfPeopleListActivity;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.CommonUtil;

public class ItemConvenienceServiceFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ImageView iv_community;
    private TextView locTitle;
    private GridView gridView;
    private RelativeLayout.LayoutParams params;
    private CusCommunityResponse.CusCommunity cusCommunity;
    private BitmapTools bitmapTools;
    private ConveniencesServiceAdapter adapter;
    private List<ConvenienceServiceListResponse.ConvenienceService> list;
    private RelativeLayout rl_top;
    private Drawable drawable;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_convenience_service,null);
        // Order matters: initView sets cusCommunity and gridView, which initListView and initData
        // both use.
        initView(view);
        initListView();
        initData();
        return view;
    }

    /**
     * The bundle must hold a Parcelable CusCommunity under "data" and a drawable resource id under
     * "drawable".
     */
    public static ItemConvenienceServiceFragment newInstance(Bundle bundle){
        ItemConvenienceServiceFragment itemServiceFragment = new ItemConvenienceServiceFragment();
        itemServiceFragment.setArguments(bundle);
        return itemServiceFragment;
    }

    private void initView(View view) {
        bitmapTools = MainApplication.getInstance().getBitmapTools();
        // The banner is as wide as CommonUtil.getWidth reports and a quarter as tall: a width of
        // 1080 gives 1080 by 270.
        params = new RelativeLayout.LayoutParams(CommonUtil.getWidth(getActivity()),CommonUtil.getWidth(getActivity())/4);
        Bundle bundle = getArguments();
        cusCommunity = bundle.getParcelable("data");
        rl_top = (RelativeLayout) view.findViewById(R.id.rl_top);
        rl_top.setLayoutParams(params);
        iv_community = (ImageView) view.findViewById(R.id.iv_community);
        // Sets the argument's drawable on iv_community first, before bitmapTools.display is called
        // on the same view with the community image path appended to the image host.
        iv_community.setImageResource(bundle.getInt("drawable"));
        locTitle = (TextView) view.findViewById(R.id.locTitle);
        locTitle.setText(cusCommunity.getCommunityName());
        bitmapTools.display(iv_community,"http://images.service.example" +
                cusCommunity.getCommunitySmallUrl(),R.drawable.default_icon);
        gridView = (GridView) view.findViewById(R.id.gridView);
        gridView.setOnItemClickListener(this);
    }

    private void initListView() {
        list = new ArrayList<>();
        adapter = new ConveniencesServiceAdapter(getActivity(),list);
        gridView.setAdapter(adapter);
    }

    private void initData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("communityId", cusCommunity.getCommunityId());
        OkHttpClientManager.postAsyn(getActivity(),"https://www.service.example/interface/community/community-service-list",
                new OkHttpClientManager.ResultCallback<ConvenienceServiceListResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                // getActivity returns null once the fragment is detached, and the failure can
                // arrive after that, so the toast is shown only while attached.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "连接服务器失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponse(ConvenienceServiceListResponse response) {
                // list now refers to the response's list, which onItemClick indexes directly.
                list = response.getData();
                adapter.setList(list);

            }
        },map);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //跳到便民服务列表页
        Intent intent = new Intent(getActivity(), ServiceOfPeopleListActivity.class);
        // Grid position maps straight to the list index, with no header offset.
        intent.putExtra("serviceTypeTitle",list.get(position).getServiceTypeTitle());
        intent.putExtra("serviceTypeId",list.get(position).getServiceTypeId());
        startActivity(intent);
    }
}
