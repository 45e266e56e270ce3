/*
 * Confirms and starts payment for one payment record. On open it loads the payment methods and an
 * order summary; the user checks a method and confirms, and the choice is posted to the server.
 * The reply's configId picks a branch: an SDK helper, a web payment page, or an account-setup
 * page. Results from child screens come back through onActivityResult, which returns to the
 * caller, polls the order state up to three times 5 s apart, or refreshes the user before
 * continuing setup. payRecordId and payType come from the launching intent, buyRecordId is filled
 * by the payment reply, and one progress dialog field is reused by every request.
 */
package com.solnerix.app;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ext.tools.BitmapTools;
import com.google.gson.Gson;
import com.midalor.adapter.PayTypeListViewAdapter;
import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.entity.PayStateResponse;
import com.midalor.entity.PayTypesResponse;
import com.midalor.entity.User;
import com.midalor.pay.AliPayUtil;
import com.midalor.pay.RXFUtil;
import com.midalor.pay.WXPayUtil;
import com.midalor.util.OkHttpClientManager;
import com.midalor.view.CircleImageView;
import com.midalor.view.CustomProgress;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import util.SharedPreferencesUtil;

public class ChoosePayTypeActivity extends MyBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView lv_pay_type;
	private Button btn_confirm_pay;
	/**
	 * Filled once by initData; its indexes match the adapter's checked position, which toPay reads
	 * back.
	 */
	private List<PayTypesResponse.PayType> list = new ArrayList<PayTypesResponse.PayType>();
	private PayTypeListViewAdapter adapter;
	/**
	 * Business type of the bill from the intent (for example "FEE" or "EXPRESS"), not the payment
	 * method. It controls the image URL, the request code in toSinaPay and the back behaviour.
	 */
	private String payType;

	public static final int PRODUCT_REQUESTCODE = 1003;

	public static final int SHOP_REQUESTCODE = 1002;

	/** 物业缴费的请求码 **/
	public static final int FEE_REQUESTCODE = 1000;

	public static final int STORE_REQUESTCODE = 1001;

	public static final int PAY_SUCCESS_REQUESTCODE = 1003;

	/**
	 * 未实名认证返回的状态码 *
	 */
	public static final int CHOOSEPAYTYPE_TO_CERTIFICATION = 1004;

	/**
	 * 未设置支付密码返回的状态码
	 */
	public static final int CHOOSEPAYTYPE_TO_SETPAYPWD = 1005;

	private TextView tv_name, tv_type, tv_price;
	private CircleImageView civ_head;
	private BitmapTools bitmapTools;
	private EditText et_remark;

	private String communityId;
	private String payRecordId;

	/**
	 * Set by the "pay.sina" and "pay.ruixf" branches, then used for order-state polling and
	 * returned to the caller for FEE bills.
	 */
	private String buyRecordId;
	private String payMode;
	/**
	 * Single shared progress dialog; each new show replaces the reference, so a dismiss only
	 * affects the most recent dialog.
	 */
	private CustomProgress dialog;
	private String notify_url;

	/**
	 * 支付结果页面返回的请求码 *
	 */
	public static final int PAY_RESULT_REQUESTION = 1006;

	@Override
	protected int setContent() {
		return R.layout.activity_choose_pay_type;
	}

	@Override
	protected String setTitleStr() {

		return "确认支付";
	}

	@Override
	protected void getContent(View v) {
		initView();
		initData();
	}

	private void initView() {
		lv_pay_type = (ListView) findViewById(R.id.lv_pay_type);
		adapter = new PayTypeListViewAdapter(this, list);
		lv_pay_type.setAdapter(adapter);
		lv_pay_type.setOnItemClickListener(this);
		btn_confirm_pay = (Button) findViewById(R.id.btn_confirm_pay);
		btn_confirm_pay.setOnClickListener(this);
		bitmapTools = MainApplication.getInstance().getBitmapTools();
		civ_head = (CircleImageView) findViewById(R.id.civ_head);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_price = (TextView) findViewById(R.id.tv_price);
		et_remark = (EditText) findViewById(R.id.et_remark);
	}

	/**
	 * communityId and payType are sent only when non-empty, while payRecordId is always put into
	 * the parameters.
	 */
	private void initData() {
		communityId = getIntent().getStringExtra("communityId");
		payRecordId = getIntent().getStringExtra("payRecordId");
		payType = getIntent().getStringExtra("payType");
		Map<String, String> params = new HashMap<String, String>();
		if (!TextUtils.isEmpty(communityId)) {
			params.put("communityId", communityId);
		}
		params.put("payRecordId", payRecordId);
		if (!TextUtils.isEmpty(payType)) {
			params.put("payType", payType);
		}
		// Not cancellable, so the screen stays blocked until the method list request calls back
		// either way.
		dialog = CustomProgress.show(this, "", false, null);
		OkHttpClientManager.postAsyn(this, "https://www.service.example/interface/mode-payment-list",
				new OkHttpClientManager.ResultCallback<PayTypesResponse>() {

					@Override
					public void onError(Request request, Exception e) {
						if (dialog != null) {
							dialog.dismiss();
						}
					}

					@Override
					public void onResponse(PayTypesResponse response) {
						if (dialog != null) {
							dialog.dismiss();
						}
						if (response.isResult()) {
							list.addAll(response.getData());
							adapter.setList(list);
							// The server's image path is treated as relative and prefixed with the
							// image host, e.g. "/a.png" becomes that host plus "/a.png". EXPRESS
							// orders carry a full URL, so the check below uses it unchanged.
							String url = "http://images.service.example"
									+ response.getOrderInfo().getImgUrl();
							if (!TextUtils.isEmpty(payType)
									&& payType.equals("EXPRESS")) {
								url = response.getOrderInfo().getImgUrl();
							}
							bitmapTools.display(civ_head, url,
									R.drawable.defualt_head_img);
							tv_name.setText(response.getOrderInfo().getName());
							tv_type.setText(response.getOrderInfo()
									.getNameInfo());
							tv_price.setText("¥"
									+ response.getOrderInfo().getMoney());
							btn_confirm_pay.setText("确认支付 ¥"
									+ response.getOrderInfo().getMoney());
						} else {
							Toast.makeText(ChoosePayTypeActivity.this,
									"服务器繁忙，请稍后重试",
									Toast.LENGTH_SHORT).show();
						}

					}
				}, params);
	}

	@Override
	protected void sendIntent(Intent intent) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_confirm_pay:
			// Disabled to block a second submission while a request or payment page is pending;
			// onWindowFocusChanged turns it back on when this window regains focus, for example
			// after returning from a launched page.
			btn_confirm_pay.setEnabled(false);
			toPay();
			break;

		default:
			break;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			btn_confirm_pay.setEnabled(true);
		}
	}

	private void toPay() {
		dialog = CustomProgress.show(this, "", true, null);
		// With no methods loaded, for example after a failed list request, there is nothing to pay
		// with, so the user only sees the busy message.
		if (list.size() == 0) {
			Toast.makeText(this, "服务器繁忙，请稍后重试",
					Toast.LENGTH_SHORT).show();
			dialog.dismiss();
		} else {
			// The local payType shadows the field: here it is the chosen payment method, taken
			// from the adapter's checked row.
			final PayTypesResponse.PayType payType = list.get(adapter.getPosition());
			// The "pay.ruixf" method needs the user's getIsOpenRxf flag to be "YES". Otherwise the
			// registration page opens instead and no payment request is sent.
			if (payType.getConfigId().trim().equals("pay.ruixf")
					&& !MainApplication.getInstance().getUser_2()
							.getIsOpenRxf().equals("YES")) {
				Intent intent = new Intent(this,
						RegisterPayOfVerificationCodeActivity.class);
				intent.putExtra("title", "开通睿信付");
				startActivity(intent);
				dialog.dismiss();
			} else {
				Map<String, String> params = new HashMap<String, String>();
				final String configId = payType.getConfigId();
				params.put("configId", configId);
				params.put("payRecordId", payRecordId);
				params.put("cusId", MainApplication.getInstance()
						.getUser_2().getCusId());
				String payRemark = et_remark.getText().toString().trim();
				if (!TextUtils.isEmpty(payRemark)) {
					params.put("payRemark", payRemark);
				}
				OkHttpClientManager.postAsyn(this, "https://www.service.example/interface/cash/choose-pay-mode",
						new OkHttpClientManager.ResultCallback<String>() {

							@Override
							public void onError(Request request, Exception e) {
								dialog.dismiss();
							}

							@Override
							public void onResponse(String response) {
								Log.i("result-----", response);
								dialog.dismiss();
								try {
									JSONObject json = new JSONObject(response);
									if (json.getBoolean("result")) {
										// Dispatches on the trimmed configId of the chosen method;
										// each case reads a differently shaped "data" payload.
										switch (payType.getConfigId().trim()) {
										case "pay.weChat":
											payMode = "微信";
											// buyRecordId is saved to shared preferences here
											// rather than kept in the field, because this
											// payment's outcome is not handled by this activity's
											// onActivityResult. The "data" object is passed whole
											// to the payment helper.
											SharedPreferencesUtil.saveData(
													ChoosePayTypeActivity.this,
													"buyRecordId", json
															.getJSONObject(
																	"data")
															.getString(
																	"buyRecordId"));
											WXPayUtil.newInstance()
													.pay(ChoosePayTypeActivity.this,
															json.getJSONObject(
																	"data").toString(),"before");// 调用微信支付
											break;
										case "pay.alipay":
											payMode = "支付宝";
											// The order string goes to AliPayUtil together with
											// this activity's handler. The outcome comes back as
											// an SDK_PAY_FLAG message.
											final String result = json
													.getString("data");
											new AliPayUtil(
													ChoosePayTypeActivity.this,
													handler, result);
											break;
										case "pay.sina":
											buyRecordId = json.getJSONObject(
													"data").getString(
													"buyRecordId");
											notify_url = json.getJSONObject(
													"data").getString(
													"notifyUrl");
											Intent intent = new Intent();
											payMode = "新浪";
											User user = MainApplication
													.getInstance().getUser_2();
											// cusState decides the next step. NOT_REAL_NAME opens
											// certification, and NOT_SET_PAY_PASSWORD opens the
											// password web page. Any other state goes straight to
											// the web payment page.
											if (user.getCusState()
													.equals("NOT_REAL_NAME")) {
												intent.setClass(
														ChoosePayTypeActivity.this,
														RegisterToSinaActivity.class);
												startActivityForResult(intent,
														CHOOSEPAYTYPE_TO_CERTIFICATION);
											} else if (user.getCusState()
													.equals("NOT_SET_PAY_PASSWORD")) {
												intent.putExtra("title", "设置支付密码");
												intent.putExtra("post", true);
												// "params" is a flat key/value array, here the
												// single pair cusId = user id, which the web page
												// posts.
												intent.putExtra(
														"params",
														new String[] {
																"cusId",
																user.getCusId() });
												intent.putExtra(
														"url",
														"https://www.paygate.example/interface/customer/setPayPassword");
												intent.setClass(
														ChoosePayTypeActivity.this,
														SinaWebViewActivity.class);
												startActivityForResult(intent,
														CHOOSEPAYTYPE_TO_SETPAYPWD);
											} else {
												// Flat key/value pairs for the payment form:
												// buyRecordId, notifyUrl and an empty returnUrl.
												toSinaPay(new String[] {
														"buyRecordId",
														buyRecordId,
														"notifyUrl",
														notify_url,
														"returnUrl", "" });
											}
											break;
										case "pay.ruixf":
											// This method returns buyRecordId at the top level of
											// the reply, not inside "data".
											buyRecordId = json
													.getString("buyRecordId");
											Map<String, String> params = new HashMap<String, String>();
											params.put("payRecordId",
													payRecordId);
											RXFUtil.toPay(
													ChoosePayTypeActivity.this,
													buyRecordId,
													findViewById(R.id.rl_main),
													params);
											break;
										case "pay.delivery":
											// Local payRecordId from the reply shadows the field
											// of the same name.
											String payRecordId = json
													.getString("payRecordId");
											PayResult2Activity.startActivity(context, payRecordId);
										default:
											break;
										}
									} else {
										Toast.makeText(
												ChoosePayTypeActivity.this,
												json.getString("msg"),
												Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									// Any missing key or malformed reply ends up here and shows
									// the busy message; no payment is started.
									e.printStackTrace();
									Toast.makeText(ChoosePayTypeActivity.this, "服务器繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
								}
							}
						}, params);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only records the checked row; nothing is sent until the confirm button is pressed.
		adapter.setCheckPosition(position);
	}

	/**
	 * The request code chosen here decides what onActivityResult does. FEE_REQUESTCODE hands
	 * buyRecordId straight back to the caller, while PRODUCT_REQUESTCODE starts order-state
	 * polling.
	 */
	private void toSinaPay(String[] params) {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("params", params);
		intent.putExtra("post", true);
		intent.putExtra("url", "https://www.paygate.example/outer/outerOrderPay");
		intent.putExtra("title", "确认支付");
		int requestcode;
		if ("FEE".equals(payType)) {
			// 物业缴费请求码
			requestcode = FEE_REQUESTCODE;
		} else {
			requestcode = PRODUCT_REQUESTCODE;
		}
		startActivityForResult(intent, requestcode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are acted on; a cancelled child screen leaves this page open and
		// unchanged.
		super.onActivityResult(requestCode, resultCode, data);
		Intent intent = new Intent();
		if (requestCode == FEE_REQUESTCODE && resultCode == RESULT_OK) {
			// 物业支付
			intent.putExtra("buyRecordId", buyRecordId);
			setResult(RESULT_OK, intent);
			finish();
		} else if (requestCode == PRODUCT_REQUESTCODE && resultCode == RESULT_OK) {
			// Reset before polling so each payment gets its own three-query allowance.
			queryCount = 0;
			queryOrderState(buyRecordId);
		} else if (requestCode == PAY_RESULT_REQUESTION
				&& resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		} else if (requestCode == CHOOSEPAYTYPE_TO_CERTIFICATION
				&& resultCode == RESULT_OK) {
			// After certification the non-empty argument makes getUserInfo go on to the
			// pay-password page; after setting the password it only refreshes the user.
			getUserInfo("set_pay_password");
		} else if (requestCode == CHOOSEPAYTYPE_TO_SETPAYPWD
				&& resultCode == RESULT_OK) {
			getUserInfo(null);
		}
	}

	/**
	 * 订单状态查询次数
	 */
	private int queryCount = 0;

	/**
	 * Trace: the first NO_PAY makes count 1 and waits 5 s, and the second makes count 2 and waits
	 * again. The third NO_PAY makes count 3 and shows the result as unpaid, so there are at most
	 * three queries. PAYED or FAILED show the result at once; any other state, a false result or a
	 * network error stops polling with no feedback.
	 */
	private void queryOrderState(final String buyRecordId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("buyRecordId", buyRecordId);
		OkHttpClientManager.postAsyn(this, "https://www.service.example/interface/cash/order-state",
				new OkHttpClientManager.ResultCallback<PayStateResponse>() {

					@Override
					public void onError(Request request, Exception e) {

					}

					@Override
					public void onResponse(PayStateResponse response) {
						if (response.isResult()) {
							if (response.getData().getPayState().equals("NO_PAY")) {
								queryCount += 1;
								if (queryCount == 3) {
									showPayResult(response, buyRecordId);
								} else {
									// Non-cancellable dialog covers the 5 s wait; the handler
									// dismisses it before querying again.
									dialog = CustomProgress.show(
											ChoosePayTypeActivity.this, "",
											false, null);
									// 5s一次异步查询
									new Thread() {

										public void run() {
											try {
												Thread.sleep(5000);
												// The worker thread only sleeps and then posts
												// message 100, so the next query is started on the
												// main thread by the handler.
												handler.sendEmptyMessage(100);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
									}.start();
								}
							} else if (response.getData().getPayState().equals("PAYED") || response.getData().getPayState().equals("FAILED")) {
								showPayResult(response, buyRecordId);
							}
						}

					}
				}, params);
	}

	/**
	 * Opened with PAY_RESULT_REQUESTION; when it returns OK, this activity also finishes with
	 * RESULT_OK.
	 */
	private void showPayResult(PayStateResponse response, String buyRecordId) {
		Intent intent = new Intent(this, PayResultActivity.class);
		intent.putExtra("payState", response.getData().getPayState());
		intent.putExtra("payRecordId", payRecordId);
		intent.putExtra("buyRecordId", buyRecordId);
		startActivityForResult(intent, PAY_RESULT_REQUESTION);
	}

	private Handler handler = new Handler() {

		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				if (dialog != null) {
					dialog.dismiss();
				}
				// Re-queries with the buyRecordId field, which holds the same id as the first
				// query.
				queryOrderState(buyRecordId);
				break;
			case AliPayUtil.SDK_PAY_FLAG:
				// The Alipay helper delivers its result string in msg.obj, and this activity
				// passes it back to AliPayUtil to handle.
				String payResult = (String) msg.obj;
				AliPayUtil.manageResultMessage(ChoosePayTypeActivity.this,
						payResult);
			default:
				break;
			}

		}
	};

	/**
	 * 刷新当前用户信息，castate不为空时继续跳转到设置支付密码页面
	 */
	private void getUserInfo(final String castate) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
		OkHttpClientManager.postAsyn(this, "https://www.service.example/interface/auth/current-cus",
				new OkHttpClientManager.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
					}

					@Override
					public void onResponse(String response) {
						Log.i("result---", response);
						try {
							JSONObject json = new JSONObject(response);
							if (json.getBoolean("result")) {
								Gson gson = new Gson();
								// The "cus" value is parsed as a User and becomes the app's
								// current user, marked logged in, so later cusState and
								// getIsOpenRxf checks see the updated account.
								User user = gson.fromJson(
										json.getString("cus"), User.class);
								user.setLogin(true);
								MainApplication.getInstance().setUser(user);
								// getUserInfo is called with "set_pay_password" after
								// certification and with null after password setup, so this second
								// page is only opened in the first case.
								if (!TextUtils.isEmpty(castate)) {
									Intent intent = new Intent(
											ChoosePayTypeActivity.this,
											SinaWebViewActivity.class);
									intent.putExtra("title", "设置支付密码");
									intent.putExtra("post", true);
									intent.putExtra(
											"params",
											new String[] {
													"cusId",
													MainApplication
															.getInstance()
															.getUser_2()
															.getCusId() });
									intent.putExtra("url",
											"https://www.paygate.example/interface/customer/setPayPassword");
									startActivityForResult(intent,
											CHOOSEPAYTYPE_TO_SETPAYPWD);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, params);
	}

	@Override
	protected void leftButtonclick(View view) {
		// The title bar's back button takes the same path as the system back key.
		back();
	}

	/**
	 * 系统返回键
	 */
	@Override
	public void onBackPressed() {
		back();
	}

	/**
	 * 支付类型为物业缴费时需释放该笔账单；其他类型时把未支付的结果返回给上一页面
	 */
	private void back() {
		// With no payType, the screen closes without setting a result.
		if (!TextUtils.isEmpty(payType)) {
			if (payType.equals("FEE")) {
				// The release request is asynchronous and the screen finishes right away, so its
				// outcome is never seen here.
				releaseFee();
				finish();
			} else {
				Intent intent = new Intent();
				intent.putExtra("payRecordId", payRecordId);
				// Non-FEE callers get the record id back with isPay false under RESULT_OK, so they
				// must check isPay rather than the result code.
				intent.putExtra("isPay", false);
				setResult(RESULT_OK, intent);
				finish();
			}
		} else {
			finish();
		}
	}

	/**
	 * 释放物业缴费的单子
	 */
	private void releaseFee() {
		// Fire-and-forget: both callbacks are empty, so a failed release is not reported or
		// retried.
		Map<String, String> params = new HashMap<String, String>();
		params.put("payRecordId", payRecordId);
		OkHttpClientManager.postAsyn(this, "https://www.service.example/interface/cash/release-fee",
				new OkHttpClientManager.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {

					}

					@Override
					public void onResponse(String response) {

					}
				}, params);
	}
}
