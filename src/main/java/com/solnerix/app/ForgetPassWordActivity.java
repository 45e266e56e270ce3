/*
 * Resets or changes a customer's password depending on the type extra: "change" hides the SMS code
 * row and skips its validation, while "forget" sends the code. Requesting a code checks the phone
 * format and starts a one-second timer counting down from 60. Each value goes to MyHandler, which
 * relabels and locks the code button until the count reaches 0, and then the code request is
 * posted. The validator watches the code and password fields and enables submit only while its
 * result is not past RUNTIME. Submit rechecks the phone and the password match, posts the change
 * and finishes on success.
 */
package com.solnerix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.ext.RequestInfo;
import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.util.HttpUtil;
import com.midalor.validation.LzxValidateField;
import com.midalor.validation.LzxValidateResult;
import com.midalor.validation.LzxValidator;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import util.ToolUtils;

public class ForgetPassWordActivity extends MyBaseActivity implements
		View.OnClickListener, LzxValidator.OnValidateResultChanged {

	private EditText enterPhomeNumET;
	private EditText enterCodeET;
	private EditText enterNewPassWordET;
	private EditText enterRePassWordET;

	private Button complteBTN;
	private Button takeCodeBTN;

	/**
	 * Created anew for each code request; onDestroy and the request's error callback cancel the
	 * latest one.
	 */
	private Timer timer;

	private LzxValidator validator;

	private Handler handler;
	private LinearLayout smsLayout;

	private String type;
	private String phone;
	/**
	 * Checked by MyHandler on each tick; while true, a positive count restores the button instead
	 * of showing seconds.
	 */
	private boolean timecancel = false;
	/**
	 * Built with the creating thread's looper, so ticks posted from the Timer's background thread
	 * are handled there; all work goes through the strong activity reference.
	 */
	static class MyHandler extends Handler {
		WeakReference mActivity;
		ForgetPassWordActivity activity;

		public MyHandler(Activity activity) {
			mActivity = new WeakReference(activity);
			this.activity = (ForgetPassWordActivity) activity;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what carries the remaining seconds: 60 down to 1 shows the countdown, and 0 or
			// less stops the timer and restores the button, so the button reads 60 at once and
			// recovers about 60 seconds later.
			if (msg.what > 0) {
				if (activity.timecancel) {
					activity.takeCodeBTN.setText("获取验证码");
					activity.takeCodeBTN.setClickable(true);
					activity.takeCodeBTN.setBackgroundResource(R.drawable.bg_btn);
				} else {
					activity.takeCodeBTN.setText(msg.what + "秒后重发");
					activity.takeCodeBTN.setClickable(false);
					activity.takeCodeBTN.setBackgroundResource(R.drawable.bg_cancel_btn);
				}
			} else {

				activity.timer.cancel();
				activity.takeCodeBTN.setText("获取验证码");
				activity.takeCodeBTN.setClickable(true);
				activity.takeCodeBTN.setBackgroundResource(R.drawable.bg_btn);

			}
		};
	}

	@Override
	protected int setContent() {
		return R.layout.activity_forget_password;
	}

	@Override
	protected String setTitleStr() {
		return "找回密码";
	}

	@Override
	protected void getContent(View view) {
		// The type extra must be present, since equals is called on it here, in initValidation and
		// in submit.
		type = getIntent().getStringExtra("type");
		enterPhomeNumET = (EditText) findViewById(R.id.enter_phoneNumET);
		enterCodeET = (EditText) findViewById(R.id.smsCodeET);
		enterNewPassWordET = (EditText) findViewById(R.id.enter_newPassWordET);
		enterRePassWordET = (EditText) findViewById(R.id.enter_rePassWordET);

		complteBTN = (Button) findViewById(R.id.login_complteBTN);
		takeCodeBTN = (Button) findViewById(R.id.forget_takeCodeBTN);
		smsLayout = (LinearLayout) view.findViewById(R.id.sms_code_layout);
		takeCodeBTN.setOnClickListener(this);
		complteBTN.setOnClickListener(this);

		// The handler must exist before any code request, because the timer task posts straight to
		// it.
		handler = new MyHandler(this);
		if (type.equals("change")) {
			smsLayout.setVisibility(View.GONE);
			setTitle("修改密码");
		}
		initValidation();

	}

	@Override
	protected void sendIntent(Intent intent) {

	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		if (handler != null) {
			// Removing queued messages keeps ticks already posted from touching the buttons after
			// destruction.
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_takeCodeBTN:
			phone = enterPhomeNumET.getText().toString().trim();
			if (ToolUtils.isMobileNO(phone)) {
				getSmsCode();
			} else {
				Toast.makeText(ForgetPassWordActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.login_complteBTN:
			submit();
			break;

		default:
			break;
		}
	}

	@Override
	public void validateResultChanged(LzxValidateResult result) {
		// Results ordered after RUNTIME in the enum disable submit; RUNTIME and earlier values
		// enable it.
		if (result.ordinal() > LzxValidateResult.RUNTIME.ordinal()) {
			complteBTN.setEnabled(false);
		} else {
			complteBTN.setEnabled(true);
		}
	}

	private void getSmsCode() {
		RequestInfo info = new RequestInfo();
		info.url = "https://www.accounts.example/interface/customer/code";
		info.params.put("phone", phone);
		info.params.put("isVailExist", "false");

		// Started before the request is sent, so the button locks at once while the request is
		// still in flight.
		timer = new Timer();
		TimerTask task = new TimerTask() {
			
			// Decremented after each post, so the values sent are 60, 59, …, 0; any value at or
			// below 0 takes the handler's cancel branch.
			int i = 60;

			@Override
			public void run() {
				Message msg = new Message();
				msg.what = i--;
				handler.sendMessage(msg);
			}
		};

		timer.schedule(task, 0, 1000);
		HttpUtil.post(ForgetPassWordActivity.this, MainApplication.httpTools,
				info, new HttpUtil.RequestSuccess() {

					@Override
					public void onSuccess(String result, Map<String, Object> data) {
						try {
							JSONObject obj = new JSONObject(result);
							// A failed send only shows the server message; the countdown keeps
							// running until it reaches 0.
							if (!obj.getBoolean("success")) {
								Toast.makeText(ForgetPassWordActivity.this,
										obj.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onError() {
						// Stops the countdown early and restores the button so the user can ask
						// for a new code right away.
						timer.cancel();
						takeCodeBTN.setText("获取验证码");
						takeCodeBTN.setClickable(true);
						takeCodeBTN.setBackgroundResource(R.drawable.bg_btn);
					}
				});
	}

	private void initValidation() {

		validator = new LzxValidator();
		validator.setOnValidateResultChanged(this);

		// Change mode hides the code row and sends no code, so only the other modes check it.
		if (!type.equals("change")) {
			LzxValidateField codeField = validator.addEditText(enterCodeET);
			codeField.required("验证码不能为空");
			codeField.minLength(6, "验证码至少需要6位字符");
		}

		LzxValidateField newPwdField = validator.addEditText(enterNewPassWordET);
		newPwdField.required("新密码不能为空");
		newPwdField.minLength(6, "密码至少需要6位字符");
		newPwdField.maxLength(255, "密码最长不超过255个字符");

		LzxValidateField confirmNewPwdField = validator
				.addEditText(enterRePassWordET);
		confirmNewPwdField.required("确认密码不能为空");
		confirmNewPwdField.maxLength(255, "确认密码最长不超过255个字符");
		// Ties the confirmation to the new-password field, so a mismatch is flagged by the
		// validator before submit.
		confirmNewPwdField.sameWith(newPwdField, "两次输入密码不一致");

		// An initial check sets the submit button's enabled state before the user types anything.
		validator.check();
	}

	private void submit() {
		String validcode = enterCodeET.getText().toString().trim();
		phone = enterPhomeNumET.getText().toString().trim();
		String newPwd = enterNewPassWordET.getText().toString().trim();
		String rePwd = enterRePassWordET.getText().toString().trim();
		if (!ToolUtils.isMobileNO(phone)) {
			Toast.makeText(ForgetPassWordActivity.this, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
		} else {
			// Compared after trimming, so passwords differing only in outer spaces count as equal
			// and the trimmed value is sent.
			if (newPwd.equals(rePwd)) {
				RequestInfo info = new RequestInfo();
				info.url = "https://www.accounts.example/interface/customer/changepwd";
				info.params.put("cusPhone", phone);
				info.params.put("cusPassword", rePwd);
				// Only "forget" sends validCode; "change" and any other type send phone and
				// password alone.
				if (type.equals("forget")) {
					info.params.put("validCode", validcode);
				}
				HttpUtil.post(ForgetPassWordActivity.this,
						MainApplication.httpTools, info, new HttpUtil.RequestSuccess() {

							@Override
							public void onSuccess(String result, Map<String, Object> data) {
								try {
									JSONObject obj = new JSONObject(result);
									// The server message is shown whether or not the change
									// succeeded; success also closes the screen.
									if (obj.getBoolean("success")) {
										ForgetPassWordActivity.this.finish();
									}
									Toast.makeText(ForgetPassWordActivity.this,
											obj.getString("msg"), Toast.LENGTH_SHORT).show();
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}

							@Override
							public void onFinish() {
							}

							@Override
							public void onError() {
								Toast.makeText(ForgetPassWordActivity.this,
										"修改失败", Toast.LENGTH_SHORT).show();
							}
						});
			} else {
				Toast.makeText(ForgetPassWordActivity.this, "请确认密码一致后提交！", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
}
