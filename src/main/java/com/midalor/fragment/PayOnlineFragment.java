/*
 * Shows the management fees a customer owes for one community and lets them pay all of them at
 * once or open a single fee node. The arguments carry a Serializable Data and a drawable id, which
 * initView reads. onResume and a RESULT_OK activity result both call initData, which posts
 * communityId and cusId. On a true result it replaces the list, shows the total and enables or
 * greys the pay button. Tapping a row opens FeeTimeActivity for that node, and the pay button runs
 * feeDirectBuy, which posts every listed node id.
 */
package com.midalor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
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
import com.midalor.adapter.PayOnlineAdapter;
import com.midalor.app.MainApplication;
import com.midalor.entity.Data;
import com.midalor.entity.PayOnlineResponse;
import com.midalor.util.OkHttpClientManager;
import com.midalor.view.CustomProgress;
import com.solnerix.app.ChoosePayTypeActivity;
import com.solnerix.app.FeeTimeActivity;
import com.solnerix.app.R;
import com.solnerix.app.WebViewActivity;
import com.squareup.okhttp.Request;

import handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import util.CommonUtil;

public class PayOnlineFragment extends Fragment implements AdapterView.OnItemClickListener {


    private PullToRefreshListView refreshListView;
    private ListView listView;
    /**
     * Starts empty in initListView and is swapped for the server's node list in initData;
     * onItemClick and feeDirectBuy read whichever list the field holds at that moment.
     */
    private List<PayOnlineResponse.PayOnline.PayOnlineInfo> list;
    private PayOnlineAdapter adapter;
    private TextView locTitle;
    private ImageView iv_community;
    private BitmapTools bitmapTools;
    private Map<String,Object> map1;
    private RelativeLayout rl_top;
    private RelativeLayout.LayoutParams params;
    private  Data data;
    private  TextView payMoneyTV,payMoneyBuy,totalMoneyTV;
    private Drawable drawable;
    /**
     * Set from the response in initData; a value of exactly zero greys out and disables the pay
     * button.
     */
    private double totalMoney;
    private CustomProgress dialog;
    private String communityId;
    private String buyRecordId;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_pay_online, null);
        payMoneyTV = (TextView) view.findViewById(R.id.payMoneyTV);
        payMoneyBuy = (TextView) view.findViewById(R.id.payMoneyBuy);
        totalMoneyTV = (TextView)view.findViewById(R.id.totalMoneyTV);
        // initView attaches a listener to payMoneyBuy, so the three TextViews must be looked up
        // first; initListView uses the listView that initView assigns.
        initView(view);
        initListView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the fee list and total reload each time the
        // fragment comes back to the foreground.
        initData();
    }


    /**
     * The Bundle must hold a Serializable under "data" (a Data) and an int under "drawable",
     * because initView reads both without checks.
     */
    public static PayOnlineFragment newInstance(Bundle args) {
        PayOnlineFragment mp = new PayOnlineFragment();
        mp.setArguments(args);
        return mp;

    }

    private void initView(View view) {
        // The banner spans the full screen width and half of it in height, so a 1080-pixel-wide
        // screen gives a 1080 by 540 area.
        params = new RelativeLayout.LayoutParams(CommonUtil.getWidth(getActivity()), CommonUtil.getWidth(getActivity())/2);
        Bundle bundle = getArguments();
        data = (Data) bundle.getSerializable("data");
        rl_top = (RelativeLayout) view.findViewById(R.id.rl_top);
        rl_top.setLayoutParams(params);
        iv_community = (ImageView) view.findViewById(R.id.iv_community);
        iv_community.setImageResource(bundle.getInt("drawable"));
        locTitle = (TextView) view.findViewById(R.id.locTitle);
        locTitle.setText(data.getCommunityName());
        refreshListView = (PullToRefreshListView) view
                .findViewById(R.id.lisViewpay);
        listView = refreshListView.getRefreshableView();
        listView.setOnItemClickListener(this);
        payMoneyBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feeDirectBuy();
            }
        });
    }

    private void initListView() {

        list = new ArrayList<PayOnlineResponse.PayOnline.PayOnlineInfo>();
        adapter = new PayOnlineAdapter(getActivity(),list);
        listView.setAdapter(adapter);
    }

    private void initData(){
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("communityId", data.getCommunityId());
        postParams.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
        OkHttpClientManager.postAsyn(getActivity(),"https://www.community-fee.example/interface/mangement-fee-list",new OkHttpClientManager.ResultCallback<PayOnlineResponse>() {

            @Override
            public void onError(Request request, Exception e) {
                Log.i("", e.toString());
            }

            @Override
            public void onResponse(PayOnlineResponse response) {

                // A true result with data updates the list, totals and button. A true result
                // without data greys and disables the button. A false result leaves the screen as
                // it was.
                if(response.isResult()){
                    if (response.getData() != null){

                        list = response.getData().getNodeList();
                        totalMoney = response.getData().getTotalMoney();
                        payMoneyTV.setText(totalMoney+"");
                        totalMoneyTV.setText(totalMoney+"");
                        Log.e("totalMoney",totalMoney+"");
                        // A total of exactly 0 greys the button (#cacaca) and blocks clicks; any
                        // other amount shows it yellow (#ffc125) and clickable.
                        if(totalMoney == 0){
                            payMoneyBuy.setBackgroundColor(Color.parseColor("#cacaca"));
                            payMoneyBuy.setClickable(false);
                        }else{
                            payMoneyBuy.setBackgroundColor(Color.parseColor("#ffc125"));
                            payMoneyBuy.setClickable(true);}
                    // The adapter gets the same list object the field now holds, so later reads of
                    // the field match what is displayed.
                    adapter.setList(list);
                }
                    else {
                        payMoneyBuy.setBackgroundColor(Color.parseColor("#cacaca"));
                        payMoneyBuy.setClickable(false);
                    }
                }
            }
        },postParams);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent intent = new Intent(getActivity(),FeeTimeActivity.class);
        // Each read uses position-1, so positions run one ahead of list indices: tapping position
        // 1 reads the first node.
        intent.putExtra("commityNameFullval",list.get(position-1).getCommunityName()+list.get(position-1).getNodeFullVal());
        intent.putExtra("nodeId",list.get(position-1).getNodeId());
        intent.putExtra("communityId",data.getCommunityId());
        // The node's own total is passed, not the fragment-wide totalMoney.
        intent.putExtra("totalMoney",list.get(position-1).getFeeNodeTotalMoney());
        startActivity(intent);

    }

    /**
     * 直接支付
     */
    public void feeDirectBuy(){
        // The dialog is kept in a field so the callbacks below can close it; the empty-list
        // return, onError and onResponse each dismiss it.
        dialog = CustomProgress.show(getActivity(),"",false,null);
        Map<String, String> postParams = new HashMap<String, String>();
        String communityId = data.getCommunityId();
        postParams.put("communityId",communityId);
        // The node ids are joined with commas, so ids 7 and 9 give "7,9". With an empty list the
        // string stays "", so the dialog closes and nothing is sent.
        String nodeIds ="";
        for (int i = 0; i < list.size(); i++) {
            nodeIds += list.get(i).getNodeId() + ",";
        }
        if (nodeIds.length() == 0) {
            dialog.dismiss();
            return;
        }
        // drop the trailing comma
        nodeIds= nodeIds.substring(0, nodeIds.length() - 1);
        postParams.put("nodeIds", nodeIds);
        postParams.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
        // The callback closes the dialog before parsing, so it disappears even when the response
        // is not valid JSON.
        OkHttpClientManager.postAsyn(getActivity(),"https://www.community-fee.example/interface/cash/fee-direct-buy",new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                 dialog.dismiss();
            }

            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                 Log.i("response",""+response);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    // A true result must carry data.payRecordId and data.payType, which go to
                    // ChoosePayTypeActivity. A false result shows the server's msg in a toast.
                    // Unparseable JSON or missing keys show a failure toast, and no screen opens.
                    if(jsonObject.getBoolean("result")){
                        Intent intent = new Intent(getActivity(),ChoosePayTypeActivity.class);
                        intent.putExtra("communityId",data.getCommunityId());
                        intent.putExtra("payRecordId",jsonObject.getJSONObject("data").getString("payRecordId"));
                        intent.putExtra("payType",jsonObject.getJSONObject("data").getString("payType"));
                        // Request code 1001 routes the return to onActivityResult, which reloads
                        // the fees when the result is RESULT_OK.
                        startActivityForResult(intent, 1001);
                    }else{
                        Toast.makeText(getActivity(),jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "支付失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }
        },postParams);
    }

    /**
     *  跳转到新浪支付
     */
    private void toSinaPay(String[] params) {
        // Opens WebViewActivity with the params array, the post flag set to true, the outer pay
        // URL and a title. It shares request code 1001, so a RESULT_OK return here also reloads
        // the fee list.
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("params", params);
        intent.putExtra("post", true);
        intent.putExtra("url", "https://www.outer-pay.example/outer/outerOrderPay");
        intent.putExtra("title", "确认支付");
        startActivityForResult(intent, 1001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any child returning RESULT_OK triggers a reload,
        // while a cancelled payment leaves the shown fees unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // 从新初始化dataLists
            initData();
        }
    }


}
