/*
 * Lists a house's unpaid bills and links to its payment record. getContent shows the house name
 * taken from the intent and adds a Record button to the title bar, which forwards the same name
 * and nodeId extras to SingleHousePayRecordActivity. It then attaches an adapter over an empty
 * list and calls getBillListNo(). That request sends the customer id, nodeId and feeState NO, and
 * on success it swaps in the returned rows through a fresh adapter.
 */
package com.solnerix.app;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ext.RequestInfo;
import com.midalor.adapter.SinglePayRecordBillNewAdapter;
import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.entity.FeeTimeLIstResponse;
import com.midalor.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BillActivityNew extends MyBaseActivity {

    private ListView getDateTimeLV;
    private SinglePayRecordBillNewAdapter adapter;

    private List<FeeTimeLIstResponse.FeeTimeInfo> listFee;

    private TextView houseNnameTV;

    /**
     * Bill rows as generic maps, replaced wholesale by the server's data list on success.
     */
    private List<Map<String, Object>> list;

    @Override
    protected int setContent() {
        return R.layout.activity_bill_new;
    }

    @Override
    protected String setTitleStr() {
        return "待缴账单";
    }

    @Override
    protected void getContent(View parentView) {

        // commityNameFullval and nodeId are the extras this screen depends on. Both are read
        // straight from the intent each time they are needed.
        String houseNnameStr = getIntent().getStringExtra("commityNameFullval");


        TextView bar_right = getbtn_right();
        bar_right.setText("记录");
        bar_right.setVisibility(View.VISIBLE);

        // The record screen receives exactly the two extras this screen was started with.
        bar_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BillActivityNew.this, SingleHousePayRecordActivity.class);
                intent.putExtra("commityNameFullval", getIntent().getStringExtra("commityNameFullval"));
                intent.putExtra("nodeId", getIntent().getStringExtra("nodeId"));
                startActivity(intent);
            }
        });

        houseNnameTV = (TextView) parentView.findViewById(R.id.myAddressTV);
        houseNnameTV.setText(houseNnameStr);

        getDateTimeLV = (ListView) parentView.findViewById(R.id.payRecordbillLV);
        list = new ArrayList<Map<String, Object>>();
        // Starts with an empty list so the ListView already has an adapter before the request
        // returns.
        adapter = new SinglePayRecordBillNewAdapter(this, list, R.layout.single_pay_record_bill_new);
        getDateTimeLV.setAdapter(adapter);

        getDateTimeLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        getBillListNo();
    }

    @Override
    protected void sendIntent(Intent intent) {

    }

    //没有缴费的账单列表
    private void getBillListNo() {
        RequestInfo info = new RequestInfo();
        info.url = "https://www.service-host.example/interface/mangement-fee-time-list";
        // nodeId is passed through from the intent as given, and feeState NO selects the unpaid
        // state for the query.
        info.params.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
        info.params.put("nodeId", getIntent().getStringExtra("nodeId"));
        info.params.put("feeState", "NO");
        // HttpUtil posts through the shared httpTools from MainApplication. Which callback runs
        // depends on how HttpUtil reads the reply.
        HttpUtil.post(BillActivityNew.this, MainApplication.httpTools, info, new HttpUtil.RequestSuccess() {
            @Override
            public void onError() {
                Toast.makeText(BillActivityNew.this, "获取账单失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(String method, Map<String, Object> data) {
                // data is cast unchecked to a list of maps. If the key is missing, list becomes
                // null and the new adapter below is built over that null.
                list = (List<Map<String, Object>>) data.get("data");
                // A new adapter: its expand flags are sized from the list it is built with.
                adapter = new SinglePayRecordBillNewAdapter(BillActivityNew.this, list, R.layout.single_pay_record_bill_new);
                getDateTimeLV.setAdapter(adapter);
                // The server's msg is shown on success too. Concatenating with an empty string
                // turns whatever object msg holds into text.
                Toast.makeText(BillActivityNew.this, "" + data.get("msg"), Toast.LENGTH_SHORT).show();
                Log.e("那么慢", "" + data);
            }

            @Override
            public boolean onFailure(String method, Map<String, Object> data) {
                // Shows msg and then returns whatever the base callback decides, so any default
                // failure handling still applies.
                Toast.makeText(BillActivityNew.this, "" + data.get("msg"), Toast.LENGTH_SHORT).show();
                return super.onFailure(method, data);
            }
        });
    }
}
