/*
 * Shows the current customer's repayment records as a paged list with a loading footer. getContent
 * builds the list and fetches the first page as type 0, which replaces the list and records
 * totalPage. When the end of the list is reached, the listener increments page and fetches it as
 * type 1, which is appended to the list. The isLoading flag stops overlapping load-more requests,
 * and loadFinish clears that flag and hides the footer indicators.
 */
package com.solnerix.app;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midalor.adapter.RepaymentRecorderLvAdapter;
import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.entity.RepaymentRecordResponse;
import com.midalor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import widget.stickylistheaders.StickyListHeadersListView;

public class RepaymentRecorderActivity extends MyBaseActivity{
	private static final String TAG = "RepaymentRecorder";
	private StickyListHeadersListView lv_repayment_recorder;
	private RepaymentRecorderLvAdapter adapter;
	/**
	 * The adapter is built around this list, but a type 0 response replaces the reference, so
	 * adapter.setList must follow every change.
	 */
	private List<RepaymentRecordResponse.RepaymentRecordPage.RepaymentRecord> list = new ArrayList<RepaymentRecordResponse.RepaymentRecordPage.RepaymentRecord>();
	/**
	 * 1-based page number sent as "p"; the first request always asks for page 1.
	 */
	private int page = 1;
	/**
	 * Set when a load-more starts and cleared only in loadFinish, so repeated end-of-list
	 * callbacks don't launch parallel requests.
	 */
	private boolean isLoading = false;
	/**
	 * Set only by a successful type 0 response and 0 until then; a load-more before that goes from
	 * page 1 to 2, 2 > 0, so it just calls loadFinish.
	 */
	private int totalPage;//总页数
	private LayoutInflater inflater;
	private RelativeLayout rl_moredata;
	private ProgressBar pb_loading;
	private TextView tv_loading;
	@Override
	protected int setContent() {
		return R.layout.activity_repayment_recorder;
	}
	@Override
	protected String setTitleStr() {
		return "还款记录";
	}
	@Override
	protected void getContent(View view) {
		initView();
		getRepaymentRecorder(0);
	}
	private void initView(){
		lv_repayment_recorder = (StickyListHeadersListView) findViewById(R.id.lv_repayment_recorder);
		adapter = new RepaymentRecorderLvAdapter(this, list);
		inflater = getLayoutInflater();
		rl_moredata = (RelativeLayout) inflater.inflate(R.layout.foot_moredata, null);
		pb_loading = (ProgressBar) rl_moredata.findViewById(R.id.pb_loading);
		tv_loading = (TextView) rl_moredata.findViewById(R.id.tv_loading);
		lv_repayment_recorder.addFooterView(rl_moredata);
		lv_repayment_recorder.setAdapter(adapter);
		lv_repayment_recorder.setOnLoadMoreListener(loadingMoreListener);
	}
	private StickyListHeadersListView.OnLoadingMoreListener loadingMoreListener = new StickyListHeadersListView.OnLoadingMoreListener() {
		@Override
		public void OnLoadingMore() {
			// The indicators are shown even if a load is already running; loadFinish is what hides
			// them again.
			pb_loading.setVisibility(View.VISIBLE);
			tv_loading.setVisibility(View.VISIBLE);
			if (!isLoading) {
				isLoading = true;
				page++;
				// Example: with totalPage 3 and page going from 3 to 4, 4 > 3, so no request is
				// sent and the footer is reset at once.
				if (page <= totalPage) {
					getRepaymentRecorder(1);
				} else {
					loadFinish();
				}
			}
			
		}
	};
	/**
	 * type 0 is the first load, which replaces the list and reads totalPage; type 1 is a load-more
	 * that appends. Both send the current page.
	 */
	private void getRepaymentRecorder(final int type){
		Map<String,String> map = new HashMap<String,String>();
		map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
		map.put("p", page+"");
		OkHttpClientManager.postAsyn(RepaymentRecorderActivity.this, "https://www.pay-portal.example/interface/rxf/queryBatchReturnedAll", 
				new OkHttpClientManager.ResultCallback<RepaymentRecordResponse>() {

					@Override
					public void onError(Request request, Exception e) {
						// A failed load-more rolls page back, so the next scroll asks for the same
						// page again; a failed first load leaves everything as it was.
						if (type == 1) {
							page--;
							loadFinish();
						}
					}

					@Override
					public void onResponse(RepaymentRecordResponse response) {
						if (response.isSuccess()) {
							if (type==0) {
								totalPage = response.getPage().getTotalPage();
								// The list reference is swapped for the response data, and later
								// appends go into this new list.
								list = response.getPage().getData();
							} else if (type==1) {
								list.addAll(response.getPage().getData());
							}
							adapter.setList(list);
						} 
						// Runs whether or not the response succeeded, so isLoading is always
						// cleared after a load-more answer.
						if (type == 1) {
							loadFinish();
						}
					}
				}, map);
	}
	@Override
	protected void sendIntent(Intent intent) {
		
	}
	/**
	 * 刷新完毕
	 */
	private void loadFinish(){
		isLoading = false;
		pb_loading.setVisibility(View.GONE);
		tv_loading.setVisibility(View.GONE);
	}
}
