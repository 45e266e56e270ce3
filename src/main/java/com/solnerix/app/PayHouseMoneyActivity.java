/*
 * Shows a list of fee items for the current community and opens a bill screen for the row tapped.
 * The list starts with two sample rows and is replaced by the server's node list when the fee
 * request succeeds.
 */
package com.solnerix.app;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.ext.RequestInfo;
import com.midalor.adapter.FeeItemOnlineAdapter;
import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.LogUtils;

public class PayHouseMoneyActivity extends MyBaseActivity
{
	private ListView houseMessafeLV;
	private FeeItemOnlineAdapter adapter;
	/**
	 * Each row is a map. The server's nodeList replaces this reference, so the click handler reads
	 * the newest rows.
	 */
	private List<Map<String, Object>> list;
	private Map<String, Object> map;

	@Override
	protected int setContent()
	{
		return R.layout.activity_pay_money;
	}

	@Override
	protected String setTitleStr()
	{
		return "在线缴费";
	}

	@Override
	protected void getContent(View view)
	{
		
		houseMessafeLV = (ListView) findViewById(R.id.houseMessafeLV);
		list=new ArrayList<Map<String, Object>>();
		
		// The request is asynchronous, and its success callback calls setListData on the adapter
		// assigned further down.
		getPayList();
		
		// Adds two sample rows, the first with isExit false and the second with true. They carry
		// no nodeId, so tapping them does nothing.
		for (int i = 0; i < 2; i++)
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("houseaddress", "  成都富力中心富力广场");
			if (i % 2 == 0)
			{
				map.put("isExit", false);
			}
			else
			{
				map.put("isExit", true);
			}
			map.put("money", "¥118.00");
			map.put("word", "待缴金额");
			list.add(map);
		}
		adapter = new FeeItemOnlineAdapter(this, list, R.layout.item_fee_online);
		houseMessafeLV.setAdapter(adapter);
		
		houseMessafeLV.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				// Rows without a nodeId are skipped. For the others, the community name and the
				// full node value are joined with no separator into one title extra.
				if (list.get(arg2).get("nodeId") == null)
				{
					return;
				}
				Intent intent = new Intent(PayHouseMoneyActivity.this, BillActivityNew.class);	
				intent.putExtra("commityNameFullval", "" + list.get(arg2).get("communityName") + list.get(arg2).get("nodeFullVal"));
				intent.putExtra("nodeId", "" + list.get(arg2).get("nodeId"));
				startActivity(intent);
			}
		});
		
	}

	@Override
	protected void sendIntent(Intent intent)
	{
	}
	
	private void getPayList()
	{
		LogUtils.e("用户id"+MainApplication.getInstance().getUser_2().getCusId());
		RequestInfo requestInfo = new RequestInfo();
		requestInfo.url = "https://www.community-service.example/interface/mangement-fee-list";
		requestInfo.params.put("communityId", MainApplication.getInstance().getCommunityInfo().getCommunityId());
		HttpUtil.post(this, MainApplication.httpTools, requestInfo, new HttpUtil.RequestSuccess()
		{
			@Override
			public void onSuccess(String response, Map<String, Object> result)
			{
				// Expects data to be a map whose nodeList entry is a list of row maps.
				map = (Map<String, Object>) result.get("data");
				list = (List<Map<String, Object>>) map.get("nodeList");
				adapter.setListData(list);
			}

			@Override
			public void onError()
			{

			}

			@Override
			public void onFinish()
			{
			}
		});
	}
	
	
}
