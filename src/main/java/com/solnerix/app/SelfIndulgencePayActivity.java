/*
 * Shows the user's self-pay account summary and routes to the repayment and account-opening
 * screens. getContent binds the views, then calls queryAcc if the user's getIsOpenRxf value is
 * "YES"; otherwise it opens OpenRXFDialogActivity for a result. onActivityResult reloads the
 * account after a successful child screen, and on cancel either closes this page or rechecks the
 * open status. A bottom popup and toRegisterPay share the isFinish flag, which decides whether
 * dismissing the popup also closes the page.
 */
package com.solnerix.app;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.entity.ACCResponse;
import com.midalor.util.NumAnim;
import com.midalor.util.OkHttpClientManager;
import com.midalor.view.OpenSelfPayPopwindow;
import com.squareup.okhttp.Request;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class SelfIndulgencePayActivity extends MyBaseActivity implements View.OnClickListener {
	@Override
	protected int setContent() {
		return R.layout.activity_self_indulgence_pay;
	}

	/**
	 * One code tags the account-opening and registration flows and the other tags every repayment
	 * screen, so onActivityResult can treat all three bill rows alike.
	 */
	private static final int TO_REGISTE_REQUESTCODE = 1001, TO_REPAYMNET_REQUESTCODE = 1000;

	@Override
	protected String setTitleStr() {
		return null;
	}

	@Override
	protected void getContent(View view) {
		hideBaseTitleRelative();
		initView();
		// Only an exact "YES" loads the account; any other value sends the user to the
		// open-account dialog first. equals is called on the stored value, so it must not be null.
		if (MainApplication.getInstance().getUser_2().getIsOpenRxf().equals("YES")) {
			queryAcc();
		} else {
			Intent intent = new Intent(this, OpenRXFDialogActivity.class);
			startActivityForResult(intent, TO_REGISTE_REQUESTCODE);
		}
	}

	/**
	 * Taken from the application in initView. The queryAcc callback formats with it, so initView
	 * must run before queryAcc, as getContent does.
	 */
	private DecimalFormat decimalFormat;

	private TextView tv_total_money, tv_lastest_overdue;

	private TextView tv_useable;

	private RelativeLayout rl_lastest;

	private TextView tv_lastest_money;

	private TextView tv_month_money;

	private TextView tv_all_money;

	private void initView() {
		decimalFormat = MainApplication.getInstance().getDf();
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_more).setOnClickListener(this);
		tv_useable = (TextView) findViewById(R.id.tv_useable);
		findViewById(R.id.btn_increase_quota).setOnClickListener(this);
		findViewById(R.id.rl_lastest).setOnClickListener(this);
		findViewById(R.id.rl_this_month).setOnClickListener(this);
		findViewById(R.id.rl_all_bill).setOnClickListener(this);
		tv_total_money = (TextView) findViewById(R.id.tv_total_money);
		tv_lastest_overdue = (TextView) findViewById(R.id.tv_lastest_overdue);
		tv_lastest_money = (TextView) findViewById(R.id.tv_lastest_money);
		tv_month_money = (TextView) findViewById(R.id.tv_month_money);
		tv_all_money = (TextView) findViewById(R.id.tv_all_money);

	}

	@Override
	protected void sendIntent(Intent intent) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_more:
				Intent intent = new Intent(this, MoreActivity.class);
				startActivity(intent);
				break;
			// The three bill rows differ only in the "type" extra (SEVEN_DAY, MONTH or ALL). They
			// share one request code, so a successful repayment from any of them refreshes the
			// totals.
			case R.id.rl_lastest:
				Intent intent2 = new Intent(this, RepaymentActivity.class);
				intent2.putExtra("type", "SEVEN_DAY");
				startActivityForResult(intent2, TO_REPAYMNET_REQUESTCODE);
				break;
			case R.id.rl_this_month:
				Intent intent3 = new Intent(this, RepaymentActivity.class);
				intent3.putExtra("type", "MONTH");
				startActivityForResult(intent3, TO_REPAYMNET_REQUESTCODE);
				break;
			case R.id.rl_all_bill:
				Intent intent4 = new Intent(this, RepaymentActivity.class);
				intent4.putExtra("type", "ALL");
				startActivityForResult(intent4, TO_REPAYMNET_REQUESTCODE);
				break;

			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful result from the repayment screens or from opening the account reloads it.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case TO_REGISTE_REQUESTCODE:
				case TO_REPAYMNET_REQUESTCODE:
					queryAcc();
					break;

				default:
					break;
			}
		} else if (resultCode == RESULT_CANCELED) {
			// When the child screen simply backs out, data can be null; a null or empty "isFinish"
			// closes this page. For example, "YES" finishes. "NO" rechecks the open status, then
			// reloads the account if it is now "YES" or reopens the dialog if not.
			String isFinish = data != null ? data.getStringExtra("isFinish") : null;
			if (!TextUtils.isEmpty(isFinish)) {
				if (isFinish.equals("YES")) {
					finish();
				} else {
					if (MainApplication.getInstance().getUser_2().getIsOpenRxf().equals("YES")) {
						queryAcc();
					} else {
						Intent intent = new Intent(this, OpenRXFDialogActivity.class);
						startActivityForResult(intent, TO_REGISTE_REQUESTCODE);
					}
				}

			} else {
				finish();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private static final String TAG = "SelfPayActivity";

	/**
	 * Posts only cusId and fills the views from the callback. An error, or a response whose
	 * isSuccess is false, leaves every view as it was.
	 */
	private void queryAcc() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
		OkHttpClientManager.postAsyn(SelfIndulgencePayActivity.this, "https://www.pay-portal.example/interface/rxf/queryAcc",
				new OkHttpClientManager.ResultCallback<ACCResponse>() {
					@Override
					public void onError(Request request, Exception e) {
					}

					@Override
					public void onResponse(ACCResponse response) {
						Log.i(TAG, response.toString());
						if (response.isSuccess()) {
							// The total is formatted and the usable balance is cast to float and
							// passed to NumAnim with 500. The overdue label is shown only when
							// isPunished is true and is removed from layout otherwise.
							tv_total_money.setText(decimalFormat.format(response.getAcc().getAccTotal()));
							NumAnim.startAnim(tv_useable,
									(float) response.getAcc().getAccBalance(), 500);
							tv_lastest_overdue.setVisibility(response.getAcc().isPunished() ? View.VISIBLE
									: View.GONE);
							// Each bill amount is shown only when it is above zero. For example, a
							// getSeven of 0 sets empty text instead of a formatted zero, while 35
							// is shown through decimalFormat; getMonth and getAll follow the same
							// rule.
							tv_lastest_money
									.setText(response.getAcc().getSeven() > 0 ? decimalFormat.format(response
											.getAcc().getSeven()) : "");
							tv_month_money
									.setText(response.getAcc().getMonth() > 0 ? decimalFormat.format(response
											.getAcc().getMonth()) : "");
							tv_all_money
									.setText(response.getAcc().getAll() > 0 ? decimalFormat.format(response
											.getAcc().getAll()) : "");
						}

					}
				}, params);

	}

	/**
	 * Created on the first show and reused afterwards.
	 */
	private OpenSelfPayPopwindow openSelfPayPopwindow;

	private void showOpenSelfPayPopupWindow() {
		if (openSelfPayPopwindow == null) {
			openSelfPayPopwindow = new OpenSelfPayPopwindow(this);
		}
		openSelfPayPopwindow.showAtLocation((View) findViewById(R.id.ll_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		// A PopupWindow holds a single dismiss listener, so each show replaces the earlier
		// listener instead of adding another.
		openSelfPayPopwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// isFinish starts true, so a plain dismiss closes the page. The flag is cleared
				// first so that later dismisses do not close it again. The task sleeps 200 ms off
				// the UI thread and then calls finish from onPostExecute on the UI thread; an
				// interrupt only ends the wait early.
				if (isFinish) {
					isFinish = false;
					// close the page shortly after the popup is dismissed
					new AsyncTask<Object, Object, Object>() {

						@Override
						protected Object doInBackground(Object... params) {
							try {
								Thread.sleep(200);
							} catch (InterruptedException e) {
							}
							return null;
						}

						protected void onPostExecute(Object result) {
							finish();
						}
					}.execute();
				}
			}
		});
	}

	private boolean isFinish = true;

	/**
	 * Clears isFinish before dismissing so the dismiss listener keeps this page open while
	 * registration runs. It expects showOpenSelfPayPopwindow to have been created already. The
	 * result returns under the same code as account opening and reloads the account on success.
	 */
	public void toRegisterPay() {
		isFinish = false;
		Intent intent = new Intent(this, RegisterPayOfVerificationCodeActivity.class);
		intent.putExtra("title", "开通睿信付");
		if (openSelfPayPopwindow.isShowing()) {
			openSelfPayPopwindow.dismiss();
			isFinish = false;
		}

		startActivityForResult(intent, TO_REGISTE_REQUESTCODE);
	}
}
