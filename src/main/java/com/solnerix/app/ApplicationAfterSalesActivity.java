/*
 * Lists the products of one paid order for either after-sale requests or appraisal, depending on
 * the title passed in the intent. setTitleStr stores that title, which initView passes to the
 * adapter and loadData uses to choose the endpoint. loadData posts the order id from the intent
 * and the customer id, and a successful reply fills the order number, order date and product list.
 * The list reloads when a screen started with request code 1000 returns RESULT_OK, and both back
 * paths return RESULT_OK to the caller.
 */
package com.solnerix.app;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.midalor.adapter.AfterSalesLvAdapter;
import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.entity.AfterSaleResponse;
import com.midalor.entity.ShopCarProductResponse;
import com.midalor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplicationAfterSalesActivity extends MyBaseActivity {
	
	private static final String TAG = "AfterSalesActivity";

	private TextView tv_order_number;

	private TextView tv_order_date;

	private ListView lv_after_sales;

	private List<ShopCarProductResponse.ShopCarProduct> list = new ArrayList<ShopCarProductResponse.ShopCarProduct>();

	private AfterSalesLvAdapter adapter;

	/**
	 * payRecordId and appraisalType are public and are overwritten on every load.
	 */
	public String payRecordId;

	private String title;

	public String appraisalType;

	@Override
	protected int setContent() {
		return R.layout.activity_after_sales;
	}

	@Override
	protected String setTitleStr() {
		title = getIntent().getStringExtra("title");
		return title;
	}

	@Override
	protected void getContent(View view) {
		initView();
		loadData();
	}

	private void initView() {
		tv_order_number = (TextView) findViewById(R.id.tv_order_number);
		tv_order_date = (TextView) findViewById(R.id.tv_order_date);
		lv_after_sales = (ListView) findViewById(R.id.lv_after_sales);
		adapter = new AfterSalesLvAdapter(ApplicationAfterSalesActivity.this, list, title);
		lv_after_sales.setAdapter(adapter);
	}

	private void loadData() {
		payRecordId = getIntent().getStringExtra("payRecordId");
		Map<String, String> params = new HashMap<String, String>();
		params.put("payRecordId", payRecordId);
		params.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
		// Only a title exactly equal to the after-sale title selects the after-sale list, any
		// other title selects the appraisal list, and a null title throws NullPointerException.
		OkHttpClientManager.postAsyn(ApplicationAfterSalesActivity.this,
				title.equals("申请售后") ? "https://www.community-app.example/interface/cash/after-sale-list"
						: "https://www.community-app.example/interface/cash/into-appraisal-list",
				new OkHttpClientManager.ResultCallback<AfterSaleResponse>() {

					@Override
					public void onError(Request request, Exception e) {
					}

					@Override
					public void onResponse(AfterSaleResponse response) {
						// A false result flag or an onError call leaves the previous order details
						// and list on screen.
						if (response.isResult()) {
							list.clear();
							appraisalType = response.getData().getAppraisalType();
							tv_order_number.setText("订单编号：" + response.getData().getPayRecordId());
							tv_order_date.setText("下单时间：" + response.getData().getPayTime());
							// The field is replaced by the reply's list, not refilled, so setList
							// must point the adapter at the new object, while the clear above only
							// empties the old one.
							list = response.getData().getProducts();
							adapter.setList(list);
						}
					}
				}, params);
	}

	@Override
	protected void sendIntent(Intent intent) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK return from the screen started with request code 1000 triggers a full reload
		// of the order.
		if(requestCode == 1000 && resultCode == RESULT_OK){
			loadData();
		}
	}

	@Override
	protected void leftButtonclick(View view) {
		// Both the title-bar back button and the system back key return RESULT_OK, so the caller
		// is told to refresh either way.
		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}
}
