/*
 * Shows one express order, fetched by the warehouse record id in the launching intent, and lets
 * the user pay for it or delete it. getContent binds the views and the title-bar delete button,
 * then calls getExpressDetail. A successful detail response fills expressDetail, which both the
 * pay button and the delete dialog read, and which stays null until then. The order state in that
 * response decides which sections are visible, and only the awaiting-sign state also fetches
 * tracking entries through getLogisticsInformations. Paying opens the pay-type screen for a
 * result, and an OK result reloads the detail; a successful delete, back and the left title button
 * all finish with RESULT_OK.
 */
package com.solnerix.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.adapter.ExpressDateAdapter;
import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.entity.ExpressDetailResponse;
import com.midalor.entity.LogisticsInformationsResponse;
import com.midalor.util.NoDoubleClickListener;
import com.midalor.util.OkHttpClientManager;
import com.midalor.view.ListShowView;
import com.midalor.view.NormalDialog;
import com.midalor.view.RoundImageView;
import com.squareup.okhttp.Request;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpressDetailActivity extends MyBaseActivity implements
		View.OnClickListener {
	private static final String TAG = "ExpressDetailActivity";
	/**
	 * Request code for the pay-type screen; onActivityResult checks it to decide whether to reload
	 * the detail.
	 */
	private static final int TO_PAY_REQUESTCODE = 1000;

	private RelativeLayout rl_bottom;
	private LinearLayout ll_content;
	private ListShowView lsv_express_date;
	private ExpressDateAdapter adapter;
	/**
	 * Handed to the adapter at setup; the logistics response later replaces this reference and
	 * passes the new list to the adapter through setList.
	 */
	private List<LogisticsInformationsResponse.LogisticsInformation> list = new ArrayList<LogisticsInformationsResponse.LogisticsInformation>();

	private RoundImageView iv_express_company_logo;
	private TextView tv_number;
	private TextView tv_state;
	private TextView tv_start_city;
	private TextView tv_end_city;
	private TextView tv_send_name;
	private TextView tv_send_phone_number;
	private TextView tv_send_address;

	private TextView tv_name;
	private TextView tv_phone_number;
	private TextView tv_address;
	private TextView tv_express_type;
	private TextView tv_express_weight;
	private TextView tv_isInsured;
	private TextView tv_isReceivePay;
	private TextView tv_isDoorPicking;
	private TextView tv_remark;
	private TextView tv_price;
	private String businessType;
	private TextView tv_right;

	/**
	 * Stays null until a detail response succeeds; the pay button and the delete dialog both
	 * return early while it is null.
	 */
	private ExpressDetailResponse.ExpressDetail expressDetail;

	@Override
	protected int setContent() {
		return R.layout.activity_express_detail;
	}

	@Override
	protected String setTitleStr() {
		return "详情";
	}

	@Override
	protected void getContent(View mContext) {
		// Must be assigned before getExpressDetail runs, because the response callback loads the
		// company logo through it.
		bitmapTools = MainApplication.getInstance().getBitmapTools();
		initView();

		// The base class's right title button is reused as the delete icon; each order state in
		// the detail response later shows or hides it.
		showbtn_right();
		tv_right = getbtn_right();
		tv_right.setBackgroundResource(R.drawable.delete);
		tv_right.setOnClickListener(this);

		Intent mIntent = getIntent();
		businessType = mIntent.getStringExtra("businessType");
		// Called last because the response callback writes into the views bound above and into
		// tv_right.
		getExpressDetail();

	}

	private void initView() {
		iv_express_company_logo = (RoundImageView) findViewById(R.id.iv_express_company_logo);
		tv_number = (TextView) findViewById(R.id.tv_number);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_start_city = (TextView) findViewById(R.id.tv_start_city);
		tv_end_city = (TextView) findViewById(R.id.tv_end_city);
		tv_send_name = (TextView) findViewById(R.id.tv_send_name);
		tv_send_phone_number = (TextView) findViewById(R.id.tv_send_phone_number);
		tv_send_address = (TextView) findViewById(R.id.tv_send_address);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phone_number = (TextView) findViewById(R.id.tv_phone_number);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_express_type = (TextView) findViewById(R.id.tv_express_type);
		tv_express_weight = (TextView) findViewById(R.id.tv_express_weight);
		tv_isInsured = (TextView) findViewById(R.id.tv_isInsured);
		tv_isReceivePay = (TextView) findViewById(R.id.tv_isReceivePay);
		tv_isDoorPicking = (TextView) findViewById(R.id.tv_isDoorPicking);
		tv_remark = (TextView) findViewById(R.id.tv_remark);
		tv_price = (TextView) findViewById(R.id.tv_price);
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		ll_content = (LinearLayout) findViewById(R.id.ll_content);

		findViewById(R.id.btn_submit).setOnClickListener(
				new NoDoubleClickListener() {
					@Override
					public void onNoDoubleClick(View v) {
						// Type 1 is payment. expressDetail is assigned only by a successful detail
						// response; before that the tap does nothing.
						if (expressDetail == null)
							return;
						deleteOrPayExpress(1, expressDetail.getBusinessId());
					}
				});

		lsv_express_date = (ListShowView) findViewById(R.id.lsv_express_date);
		adapter = new ExpressDateAdapter(this, list);
		lsv_express_date.setAdapter(adapter);

	}

	@Override
	protected void sendIntent(Intent data) {

	}

	@Override
	public void onClick(View v) {
		// The title-bar delete button is the only view routed here; deletion waits for
		// confirmation in the dialog.
		if (v == tv_right) {
			showConfigDialog("确定删除该快递订单？");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both checks must pass, so backing out of the pay screen leaves the page as it is; a
		// confirmed payment re-fetches the detail so the state and visible sections update, for
		// example leaving WAIT_PAY.
		if (resultCode == RESULT_OK && requestCode == TO_PAY_REQUESTCODE) {
			getExpressDetail();
		}

	}

	/**
	 * type==0 删除订单 type==1 支付
	 */
	private void deleteOrPayExpress(final int type,
			final String businessId) {
		// Both endpoints take only the businessId; type picks the cancel or to-pay endpoint below
		// and decides how a successful reply is handled.
		Map<String, String> params = new HashMap<String, String>();
		params.put("businessId", businessId);

		OkHttpClientManager.postAsyn(
				this,
				type == 0 ? "https://app.express-service.example:1443/interface/express/cancel-express"
						: "https://app.express-service.example:1443/interface/express/to-pay",
				new OkHttpClientManager.ResultCallback<String>() {

					// A failed request leaves the screen unchanged and shows nothing.
					@Override
					public void onError(Request request, Exception e) {
					}

					@Override
					public void onResponse(String result) {
						Log.i(TAG, "onResponse: " + result);
						try {
							JSONObject data = new JSONObject(result);
							// The reply is read as JSON; if success or a later key is missing, a
							// JSONException is thrown and only printed by the catch below.
							if (data.getBoolean("success")) {
								if (type == 1) {
									Intent mIntent = new Intent(ExpressDetailActivity.this, ChoosePayTypeActivity.class);
									// The server's thirdOrderNum is forwarded under the key
									// payRecordId, together with the payType it returns.
									mIntent.putExtra("payRecordId", data.getString("thirdOrderNum"));
									mIntent.putExtra("payType",data.getString("payType"));
									// The result comes back to onActivityResult under
									// TO_PAY_REQUESTCODE, which triggers the reload.
									startActivityForResult(mIntent,TO_PAY_REQUESTCODE);
								}else{
								Toast.makeText(ExpressDetailActivity.this,
										data.getString("msg"), Toast.LENGTH_SHORT).show();
								// A successful cancel reports RESULT_OK to the opener and closes
								// this page, since the order no longer exists.
								setResult(RESULT_OK);
								finish();
								}
							} else {
								Toast.makeText(ExpressDetailActivity.this,
										data.getString("msg"), Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				}, params);
	}

	private void showConfigDialog(String message) {
		// Confirming starts a type 0 (cancel) request for the loaded order; the cancel button only
		// dismisses.
		NormalDialog.Builder builder = new NormalDialog.Builder(this);
		builder.setMessage(message);
		builder.setSUREBtn(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (expressDetail == null)
					return;
				deleteOrPayExpress(0, expressDetail
						.getBusinessId());
			}
		}).setCHACELBtn(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	/**
	 * 获取快递单详情
	 */
	private void getExpressDetail() {
		// The record id is re-read from the intent on each call, so reloads after payment fetch
		// the same record.
		Map<String, String> params = new HashMap<String, String>();
		params.put("warehouseRecordId",
				getIntent().getStringExtra("warehouseRecordId"));

		OkHttpClientManager.postAsyn(this, "https://app.express-service.example:1443/interface/express/express-detail",
				new OkHttpClientManager.ResultCallback<ExpressDetailResponse>() {

					@Override
					public void onError(Request request, Exception e) {
					}

					@Override
					public void onResponse(ExpressDetailResponse result) {
						// An unsuccessful response leaves every field and section as it was.
						if (result.isSuccess()) {
							expressDetail = result.getData();
							bitmapTools.display(iv_express_company_logo,
									expressDetail.getFullPath(),
									R.drawable.default_icon);

							// Null or empty waybill numbers both show as blank text.
							if (TextUtils.isEmpty(expressDetail.getWaybillNum())) {
								tv_number.setText("");
							} else {
								tv_number.setText(expressDetail.getWaybillNum());
							}

							// The state chooses the visible parts: WAIT_PAY shows the price and
							// delete button, WAIT_TAKE and FINISH keep delete, ALREADY_TAKE hides
							// it, and WAIT_SIGN swaps the content section for the tracking list.
							// Any other state leaves visibility as it already is.
							switch (expressDetail.getExpressStateByAPP()) {
							case "WAIT_PAY":
								tv_state.setText("待付款");
								DecimalFormat df = MainApplication
										.getInstance().getDf();
								// Uses the application's shared DecimalFormat, prefixed with the
								// yuan sign.
								tv_price.setText("¥"
										+ df.format(expressDetail
												.getCustomerFee()));
								tv_right.setVisibility(View.VISIBLE);
								rl_bottom.setVisibility(View.VISIBLE);
								// The pay bar stays visible only when chargeType is PAY; other
								// charge types, shown below as collect-on-delivery "是", have
								// nothing to pay here.
								if (!expressDetail.getChargeType().equals(
										"PAY")) {
									rl_bottom.setVisibility(View.GONE);
								}
								ll_content.setVisibility(View.VISIBLE);
								lsv_express_date.setVisibility(View.GONE);
								break;
							case "WAIT_TAKE":
								tv_state.setText("待揽件");
								tv_right.setVisibility(View.VISIBLE);
								rl_bottom.setVisibility(View.GONE);
								ll_content.setVisibility(View.VISIBLE);
								lsv_express_date.setVisibility(View.GONE);
								break;
							case "ALREADY_TAKE":
								tv_state.setText("已揽件");
								tv_right.setVisibility(View.GONE);
								rl_bottom.setVisibility(View.GONE);
								ll_content.setVisibility(View.VISIBLE);
								lsv_express_date.setVisibility(View.GONE);
								break;
							case "WAIT_SIGN":
								tv_state.setText("待签收");
								ll_content.setVisibility(View.GONE);
								lsv_express_date.setVisibility(View.VISIBLE);
								tv_right.setVisibility(View.GONE);
								rl_bottom.setVisibility(View.GONE);
								// A second request, needed only in this state, fills the tracking
								// list.
								getLogisticsInformations(expressDetail
										.getBusinessId());
								break;
							case "FINISH":
								tv_state.setText("已签收");
								tv_right.setVisibility(View.VISIBLE);
								rl_bottom.setVisibility(View.GONE);
								ll_content.setVisibility(View.VISIBLE);
								lsv_express_date.setVisibility(View.GONE);
								break;
							default:
								break;
							}

							tv_start_city.setText(expressDetail
									.getStartAddress());
							tv_end_city.setText(expressDetail.getEndAddress());

							tv_send_name.setText(expressDetail
									.getRecipientsName());
							// 手机号中间四位以 * 隐藏
							String sendPhone = expressDetail
									.getRecipientsMobile();
							// Keeps the first three characters and everything from index 7, so
							// 13812345678 becomes 138****5678; the value must have at least seven
							// characters.
							sendPhone = sendPhone.substring(0, 3)
									+ "****"
									+ sendPhone.substring(7);
							tv_send_phone_number.setText(sendPhone);
							tv_send_address.setText(expressDetail
									.getRecipientsAddress());
							tv_name.setText(expressDetail.getReceiverName());
							String phone = expressDetail.getReceiverPhone();
							// Masked the same way as the sender's number above.
							phone = phone.substring(0, 3)
									+ "****"
									+ phone.substring(7);
							tv_phone_number.setText(phone);
							tv_address.setText(expressDetail.getSendAddress());
							tv_express_type.setText(expressDetail
									.getExpressTypeName());
							tv_express_weight.setText(expressDetail
									.getPackagesWeight() + "kg");
							// A positive insured amount is shown as the number; zero or less shows
							// "否".
							tv_isInsured
									.setText(expressDetail.getInsuredMoney() > 0 ? ""
											+ expressDetail.getInsuredMoney()
											: "否");
							// PAY means the sender pays, so collect-on-delivery reads "否"; any
							// other charge type reads "是".
							tv_isReceivePay.setText(expressDetail
									.getChargeType().equals("PAY") ? "否" : "是");
							// Only the exact value YES counts as door pickup.
							tv_isDoorPicking.setText(expressDetail
									.getIsDropIn().equals("YES") ? "是" : "否");
							// A null or empty remark shows "无" after the label.
							if (TextUtils.isEmpty(expressDetail
									.getSendExpressRemarks()))
								tv_remark.setText("备注信息：" + "无");
							else
								tv_remark.setText("备注信息："
										+ expressDetail.getSendExpressRemarks());

						}
					}
				}, params);
	}

	/**
	 * 获取快递物流信息
	 */
	private void getLogisticsInformations(String businessId) {
		Map<String, String> params = new HashMap<String, String>();
		// The businessId comes from the loaded detail, so this runs only after a successful detail
		// response.
		params.put("businessId", businessId);

		OkHttpClientManager.postAsyn(this,
				"https://app.express-service.example:1443/interface/express/query-logistics-status",
				new OkHttpClientManager.ResultCallback<LogisticsInformationsResponse>() {

					@Override
					public void onError(Request request, Exception e) {
					}

					@Override
					public void onResponse(LogisticsInformationsResponse result) {
						if (result.isSuccess()) {
							// The field is replaced with the response list rather than filled in
							// place, so the adapter must receive it again through setList.
							list = result.getList();
							adapter.setList(list);
						}
					}
				}, params);

	}

	@Override
	protected void leftButtonclick(View v) {
		back();
	}

	@Override
	public void onBackPressed() {
		back();
	}

	private void back() {
		// Every exit reports RESULT_OK, whether or not the order changed.
		setResult(RESULT_OK);
		finish();
	}
}
