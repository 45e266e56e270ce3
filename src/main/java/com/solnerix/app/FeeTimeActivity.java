/*
 * Shows one house node's unpaid fee periods and starts a direct payment for them. On creation it
 * reads the house name, node id, community id and total amount from the launching intent. It then
 * binds an empty list to the adapter and posts a bill request with feeState NO. The response
 * replaces the list, checks entries that have fees, and hands the list to the adapter. Submit
 * posts a direct-buy request; a true result opens the pay-type screen (1001), whose OK opens the
 * pay-record screen (REQUESTCODE), whose OK finishes this screen with RESULT_OK.
 */
package com.solnerix.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.adapter.FeeTimeAdapter1;
import com.midalor.app.MainApplication;
import com.midalor.entity.FeeTimeLIstResponse;
import com.midalor.util.OkHttpClientManager;
import com.midalor.view.CustomProgress;
import com.squareup.okhttp.Request;

import handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeeTimeActivity extends FragmentActivity implements AdapterView.OnItemClickListener {

	private ListView listView;// 账单list

	private PullToRefreshListView refreshListView;

	/**
	 * Replaced wholesale by each bill-list response, so the new reference reaches the adapter
	 * through setList rather than through the one given at construction.
	 */
	private List<FeeTimeLIstResponse.FeeTimeInfo> list;

	private FeeTimeAdapter1 adapter;
	/**
	 * Request code for the pay-record screen opened after payment; its OK result is forwarded to
	 * this screen's caller, while 1001 is used for the pay-type screen.
	 */
	private static final int REQUESTCODE = 1000;
	private TextView tv_submit_order;

	private TextView houseNnameTV;

	private String houseNnameStr;

	private LinearLayout left_top_button_layout;

	private LinearLayout right_top_button_layout;

	private String nodeId;
	
	/**
	 * Read from the intent with the field's own default 0.0 as fallback, so a missing extra yields
	 * 0 and greys out the submit button.
	 */
	private double totalMoney;
	private TextView myPay;
	
	private String communityId;//小区id
	private CustomProgress dialog;
	private String buyRecordId;
	@Override
	protected void onCreate(@Nullable Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_fee_time);
		// initView must run first because initListView uses refreshListView found there, and both
		// must precede the request so its response finds the adapter.
		initView();
		initListView();
		getBillListNo();
	}

	private void initListView() {
		list = new ArrayList<FeeTimeLIstResponse.FeeTimeInfo>();
		adapter = new FeeTimeAdapter1(this, list);
		refreshListView.setAdapter(adapter);
		refreshListView.setOnItemClickListener(this);
	}

	private void initView() {
		Intent intent = getIntent();
		houseNnameStr = intent.getStringExtra("commityNameFullval");
		nodeId = intent.getStringExtra("nodeId");
		totalMoney=intent.getDoubleExtra("totalMoney", totalMoney);
		communityId=intent.getStringExtra("communityId");
		myPay=(TextView) findViewById(R.id.myPay);
		left_top_button_layout = (LinearLayout) findViewById(R.id.left_top_button_layout);
		left_top_button_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving by the top-left button still reports success to the caller.
				setResult(RESULT_OK);
				finish();
			}
		});
		right_top_button_layout = (LinearLayout) findViewById(R.id.right_top_button_layout);
		right_top_button_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FeeTimeActivity.this,
						SingleHousePayRecordActivity.class);
				intent.putExtra("commityNameFullval", houseNnameStr);
				intent.putExtra("nodeId", nodeId);
				startActivity(intent);
			}
		});
		houseNnameTV = (TextView) findViewById(R.id.myAddressTV);
		houseNnameTV.setText(houseNnameStr);
		refreshListView = (PullToRefreshListView) findViewById(R.id.payRecordbillLV);
		listView = refreshListView.getRefreshableView();
		tv_submit_order=(TextView) findViewById(R.id.tv_submit_order);
		tv_submit_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				feeDirectBuy();
			}
		});
		// Shown through string concatenation, so a total of 12.5 displays as "12.5" and zero as
		// "0.0".
		myPay.setText(totalMoney+"");
		// Clickability is set after setOnClickListener, which itself makes the view clickable; set
		// earlier, the disabled state would be undone.
		if(totalMoney==0){
			tv_submit_order.setBackgroundColor(Color.parseColor("#cacaca"));
			tv_submit_order.setClickable(false);
		}else{
			tv_submit_order.setBackgroundColor(Color.parseColor("#ffc125"));
			tv_submit_order.setClickable(true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		// Position is shifted by one because the pull-to-refresh list counts its header row ahead
		// of the data, so position 1 maps to list index 0.
		if (list.get(position-1).isChecked()) {
			list.get(position-1).setChecked(false);
		} else {
			list.get(position-1).setChecked(true);
		}
		// The toggle only flips the entry's flag; passing the same list back makes the adapter
		// redraw the check marks.
		adapter.setList(list);
	}
	
	/**
	 * 获取账单列表
	 * 
	 */
	private void getBillListNo() {
		// Requests only unpaid records (feeState NO) for the logged-in customer and this node.
		Map<String, String> map = new HashMap();
		map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
		map.put("nodeId", nodeId);
		map.put("feeState", "NO");
		OkHttpClientManager
				.postAsyn(
						this,
						"https://www.homeservice.example/interface/mangement-fee-time-list",
						new OkHttpClientManager.ResultCallback<FeeTimeLIstResponse>() {
							@Override
							public void onError(Request request, Exception e) {
								Log.e("FeeTimeActivity", "bill list request failed", e);
								Toast.makeText(FeeTimeActivity.this, "获取账单失败，请稍后重试", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onResponse(FeeTimeLIstResponse response) {

								// Entries with at least one fee item start checked and those with
								// an empty fee list stay unchecked; size is called on each fee
								// list, so every entry needs one.
								list = response.getData(); for (int i = 0; i <
								list.size(); i++) { if
								(list.get(i).getFeeList().size()>0) { list.get(i).setChecked(true);; } }
								adapter.setList(list);
							}
						}, map);
	}
	

	public void feeDirectBuy() {
		// The progress dialog is dismissed in both callbacks, so an error as well as a response
		// closes it.
		dialog=CustomProgress.show(this, "", false, null);
		Map<String, String> map = new HashMap<String, String>();
		map.put("communityId", communityId);
		map.put("nodeIds", nodeId);
		map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
		OkHttpClientManager.postAsyn(this, "https://www.homeservice.example/interface/cash/fee-direct-buy",
				new OkHttpClientManager.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
						dialog.dismiss();
					}

					@Override
					public void onResponse(String response) {

						dialog.dismiss();
						Log.i("response", ""+response);
						
						try {
							JSONObject obj = new JSONObject(response);
							
							// Only a true result opens the pay-type screen; a false result or an
							// unparsable body leaves this screen as it is with the dialog closed.
							if (obj.getBoolean("result")) {
								Intent intent = new Intent(FeeTimeActivity.this,
										ChoosePayTypeActivity.class);
								intent.putExtra("communityId", communityId);
								// Both payRecordId and payType come from the data object; if
								// either is missing the JSONException skips the navigation.
								intent.putExtra("payRecordId",obj.getJSONObject("data").getString("payRecordId"));
								intent.putExtra("payType",obj.getJSONObject("data").getString("payType"));
								startActivityForResult(intent,1001);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, map);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Non-OK results from either child screen are ignored and this screen stays open.
		if(resultCode==RESULT_OK){
			if(requestCode==1001){
				seePayRecord();
			}else if(requestCode==REQUESTCODE){
				setResult(RESULT_OK);
				finish();
			}
		}
	}
	
	/**
	 * Unlike the top-right button, which opens the same screen without waiting, this uses
	 * REQUESTCODE so an OK return also closes this screen.
	 */
	private void seePayRecord() {
		Intent intent = new Intent(
				FeeTimeActivity.this,
				SingleHousePayRecordActivity.class);
		intent.putExtra("commityNameFullval",
				houseNnameStr);
		intent.putExtra("nodeId", nodeId);
		startActivityForResult(intent,
				REQUESTCODE);
	}
	

}
