/*
 * Security settings screen with rows for changing the login password, setting or changing the pay
 * password, registering an account and binding bank cards. switchState decides which rows are
 * visible: first at once from the cached customer's cusState, then from a server flag that
 * switches to the "pay password already set" layout when true. Three rows start screens for a
 * result. When one of them returns RESULT_OK, getUserInfo fetches the current customer, stores it
 * in MainApplication and runs switchState again, so the rows match the new state.
 */
package com.solnerix.app;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.entity.User;
import com.midalor.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SafeCenteActivity extends MyBaseActivity implements
		View.OnClickListener {
	private RelativeLayout rl_update_login_pwd, rl_set_pay_pwd,
			rl_update_pay_pwd, rl_register_sina, rl_bind_or_unbind;
	/**
	 * Request codes for the three flows whose success must refresh the user data and the visible
	 * rows.
	 */
	private static final int REGISTER_TO_SINA = 999;
	private static final int SET_PAY_PWD = 1000;
	private static final int MODIFY_PAY_PWD = 1001;
	@Override
	protected int setContent() {
		return R.layout.activity_safe_center;
	}

	@Override
	protected String setTitleStr() {

		return "安全中心";
	}

	@Override
	protected void getContent(View view) {
		initView();
		switchState();
	}

	private void initView() {
		rl_update_login_pwd = (RelativeLayout) findViewById(R.id.rl_update_login_pwd);
		rl_set_pay_pwd = (RelativeLayout) findViewById(R.id.rl_set_pay_pwd);
		rl_update_pay_pwd = (RelativeLayout) findViewById(R.id.rl_update_pay_pwd);
		rl_register_sina = (RelativeLayout) findViewById(R.id.rl_register_sina);
		rl_bind_or_unbind = (RelativeLayout) findViewById(R.id.rl_bind_or_unbind);

		rl_update_login_pwd.setOnClickListener(this);
		rl_set_pay_pwd.setOnClickListener(this);
		rl_update_pay_pwd.setOnClickListener(this);
		rl_register_sina.setOnClickListener(this);
		rl_bind_or_unbind.setOnClickListener(this);
	}
	/**
	 * 切换设置项状态
	 */
	private void switchState() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
		// Asynchronous: this callback runs after the cusState switch below has already set the
		// rows, so a true set_state overrides it, while false changes nothing.
		OkHttpClientManager.postAsyn(this,
				"https://www.pay-portal.example/interface/customer/isSetPayPassword",
				new OkHttpClientManager.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {

					}

					@Override
					public void onResponse(String response) {
						Log.i("result----", response);
						try {
							JSONObject object = new JSONObject(response);
							// getBoolean throws JSONException when the key is missing or not a
							// boolean; that is caught, and the rows stay as cusState set them.
							boolean set_state = object.getBoolean("set_state");
							if (set_state) {
								rl_update_login_pwd.setVisibility(View.VISIBLE);// 修改登录密码
								rl_register_sina.setVisibility(View.GONE);// 注册新浪
								rl_set_pay_pwd.setVisibility(View.GONE);// 设置支付密码
								rl_update_pay_pwd.setVisibility(View.VISIBLE);// 修改支付密码
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, map);

		String state = MainApplication.getInstance().getUser_2().getCusState();

		// A null, empty or unknown state leaves the rows as the layout declares them.
		if (!TextUtils.isEmpty(state)) {
			switch (state) {
			case "NORMAL":
				rl_update_login_pwd.setVisibility(View.VISIBLE);// 修改登录密码
				rl_register_sina.setVisibility(View.GONE);// 注册新浪
				rl_set_pay_pwd.setVisibility(View.GONE);// 设置支付密码
				rl_update_pay_pwd.setVisibility(View.VISIBLE);// 修改支付密码
				break;
			// For this state only the login password change and registration are offered; both pay
			// password rows are hidden.
			case "NOT_REAL_NAME":
				rl_update_login_pwd.setVisibility(View.VISIBLE);// 修改登录密码
				rl_register_sina.setVisibility(View.VISIBLE);// 注册新浪
				rl_set_pay_pwd.setVisibility(View.GONE);// 设置支付密码
				rl_update_pay_pwd.setVisibility(View.GONE);// 修改支付密码

				break;
			case "NOT_SET_PAY_PASSWORD":
				rl_update_login_pwd.setVisibility(View.VISIBLE);// 修改登录密码
				rl_register_sina.setVisibility(View.GONE);// 注册新浪
				rl_set_pay_pwd.setVisibility(View.VISIBLE);// 设置支付密码
				rl_update_pay_pwd.setVisibility(View.GONE);// 修改支付密码
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void sendIntent(Intent intent) {

	}

	@Override
	public void onClick(View v) {
		// This empty Intent is used for the two pay password cases; the other cases replace it
		// with an explicit one.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.rl_update_login_pwd:// 修改登录密码
			intent = new Intent(this,UpdateLoginPwdActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_set_pay_pwd:// 设置支付密码
			// The web view screen gets a title, a POST flag, the parameters as a name-then-value
			// array and the target URL.
			intent.putExtra("title", "设置支付密码");
			intent.putExtra("post", true);
			intent.putExtra("params", new String[] { "cusId",
					MainApplication.getInstance().getUser_2().getCusId() });
			intent.putExtra("url",
					"https://www.pay-portal.example/interface/customer/setPayPassword");
			intent.setClass(this, SinaWebViewActivity.class);
			startActivityForResult(intent, SET_PAY_PWD);
			break;
		case R.id.rl_update_pay_pwd:// 修改支付密码
			intent.putExtra("title", "修改支付密码");
			intent.putExtra("post", true);
			intent.putExtra("params", new String[] { "cusId",
					MainApplication.getInstance().getUser_2().getCusId() });
			intent.putExtra("url",
					"https://www.pay-portal.example/interface/customer/motifyPayPassword");
			intent.setClass(this, SinaWebViewActivity.class);
			startActivityForResult(intent, MODIFY_PAY_PWD);
			break;
		case R.id.rl_register_sina:// 注册新浪
			intent = new Intent(this,RegisterToSinaActivity.class);
			startActivityForResult(intent, REGISTER_TO_SINA);
			break;
		case R.id.rl_bind_or_unbind:// 绑定、解绑银行卡
			Toast.makeText(this, "暂未开放此业务，敬请期待", Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return refreshes the data; a cancelled flow leaves the screen
		// unchanged.
		if (RESULT_OK == resultCode) {
			if (REGISTER_TO_SINA == requestCode||MODIFY_PAY_PWD == requestCode||SET_PAY_PWD == requestCode) {
				getUserInfo();
			}
		}
	}

	/**
	 * 获取user数据
	 */
	private void getUserInfo() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
		OkHttpClientManager.postAsyn(this,
				"https://www.home-service.example/interface/auth/current-cus",
				new OkHttpClientManager.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {

					}

					@Override
					public void onResponse(String response) {
						Log.i("result---", response);
						try {
							JSONObject object = new JSONObject(response);
							// When result is false, nothing is stored and the rows are not
							// recomputed.
							boolean result = object.getBoolean("result");
							if (result) {
								Gson gson = new Gson();
								User user = gson.fromJson(
										object.getString("cus"), User.class);
								// The parsed user is marked as logged in before it replaces the
								// stored one.
								user.setLogin(true);

								MainApplication.getInstance().setUser(user);
								// Recomputes the row visibility, including a new set_state query,
								// now that the stored user has changed.
								switchState();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, map);
	}
}
