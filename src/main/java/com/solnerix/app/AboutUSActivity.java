/*
 * Shows an about screen with the app version and four tappable rows: one opens an in-app web page,
 * one opens the feedback screen, one hands a store address to the system through an ACTION_VIEW
 * intent, and one logs out. The base activity takes the layout and title from setContent and
 * setTitleStr and passes the inflated view to getContent, where every row is wired to the single
 * onClick handler. Logging out takes two steps: showOutLoginDialog waits for confirmation, then
 * loginOut posts the request and, on success, clears the cached user, community data and stored
 * door lock list before finishing with RESULT_OK.
 */
package com.solnerix.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ext.RequestInfo;
import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.util.HttpUtil;
import com.midalor.view.NormalDialog;

import java.util.Map;

import util.CommonUtil;
import util.SharedPreferencesUtil;
import util.ToolUtils;

public class AboutUSActivity extends MyBaseActivity implements View.OnClickListener {

	/**
	 * All four rows share this activity as their listener, so onClick tells them apart by view id.
	 */
	private RelativeLayout FunctionIntrRL,FeedbackRL,scoreRL,exitLoginRL;
	private TextView tv_app_version;
	@Override
	protected int setContent() {
		return R.layout.activity_about_us;
	}

	@Override
	protected String setTitleStr() {
		return "关于我们";
	}

	@Override
	protected void getContent(View view) {
		//功能简介
		FunctionIntrRL=(RelativeLayout) view.findViewById(R.id.FunctionIntrRL);
		//意见反馈
		FeedbackRL=(RelativeLayout) view.findViewById(R.id.FeedbackRL);
		//去评分
		scoreRL=(RelativeLayout) view.findViewById(R.id.scoreRL);
		//退出登录
		exitLoginRL=(RelativeLayout) view.findViewById(R.id.exitLoginRL);
		
		FunctionIntrRL.setOnClickListener(this);
		FeedbackRL.setOnClickListener(this);
		scoreRL.setOnClickListener(this);
		exitLoginRL.setOnClickListener(this);
		
		// The version TextView is looked up on the activity, not on the passed view, so it must be
		// in the activity's current content.
		tv_app_version = (TextView) findViewById(R.id.tv_app_version);
		tv_app_version.setText(getAppVersionName());
	}

	// 显示app版本名
	private String getAppVersionName() {
		// The label is this fixed prefix joined straight to the version name with no separator.
		String appName = "智慧家园";
		String name = CommonUtil.getVersionName(this);
		return appName + name;
	}

	@Override
	protected void sendIntent(Intent intent) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//功能简介
		case R.id.FunctionIntrRL:
			// The web screen reads the page address from the "url" extra and its heading from the
			// "title" extra.
			Intent intent=new Intent(this, WebViewActivity.class);
			intent.putExtra("url", "https://www.community-app.example/interface/product-presentation");
			intent.putExtra("title", "功能介绍");
			startActivity(intent);
			break;
		//意见反馈
		case R.id.FeedbackRL:
			Intent intent2=new Intent(AboutUSActivity.this, AdaviceBackActivity.class);
			startActivity(intent2);
			break;
		//去评分
		case R.id.scoreRL:
			Uri uri = Uri.parse("http://android.myapp.com/myapp/detail.htm?apkName=com.solnerix.app");
			// ACTION_VIEW with an http address leaves the choice of handling app to the system.
			Intent intent3 = new Intent(Intent.ACTION_VIEW,uri);
			startActivity(intent3);
			break;
		//退出登录
		case R.id.exitLoginRL:
			showOutLoginDialog();
			break;
		default:
			break;
		}
	}
	/**
	 * 退出登录
	 */
	private void loginOut() {
		// The request sends the customer id, a fixed platform tag and this device's id, and a
		// logged-in user must exist because getUser_2() is dereferenced.
		RequestInfo info = new RequestInfo();
		info.url = "https://www.community-app.example/interface/auth/login-out";
		info.params.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
		info.params.put("mobileType", "ANDROID");
		info.params.put("mobileCode", ToolUtils.getDeviceid(AboutUSActivity.this));
	
			HttpUtil.post(this, MainApplication.httpTools, info, new HttpUtil.RequestSuccess() {
				@Override
				public void onSuccess(String response, Map<String, Object> result) {
					Log.i("result----", response);
					Toast.makeText(AboutUSActivity.this, result.get("msg") + "", Toast.LENGTH_SHORT).show();
					// The in-memory user and community state and the persisted door lock list are
					// all cleared, so nothing from the old session carries over.
					MainApplication.getInstance().setUser(null);
					MainApplication.getInstance().setCommunityList(null);
					MainApplication.getInstance().setCommunityInfo(null);
					SharedPreferencesUtil.removeDate(AboutUSActivity.this, "doorLockList");
					// RESULT_OK lets the calling screen react to the logout once this one
					// finishes.
					setResult(RESULT_OK);
					finish();
				}

				@Override
				public void onError() {
				}

				@Override
				public boolean onFailure(String result, Map<String, Object> map) {
					Toast.makeText(AboutUSActivity.this, map.get("msg") + "", Toast.LENGTH_SHORT).show();
					// After showing the server message, the call defers to the base handler and
					// returns its result.
					return super.onFailure(result, map);
				}

				@Override
				public void onFinish() {
				}
			});
	}
	
	/**
	 * 退出登陆提示
	 */
	private void showOutLoginDialog() {

		NormalDialog.Builder builder = new NormalDialog.Builder(this);
		builder.setMessage("是否退出登录？");
		// 设置Positive按钮资料
		builder.setSUREBtn(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The logout request is only started here, and its reply arrives after the
						// dialog has already been dismissed.
						loginOut();
						dialog.dismiss();
						
					}
				}) // 设置Negative按钮资料
				.setCHACELBtn(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Cancelling only closes the dialog, so the user stays logged in.
						dialog.dismiss();

					}
				}).create().show();
	}
}
