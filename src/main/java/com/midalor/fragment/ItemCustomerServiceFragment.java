/*
 * Shows one community's staff list. onCreateView builds a banner with the community name and image
 * from the "data" and "drawable" arguments, wires an empty list to its adapter, then posts one
 * request for the staff of that community. A successful reply replaces the list field and the
 * adapter's data together, and tapping a row opens a detail screen with that row's record. The
 * arguments must carry a parcelable community under "data", because both the banner and the
 * request read it. The list is fetched only when the view is created.
 */
package com.midalor.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ext.tools.BitmapTools;
import com.midalor.adapter.CustomerServiceListViewAdapter;
import com.midalor.app.MainApplication;
import com.midalor.entity.CusCommunityResponse;
import com.midalor.entity.CustomerServiceListResponse;
import com.midalor.util.OkHttpClientManager;
import com.midalor.view.ConvienceServiceDialog;
import com.solnerix.app.CustomizeDetailActivity;
import com.solnerix.app.R;
import com.squareup.okhttp.Request;

import handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.CommonUtil;

public class ItemCustomerServiceFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Community passed in the "data" argument. Its id keys the staff request, and its name and
     * small image fill the banner.
     */
    private CusCommunityResponse.CusCommunity cusCommunity;
    private ImageView iv_community;
    private TextView locTitle;
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private CustomerServiceListViewAdapter adapter;
    /**
     * Rows shown by the adapter and read by onItemClick. The list starts empty and is swapped for
     * the server data on success.
     */
    private List<CustomerServiceListResponse.CustomerService> list;
    private BitmapTools bitmapTools;
    private RelativeLayout.LayoutParams params;
    private RelativeLayout rl_top;
    private Drawable drawable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_customer_service, null);
        // The order matters: initView reads the community and finds the inner list that
        // initListView attaches the adapter to, and initData needs both the community and the
        // adapter before its reply can arrive.
        initView(view);
        initListView();
        initData();
        return view;
    }

    /**
     * 实例化对象
     */
    public static ItemCustomerServiceFragment newInstance(Bundle bundle) {
        // Arguments set here survive re-creation of the fragment, which is why initView reads
        // everything back through getArguments instead of constructor parameters.
        ItemCustomerServiceFragment fragment = new ItemCustomerServiceFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initView(View view) {
        bitmapTools = MainApplication.getInstance().getBitmapTools();
        // The banner is as wide as the screen and a quarter of that tall, e.g. a 1080-pixel-wide
        // screen gives a 1080 x 270 banner.
        params = new RelativeLayout.LayoutParams(CommonUtil.getWidth(getActivity()),
                CommonUtil.getWidth(getActivity()) / 4);
        Bundle bundle = getArguments();
        // getParcelable returns null when "data" is absent, and the later uses of cusCommunity
        // would then throw.
        cusCommunity = bundle.getParcelable("data");
        rl_top = (RelativeLayout) view.findViewById(R.id.rl_top);
        rl_top.setLayoutParams(params);

        iv_community = (ImageView) view.findViewById(R.id.iv_community);
        // The resource id from the "drawable" argument shows first; display is then asked to load
        // the community's small image, with default_icon as its fallback resource.
        iv_community.setImageResource(bundle.getInt("drawable"));
        locTitle = (TextView) view.findViewById(R.id.locTitle);
        locTitle.setText(cusCommunity.getCommunityName());
        bitmapTools.display(iv_community, "http://images.midalor.example" + cusCommunity.getCommunitySmallUrl(), R.drawable.default_icon);

        refreshListView = (PullToRefreshListView) view.findViewById(R.id.lisView);
        // Rows live in the inner ListView held by the pull-to-refresh wrapper, so the adapter and
        // click listener attach to that inner list.
        listView = refreshListView.getRefreshableView();
    }

    private void initListView() {
        list = new ArrayList<>();
        adapter = new CustomerServiceListViewAdapter(getActivity(), list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }


    private void initData() {
        Map<String, String> map = new HashMap<>();
        // The request is keyed by the current user's customer id together with the community id.
        map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
        map.put("communityId", cusCommunity.getCommunityId());
        // On an error a short message is shown and the list stays as it was, which is empty on the
        // first load.
        OkHttpClientManager.postAsyn(getActivity(), "https://www.midalor.example/interface/community/community-staff-page", new OkHttpClientManager.ResultCallback<CustomerServiceListResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponse(CustomerServiceListResponse response) {
                // When the result flag is false nothing changes and no message is shown.
                if (response.isResult()) {
                    // The field is reassigned before setList so that onItemClick indexes the same
                    // list the adapter displays.
                    list = response.getData();
                    adapter.setList(list);
                }
            }
        }, map);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //打开Activity
        Intent intent = new Intent(getActivity(), CustomizeDetailActivity.class);
        Bundle bundle = new Bundle();
        // Positions are taken as one above the data index, so a tap reported as position 1 reads
        // list.get(0).
        bundle.putSerializable("CustomerService", list.get(position - 1));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 显示拨号对话框
     */
    private void showDialog(int position) {
        // The number is captured as a final local so both button listeners can still read it after
        // this method returns.
        final String phoneNumber = list.get(position).getStaffMobile();
        ConvienceServiceDialog.Builder builder = new ConvienceServiceDialog.Builder(
                getActivity());
        builder.setPhoneBtn(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + phoneNumber));
                startActivity(intent);
            }
        }).setSMSBtn(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Uri smsToUri = Uri.parse("smsto:" + phoneNumber);
                Intent mIntent = new Intent(
                        android.content.Intent.ACTION_SENDTO, smsToUri);
                startActivity(mIntent);
                // The SMS listener dismisses the dialog itself after starting the messaging
                // screen.
                dialog.dismiss();
            }
        }).create().show();
    }
}
