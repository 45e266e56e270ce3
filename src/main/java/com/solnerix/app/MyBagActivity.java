/*
 * Shows the signed-in customer's parcel list in a pull-to-refresh list. getContent builds the
 * list, the adapter and a placeholder view, then getBagList posts the page number and customer id
 * and hands the returned rows to the adapter. The placeholder starts as a loading notice, and the
 * request callbacks switch it to an empty or failure notice, so the view setup must run before the
 * request.
 */
package com.solnerix.app;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.ext.RequestInfo;
import com.midalor.adapter.MyBagAdapter;
import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.util.HttpUtil;
import com.midalor.view.HaveBtnEmptyView;

import handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.LogUtils;

/**
 * 我的邮包
 */
public class MyBagActivity extends MyBaseActivity {

	private ListView myBagLV;
	private PullToRefreshListView refreshListView;
	private MyBagAdapter adapter;
	private List<Map<String,Object>> list;
	private HaveBtnEmptyView emptyView;
	/**
	 * Page number sent as the p parameter; it starts at the first page.
	 */
	private int page=1;
	/**
	 * Filled from the totalPage entry of each successful response.
	 */
	private int totalPage;

	@Override
	protected int setContent() {
		return R.layout.activity_my_bag;
	}

	@Override
	protected String setTitleStr() {
		return "我的邮包";
	}

	@Override
	protected void getContent(View view) {
		refreshListView = (PullToRefreshListView) findViewById(R.id.myBagLV);
		list = new ArrayList<Map<String, Object>>();
		emptyView = new HaveBtnEmptyView(this);
		emptyView.setNoticeStr("正在加载中。。。");
		// While loading, only the progress bar and notice show; the image appears later on the
		// empty or error path, and the button stays hidden throughout.
		emptyView.getImage().setVisibility(View.INVISIBLE);
		emptyView.getDefaultBtn().setVisibility(View.INVISIBLE);
		refreshListView.setEmptyView(emptyView);
		adapter = new MyBagAdapter(this, list, R.layout.item_my_bag);
		// The adapter goes on the inner ListView returned by the pull-to-refresh wrapper.
		myBagLV = refreshListView.getRefreshableView();
		myBagLV.setAdapter(adapter);
		
		myBagLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			}
		});

		getBagList();
	}

	@Override
	protected void sendIntent(Intent intent) {
		
	}

	/**
	 * 获取邮包列表
	 */
	public void getBagList(){
		RequestInfo info = new RequestInfo();
		info.url = "https://www.app-host.example/interface/personal/package-list";
		info.params.put("p", ""+page);
		info.params.put("cusId",MainApplication.getInstance().getUser_2().getCusId());
		HttpUtil.post(this, MainApplication.httpTools, info, new HttpUtil.RequestSuccess() {
			@Override
			public void onSuccess(String successInfo, Map<String, Object> dataMap) {
				// Each success replaces the list with the data entry instead of appending to it,
				// and the adapter receives that new list.
				list = (List<Map<String,Object>>) dataMap.get("data");
				adapter.setListData(list);
				totalPage = (int)dataMap.get("totalPage");
				LogUtils.e("list page "+totalPage);
				// An empty result swaps the loading notice for a no-parcels message; a non-empty
				// one lets the list hide the placeholder, because the list shows it only while the
				// adapter is empty.
				if(list.size()==0){
					emptyView.getProgressBar().setVisibility(View.INVISIBLE);
					emptyView.getImage().setVisibility(View.VISIBLE);
					emptyView.setNoticeStr("没有邮包！");
				}
			}

			@Override
			public void onError() {
				// Failure shows the same image as the empty case, with a load-failed notice.
				emptyView.getImage().setVisibility(View.VISIBLE);
				emptyView.getProgressBar().setVisibility(View.INVISIBLE);
				emptyView.setNoticeStr("加载失败！");
			}

			@Override
			public void onFinish() {

			}
		});
	}
}
