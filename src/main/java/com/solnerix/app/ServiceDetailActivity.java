/*
 * Shows one store service's notes, prices and type from two serializable extras, then loads its
 * description and image URLs from the server into a picture list. The "FLEXIBLE" standard type
 * changes the layout and the button action. That button either opens AppointmentDetailActivity or
 * calls buyNow, which creates a payment record and moves to ChoosePayTypeActivity.
 */
package com.solnerix.app;

import android.content.Intent;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.midalor.adapter.ServiceDetailAdapter;
import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.entity.ServiceOfPeopleDetail2Response;
import com.midalor.entity.ServiceOfpeopleResponse;
import com.midalor.util.OkHttpClientManager;
import com.midalor.util.ToastUtil;
import com.midalor.view.ListShowView;
import com.squareup.okhttp.Request;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 
 * 该页显示相应服务的详细信息
 * 
 */
public class ServiceDetailActivity extends MyBaseActivity implements View.OnClickListener {

	@Override
	protected int setContent() {
		return R.layout.activity_service_detail;
	}

	@Override
	protected String setTitleStr() {
		return "详情";
	}

	@Override
	protected void getContent(View view) {
		initView();
		initData();
	}

	/**
	 * The adapter is given this same list, and the image request appends to it before calling
	 * setList.
	 */
	private ListShowView lsv_pic;
	private ServiceDetailAdapter adapter;
	private List<String> list = new ArrayList<String>();
	private TextView tv_pay_attention;
	private TextView tv_price;
	private TextView tv_price2;
	private TextView tv_type;
	private TextView btn_buy;
	private TextView tv_price_min;
	private TextView tv_price2_left;
	private TextView tv_service_introduction;

	private void initView() {
		lsv_pic = (ListShowView) findViewById(R.id.lsv_pic);
		adapter = new ServiceDetailAdapter(this, list);
		lsv_pic.setAdapter(adapter);
		tv_service_introduction = (TextView) findViewById(R.id.tv_service_introduction);
		tv_pay_attention = (TextView) findViewById(R.id.tv_pay_attention);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_price_min = (TextView) findViewById(R.id.tv_price_min);
		tv_price2_left = (TextView) findViewById(R.id.tv_price2_left);
		tv_price2 = (TextView) findViewById(R.id.tv_price2);
		// setFlags replaces the paint's flags with strike-through plus anti-aliasing, so the
		// market price is drawn crossed out.
		tv_price2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);// 设置中划线

		tv_type = (TextView) findViewById(R.id.tv_type);
		btn_buy = (TextView) findViewById(R.id.btn_buy);
		btn_buy.setOnClickListener(this);
	}

	@Override
	protected void sendIntent(Intent intent) {

	}

	private ServiceOfPeopleDetail2Response.ServiceOfPeopleDetail2 storeService;
	private ServiceOfpeopleResponse.ServiceInfo serviceInfo;

	private void initData() {
		// Both the "storeService" and "serviceInfo" extras are required; a missing one leaves the
		// field null and the next line that uses it fails.
		storeService = (ServiceOfPeopleDetail2Response.ServiceOfPeopleDetail2) getIntent()
				.getSerializableExtra("storeService");
		serviceInfo = (ServiceOfpeopleResponse.ServiceInfo) getIntent().getSerializableExtra(
				"serviceInfo");
		tv_pay_attention.setText(serviceInfo.getStoreNotes());
		DecimalFormat df = MainApplication.getInstance().getDf();
		// The VIP price is shown plain and the market price gets a "¥" prefix; both are formatted
		// with the application's shared DecimalFormat.
		tv_price.setText(df.format(storeService.getVipPrice()) + "");
		tv_price2.setText("¥" + df.format(storeService.getMarketPrice()));
		tv_type.setText(storeService.getServeContent());
		// The request carries only storeServeId, converted to text.
		OkHttpClientManager.Param param = new OkHttpClientManager.Param("storeServeId", storeService.getStoreServeId() + "");
		OkHttpClientManager.postAsyn(ServiceDetailActivity.this,
				"https://www.service-portal.example/interface/community/store-serve-img",
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {

					}

					@Override
					public void onResponse(String response) {
						Log.i("result----", response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							// On a true "result", data.flow becomes the introduction text and
							// every imgUrl entry is appended. Malformed JSON is only printed, and
							// a network error is ignored, so the picture list stays empty.
							if (jsonObject.getBoolean("result")) {
								JSONObject object = jsonObject.getJSONObject("data");
								tv_service_introduction.setText(object.getString("flow"));
								JSONArray array = object.getJSONArray("imgUrl");
								// The list is never cleared, but initData runs once from
								// getContent, so no URL is added twice.
								for (int i = 0; i < array.length(); i++) {
									list.add(array.getString(i));
								}
								adapter.setList(list);

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, param);
		// For FLEXIBLE services, the button asks for an appointment and the minimum marker is
		// shown. The struck market price is hidden and its label says the actual charge applies;
		// other types just hide the minimum marker.
		if ("FLEXIBLE".equals(storeService.getStandardType())) {// 立即预约表示可灵活选择时间，提前预约
			btn_buy.setText("立即预约");
			tv_price_min.setVisibility(View.VISIBLE);
			tv_price2_left.setText("以实际消费为准");
			tv_price2.setVisibility(View.GONE);
		} else {
			tv_price_min.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_buy:
				// This uses the same FLEXIBLE check as initData, so the button action always
				// matches the layout set there.
				if ("FLEXIBLE".equals(storeService.getStandardType())) {// 灵活选择时间，提前预约
					AppointmentDetailActivity
							.startActivity(this, serviceInfo.getStoreId(),
									serviceInfo.getCommunityId(), storeService.getStoreServeId());
				} else {
					buyNow(serviceInfo, storeService);
				}

				break;

			default:
				break;
		}
	}

	/**
	 * Asks the server to create a payment record. On success it opens ChoosePayTypeActivity with
	 * that record's payRecordId and payType. A network error shows a toast; a false "result" does
	 * nothing.
	 */
	private void buyNow(final ServiceOfpeopleResponse.ServiceInfo serviceInfo,
			ServiceOfPeopleDetail2Response.ServiceOfPeopleDetail2 serviceType) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
		params.put("communityId", serviceInfo.getCommunityId());
		params.put("storeServeId", serviceType.getStoreServeId() + "");
		OkHttpClientManager.postAsyn(ServiceDetailActivity.this,
				"https://www.service-portal.example/interface/cash/store-serve-buy",
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						e.printStackTrace();
						ToastUtil.show("购买失败，请稍后重试");
					}

					@Override
					public void onResponse(String response) {
						Log.i("result----", response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.getBoolean("result")) {
								// The "data" object is read twice, once for payRecordId and once
								// for payType; communityId comes from the serviceInfo passed in.
								// The screen is started with request code 1001.
								Intent intent = new Intent(ServiceDetailActivity.this,
										ChoosePayTypeActivity.class);
								intent.putExtra("communityId", serviceInfo.getCommunityId());
								intent.putExtra("payRecordId", jsonObject.getJSONObject("data")
										.getString("payRecordId"));
								intent.putExtra("payType", jsonObject.getJSONObject("data")
										.getString("payType"));
								startActivityForResult(intent, 1001);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, params);
	}
}
