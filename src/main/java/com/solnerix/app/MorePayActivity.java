/*
 * Loads bill-payment items with one request and shows them in a grid with sticky headers, opening
 * a web page for a tapped item.
 */
package com.solnerix.app;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.midalor.adapter.LifePayGvAdapter;
import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.entity.UnionPayResponse;
import com.midalor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import widget.stickygridheaders.StickyGridHeadersGridView;

public class MorePayActivity extends MyBaseActivity implements AdapterView.OnItemClickListener{

    private static final String TAG = "MorePayActivity";
    private StickyGridHeadersGridView gv;
    /**
     * This one list instance is shared with the adapter and read by onItemClick, so grid positions
     * index straight into it.
     */
    private List<UnionPayResponse.UnionPayType.UnionPay> list = new ArrayList<>();
    private LifePayGvAdapter adapter;
    private Gson gson;
    @Override
    protected int setContent() {
        return R.layout.activity_morepay;
    }
    @Override
    protected String setTitleStr() {
        return "生活缴费";
    }
    @Override
    protected void getContent(View view) {

       gv = (StickyGridHeadersGridView) findViewById(R.id.gv);
        // The adapter starts with the empty list; items appear once the request succeeds.
        adapter = new LifePayGvAdapter(this, list);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(this);
        loadData();
    }
    private void loadData() {
        gson = MainApplication.getInstance().getGson();
        // The request carries no parameters.
        Map<String,String> map = new HashMap<>();
        OkHttpClientManager.postAsyn(this,
                "https://www.service.example/interface/unionpay-list", new OkHttpClientManager.ResultCallback<UnionPayResponse>() {
                    @Override
                    public void onError(Request request, Exception e) {
                    }
                    @Override
                    public void onResponse(UnionPayResponse response) {
                        if (response.isResult()) {
                            // Each group's items are flattened into the shared list in response
                            // order, stamped with their group's title id and title so the grid can
                            // show headers.
                            for(UnionPayResponse.UnionPayType unionPayType : response.getData()){
                                for(UnionPayResponse.UnionPayType.UnionPay unionPay : unionPayType.getUnionpay()){
                                    unionPay.setHeadId(unionPayType.getTitleId());
                                    unionPay.setHeadName(unionPayType.getTitle());
                                    list.add(unionPay);
                                }
                            }
                            // The adapter is handed the same list it already holds, now filled.
                            adapter.setList(list);
                        }
                    }
                }, map);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this,WebViewActivity.class);
        // Reads the tapped item's URL from the shared list by position.
        intent.putExtra("url",list.get(position).getUnionpayUrl());
        intent.putExtra("title","生活缴费");
        // The web screen is told not to post (post set to false).
        intent.putExtra("post",false);
        startActivity(intent);
    }
    @Override
    protected void sendIntent(Intent arg0) {

    }
}
