/*
 * Shows the paid fee periods (feeState "YES") of one house as a checkable list: the house name and
 * nodeId come from the intent, a POST fetches the periods, and periods that contain fees start
 * checked. Tapping a row flips its checked flag. Leaving by the back key or the title's left
 * button always returns RESULT_OK to the caller.
 */
package com.solnerix.app;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.adapter.FeeTimeAdapter1;
import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.entity.FeeTimeLIstResponse;
import com.midalor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SingleHousePayRecordActivity extends MyBaseActivity implements AdapterView.OnItemClickListener {
	private String houseNnameStr;
	private TextView houseNnameTV;
	private ListView getDateTimeLV;
	private FeeTimeAdapter1 adapter;
	private List<FeeTimeLIstResponse.FeeTimeInfo> list;
	private String nodeId;

	@Override
	protected int setContent() {
		return R.layout.activity_single_pay_record;
	}

	@Override
	protected String setTitleStr() {
		return "记录";
	}

	@Override
	protected void getContent(View view) {
		// initView has to run first, since it creates the list and adapter that the request's
		// response fills.
		initView();
		initData();
		getBillListYES();
	}

	private void initView() {
		houseNnameTV = (TextView)findViewById(R.id.myAddressTV);
		
		getDateTimeLV = (ListView) findViewById(R.id.payRecordbillLV);
		list = new ArrayList<FeeTimeLIstResponse.FeeTimeInfo>();
		adapter = new FeeTimeAdapter1(this, list);
		getDateTimeLV.setAdapter(adapter);
		
		getDateTimeLV.setOnItemClickListener(this);
	}

	private void initData() {
		houseNnameStr = getIntent().getStringExtra("commityNameFullval");
		
		houseNnameTV.setText(houseNnameStr);
		nodeId = getIntent().getStringExtra("nodeId");
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Reads the list field, which onResponse replaces with the server's list, so taps act on
		// the latest data.
		if(list.get(position).isChecked()){
			list.get(position).setChecked(false);
		}else{
			list.get(position).setChecked(true);
		}
		adapter.setList(list);
	}
	
	private void getBillListYES(){
		final Map<String, String> map = new HashMap<String, String>();
		map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
		map.put("nodeId", nodeId);
		map.put("feeState", "YES");

		OkHttpClientManager.postAsyn(this, "https://www.estate-service.example/interface/mangement-fee-time-list", new OkHttpClientManager.ResultCallback<FeeTimeLIstResponse>() {
			@Override
			public void onError(Request request, Exception e) {
				Toast.makeText(SingleHousePayRecordActivity.this, "获取记录失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(FeeTimeLIstResponse response) {
				// Replaces the empty list made in initView instead of adding to it.
				list = response.getData();
				for(int j = 0; j < list.size(); j++){
					// A period whose fee list is empty stays unchecked.
					if(list.get(j).getFeeList().size() > 0){
						list.get(j).setChecked(true);
					}
				}
				adapter.setList(list);
			}
		}, map);
	}

	@Override
	protected void sendIntent(Intent intent) {

	}

	@Override
	public void onBackPressed() {
		back();
	}
	
	@Override
	protected void leftButtonclick(View view) {
		back();
	}
	
	/**
	 * Both back paths end here, so the caller always gets RESULT_OK.
	 */
	private void back(){
		setResult(RESULT_OK);
		finish();
	}

}
