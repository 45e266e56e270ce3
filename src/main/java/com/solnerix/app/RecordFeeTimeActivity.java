/*
 * Shows a pull-to-refresh list of paid fee-period records for one node, with an address name from
 * the launching intent as its heading. onCreate runs initView first so that the list view exists,
 * then initListView attaches an adapter over an empty list, and only after that starts the fetch,
 * whose callback hands the server's records to that adapter. The top-left layout closes the page.
 */
package com.solnerix.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.adapter.RecordFeeTimeAdapter;
import com.midalor.app.MainApplication;
import com.midalor.entity.FeeTimeLIstResponse;
import com.midalor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordFeeTimeActivity extends FragmentActivity {
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private List<FeeTimeLIstResponse.FeeTimeInfo> list;
	private RecordFeeTimeAdapter adapter;

	private LinearLayout left_top_button_layout;
	private TextView houseNnameTV;

	@Override
	protected void onCreate(@Nullable Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_record_fee_time);
		initView();
		initListView();
		getBillListNo();
	}

	private void initListView() {
		// The adapter starts with an empty list, so no rows appear until the response arrives.
		list = new ArrayList<FeeTimeLIstResponse.FeeTimeInfo>();

		adapter = new RecordFeeTimeAdapter(this, list);
		refreshListView.setAdapter(adapter);
	}

	private void initView() {
		// The heading text comes from the "commityNameFullval" extra of the launching intent.
		String houseNnameStr = getIntent().getStringExtra("commityNameFullval");

		left_top_button_layout = (LinearLayout) findViewById(R.id.left_top_button_layout);
		left_top_button_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		houseNnameTV = (TextView) findViewById(R.id.myAddressTV);
		houseNnameTV.setText(houseNnameStr);
		refreshListView = (PullToRefreshListView) findViewById(R.id.payRecordbillLV);
		listView = refreshListView.getRefreshableView();
	}

	/**
	 * 获取缴费记录数据
	 */
	private void getBillListNo() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
		map.put("nodeId", getIntent().getStringExtra("nodeId"));
		// Requests the current user's records for the node given in the intent, filtered with
		// feeState "YES".
		map.put("feeState", "YES");

		OkHttpClientManager.postAsyn(this,
				"https://www.service.example/interface/mangement-fee-time-list",
				new OkHttpClientManager.ResultCallback<FeeTimeLIstResponse>() {
					// On error a message is shown, and the list stays empty.
					public void onError(Request request, Exception e) {
						Toast.makeText(RecordFeeTimeActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(FeeTimeLIstResponse response) {
						// The list field is replaced by the server's data and passed to the
						// adapter. This fetch runs once, from onCreate.
						list = response.getData();
						adapter.setList(list);
					}
				}, map);
	}

}
