/*
 * Lists the stores for one service type in the current community and opens a store's detail screen
 * when its row is tapped. The list is fetched in onCreate and fetched again in every onResume, so
 * on first launch both calls send a request. The adapter and onItemClick both read the same list
 * field, which each response replaces.
 */
package com.solnerix.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.adapter.ServiceOfPeopleLvAdapter;
import com.midalor.app.MainApplication;
import com.midalor.entity.ServiceOfpeopleResponse;
import com.midalor.entity.ServiceOfpeopleResponse.ServiceInfo;
import com.midalor.util.OkHttpClientManager;
import com.midalor.util.OkHttpClientManager.ResultCallback;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceOfPeopleListActivity extends FragmentActivity implements OnClickListener,OnItemClickListener {
	private LinearLayout left_top_button_layout;
	private TextView title;
	private String serviceTypeIdStr;

	private ServiceOfPeopleLvAdapter adapter;
	/**
	 * Each response replaces this reference; onItemClick indexes into it, so it has to match what
	 * the adapter was last given.
	 */
	private List<ServiceInfo> list;
	private ListView serviceOfPeopleLV;

	@Override
	protected void onCreate(@Nullable Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_service_people_new);
		initView();
		initListView();
		initData();
	}

	private void initView() {
		Intent intent = getIntent();
		String titleStr = intent.getStringExtra("serviceTypeTitle");
		// Sent as is in the request; the title extra is used only for display.
		serviceTypeIdStr = intent.getStringExtra("serviceTypeId");	
		serviceOfPeopleLV = (ListView) findViewById(R.id.serviceOfPeopleLV);
		serviceOfPeopleLV.setOnItemClickListener(this);
		title = (TextView) findViewById(R.id.title);
		title.setText(titleStr);
		left_top_button_layout = (LinearLayout) findViewById(R.id.left_top_button_layout);
		left_top_button_layout.setOnClickListener(this);
	}

	private void initListView() {
		list = new ArrayList<ServiceInfo>();
		adapter = new ServiceOfPeopleLvAdapter(this, list);
		serviceOfPeopleLV.setAdapter(adapter);
		serviceOfPeopleLV.setOnItemClickListener(this);
	}

	private void initData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("serviceTypeId", serviceTypeIdStr);
		// Needs a current community to be set in MainApplication before this screen opens.
		map.put("communityId", MainApplication.getInstance().getCommunityInfo().getCommunityId());
		OkHttpClientManager.postAsyn(this, "https://www.api-service.example/interface/community/community-store-list", new ResultCallback<ServiceOfpeopleResponse>() {
			@Override
			public void onError(Request request, Exception exception) {
				Toast.makeText(ServiceOfPeopleListActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(ServiceOfpeopleResponse response) {
				// The adapter gets the new list object, so positions in onItemClick line up with
				// the rows on screen.
				list = response.getData();
				adapter.setList(list);
			}
		}, map);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_top_button_layout:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ServiceOfPeopleDetailActivity.class);
		Bundle bundle = new Bundle();
		// Stored under "service_info", the key ServiceOfPeopleDetailActivity reads its starting
		// store from.
		bundle.putSerializable("service_info", list.get(position));
		intent.putExtras(bundle);
		startActivity(intent);
		
	}
			@Override
	protected void onResume() {
		// Runs on every return to this screen, so the list reloads after coming back from a detail
		// screen.
		initData();
		super.onResume();
	}
}
