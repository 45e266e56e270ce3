/*
 * Builds a store detail screen by chaining three asynchronous POSTs, where each request starts
 * only from the success callback of the one before it: store info, then the store's services, then
 * the first page of up to three store comments. Every result is appended to the single list
 * listAll, and each item is tagged with a view type that the adapter uses to choose its row
 * layout. When the chain ends, or fails after the first step, listAll is handed to the adapter. A
 * scroll listener fades the hidden-by-default title bar in as the list moves down. A 1001 result
 * with RESULT_OK reruns the whole chain from the start.
 */
package com.solnerix.app;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.midalor.adapter.ServiceOfPeopleDetailAdapter;
import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.entity.CommentListResponse;
import com.midalor.entity.CommentListResponse.CommentItem;
import com.midalor.entity.ServiceOfPeopleDetail2Response;
import com.midalor.entity.ServiceOfPeopleDetail2Response.ServiceOfPeopleDetail2;
import com.midalor.entity.ServiceOfPeopleDetail3;
import com.midalor.entity.ServiceOfPeopleDetailBean;
import com.midalor.entity.ServiceOfpeopleResponse.ServiceInfo;
import com.midalor.util.OkHttpClientManager;
import com.midalor.util.OkHttpClientManager.Param;
import com.midalor.util.OkHttpClientManager.ResultCallback;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceOfPeopleDetailActivity extends MyBaseActivity implements OnClickListener, OnScrollListener {

	private ListView lv_service_people_detail;
	private ServiceOfPeopleDetailAdapter adapter;
	private ImageView iv_back;// 返回
	private RelativeLayout rl_title;
	private TextView tv_title;
	private final int TRANSPARENT = 0;
	private final int RED = 0xFFFF8080;

	/**
	 * Row order on screen is the order of the adds: store header (0), services (1), the second
	 * store copy (4), comment title (2), comments (3).
	 */
	private List<ServiceOfPeopleDetailBean> listAll = new ArrayList<ServiceOfPeopleDetailBean>();
	private ServiceInfo serviceInfo;
	/**
	 * Parsed separately from the same JSON as serviceInfo, so setting its view type to 4 leaves
	 * the header row at 0; adding the same object twice would give both rows one shared type.
	 */
	private ServiceInfo serviceInfo1;// 给角标使用的
	private List<ServiceOfPeopleDetail2> list2 = new ArrayList<ServiceOfPeopleDetail2>();
	private List<CommentItem> list3 = new ArrayList<CommentItem>();

	@Override
	protected void sendIntent(Intent intent) {

	}

	@Override
	protected int setContent() {
		return R.layout.activity_service_people_detail;
	}

	@Override
	protected String setTitleStr() {
		return null;
	}

	@Override
	protected void getContent(View parent) {
		hideBaseTitleRelative();
		initView();
		initListView();
		// Must be present with a store id, because initStoreBaseData reads it right away; the
		// server's copy replaces it once the first response arrives.
		serviceInfo = (ServiceInfo) getIntent().getSerializableExtra("service_info");
		initStoreBaseData();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		tv_title = (TextView) findViewById(R.id.tv_title);
		lv_service_people_detail = (ListView) findViewById(R.id.lv_service_people_detail);
	}

	private void initListView() {
		adapter = new ServiceOfPeopleDetailAdapter(this, listAll);
		lv_service_people_detail.setAdapter(adapter);
		lv_service_people_detail.setOnScrollListener(this);
	}

	private void initStoreBaseData() {
		// Clearing here means a reload from onActivityResult starts from an empty list instead of
		// adding a second set of rows.
		listAll.clear();
		Param param = new Param("storeId", serviceInfo.getStoreId());
		OkHttpClientManager.postAsyn(this, "https://www.api-service.example/interface/community/community-store-one", new ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception exception) {

			}

			@Override
			public void onResponse(String response) {
				Log.i("result-----", response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					boolean result = jsonObject.getBoolean("result");
					if (result) {
						Gson gson = new Gson();
						// Overwrites the intent's ServiceInfo, so later requests use the store id
						// returned by the server.
						serviceInfo = gson.fromJson(jsonObject.getJSONObject("data").toString(), ServiceInfo.class);
						serviceInfo1 = gson.fromJson(jsonObject.getJSONObject("data").toString(), ServiceInfo.class);
						serviceInfo.setViewType(0);
						listAll.add(serviceInfo);

						tv_title.setText(serviceInfo.getStoreName());
						// The services request starts only after the header row is added, which
						// keeps the header first in listAll.
						initStoreServicesData();
					} else {
						Toast.makeText(ServiceOfPeopleDetailActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, param);
	}

	private void initStoreServicesData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("storeId", serviceInfo.getStoreId());
		OkHttpClientManager.postAsyn(this, "https://www.api-service.example/interface/community/store-serve-list", new ResultCallback<ServiceOfPeopleDetail2Response>() {

			@Override
			public void onError(Request request, Exception exception) {
				// Shows whatever has been collected so far, which is only the header at this
				// point.
				adapter.setList(listAll);
			}

			@Override
			public void onResponse(ServiceOfPeopleDetail2Response response1) {
				if (response1.isResult()) {
					list2 = response1.getData();
					for (int i = 0; i < list2.size(); i++) {
						list2.get(i).setViewType(1);// 服务项的类型为1
					}
					listAll.addAll(list2);
					// Goes after all services, so this type-4 row sits between the services and
					// the comments.
					serviceInfo1.setViewType(4);// 角标的类型为4
					listAll.add(serviceInfo1);// 把最后的角标放进去

					initCommentsData();
				} else {
					adapter.setList(listAll);
				}
			}
		}, map);
	}

	private void initCommentsData() {
		Map<String, String> params = new HashMap<String, String>();
		// Needs a logged-in user in MainApplication; the comment request is sent with that user's
		// id.
		params.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
		params.put("changId", serviceInfo.getStoreId());
		params.put("appraisalType", "STORE");// 根据店铺id查评价
		params.put("page", "1");// 第一页
		params.put("count", "3");// 查3条
		OkHttpClientManager.postAsyn(this, "https://www.api-service.example/interface/appraisal-list", new ResultCallback<CommentListResponse>() {

			@Override
			public void onError(Request request, Exception exception) {
				adapter.setList(listAll);
			}

			@Override
			public void onResponse(CommentListResponse response2) {
				if (response2.isResult()) {
					// With zero comments, neither the title row nor any comment row is added, so
					// the list ends at the type-4 row.
					if (response2.getData().size() != 0) {// 有评价列表
						list3 = response2.getData();
						for (int i = 0; i < list3.size(); i++) {
							list3.get(i).setViewType(3);// 评论的类型为3
						}

						ServiceOfPeopleDetail3 serviceOfPeopleDetail3 = new ServiceOfPeopleDetail3(2);
						// Holds the server's total, which can be larger than the three comments
						// fetched by page 1 with count 3.
						serviceOfPeopleDetail3.setTotal(response2.getTotal());// 有几个评价
						serviceOfPeopleDetail3.setViewType(2);// 标题部分类型为2
						listAll.add(serviceOfPeopleDetail3);// 把标题加进去
						listAll.addAll(list3);// 把评论的数据加入
					}
				}
				// The adapter is refreshed here, at the end of the chain, whatever the result.
				adapter.setList(listAll);
			}
		}, params);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only this request code with RESULT_OK reloads; initStoreBaseData clears listAll and
		// reruns all three requests.
		if (requestCode == 1001 && resultCode == RESULT_OK) {
			initStoreBaseData();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: y = 75 gives alpha 0.5, so the background alpha is (int) 127.5 = 127 and the
		// text is half visible; from y = 150 on, both are fully opaque.
		int y = getScrollY();
		float alpha = (float) y / 150;
		if (y >= 150) {
			rl_title.getBackground().setAlpha(255);
			tv_title.setAlpha(1f);
		} else {
			rl_title.getBackground().setAlpha((int) (255 * alpha));// 透明度渐变
			tv_title.setAlpha(alpha);// 透明度渐变
		}
	}

	// 下面是一个能实时动态获取当前ListView滚动的距离的方法
	public int getScrollY() {
		int scrollY = 0;
		// Estimates the distance by giving every row above the first visible one the height of
		// that visible row.
		View c = lv_service_people_detail.getChildAt(0); // this is the first visible row
		if (c != null) {
			int firstVisiblePosition = lv_service_people_detail.getFirstVisiblePosition();
			// Example: first visible position 2, row height 200 and top -50 give 2 * 200 + 50 =
			// 450.
			scrollY = firstVisiblePosition * c.getHeight() - c.getTop();
		}
		return scrollY;
	}
}
