/*
 * Shows the customer's bound bank card, or an add button when none is bound, and starts unbinding.
 * getBankCard asks the server for the card list and shows only the first card, with its number
 * masked. The add button opens BankCardActivity. Tapping the card opens a confirmation dialog that
 * requests an unbind code and then opens UnBindInputCodeActivity with the card id and the returned
 * ticket. Any return to this screen reloads the list, so the view reflects whatever the child
 * screens changed.
 */
package com.solnerix.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.entity.MyBankInfoResponse;
import com.midalor.util.OkHttpClientManager;
import com.midalor.view.NormalDialog;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 我的银行卡界面
 */
public class BindCardListActivity extends MyBaseActivity implements
		View.OnClickListener {
	// 绑定银行卡
	private static final int BIND_BANKCARD_CODE = 1000;
	// 解绑银行卡
	private static final int UNBIND_BANKCARD_CODE = 1001;

	// 显示绑定的银行卡
	private RelativeLayout rl_bank;
	// 添加银行卡
	private RelativeLayout rl_add_bank_card;
	// 银行名称
	private TextView tv_bank_name;
	// 银行卡号
	private TextView tv_bank_card_no;
	// 银行卡图标
	private ImageView iv_bank_icon;
	/**
	 * Holds the first card from the latest list. It is set only when the list is non-empty, which
	 * is also the only case where the card row is shown, so the unbind path can read it.
	 */
	private MyBankInfoResponse.MyBankCard mBankCard;
	@Override
	protected int setContent() {
		return R.layout.activity_bank_card_list;
	}

	@Override
	protected String setTitleStr() {
		return "我的银行卡";
	}

	@Override
	protected void getContent(View view) {
		// The request starts before initView, so its callback relies on the views being assigned
		// by the time it runs.
		getBankCard();
		initView();
	}

	private void initView() {
		tv_bank_name = (TextView) findViewById(R.id.tv_bank_name);
		tv_bank_card_no = (TextView) findViewById(R.id.tv_bank_card_no);
		iv_bank_icon = (ImageView) findViewById(R.id.iv_bank_icon);
		rl_bank = (RelativeLayout) findViewById(R.id.rl_bank);
		rl_bank.setOnClickListener(this);
		rl_add_bank_card = (RelativeLayout) findViewById(R.id.rl_add_bank_card);
		rl_add_bank_card.setOnClickListener(this);
		
	}

	@Override
	protected void sendIntent(Intent intent) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_bank:
			showUnBindBankCardDialog();
			break;
		case R.id.rl_add_bank_card:
			Intent intent = new Intent(BindCardListActivity.this,
					BankCardActivity.class);
			startActivityForResult(intent, BIND_BANKCARD_CODE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads for every request and result code, including a cancel, so both a new binding and
		// an unbinding show up.
		getBankCard();
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * 获取绑定的银行卡
	 */
	private void getBankCard() {
		Map<String, String> map = new HashMap<String, String>();
		MainApplication.getInstance().getUser_2();
		map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
		OkHttpClientManager.postAsyn(BindCardListActivity.this,
				"https://app.example:1443/interface/auth/cus-bank-list",
				new OkHttpClientManager.ResultCallback<MyBankInfoResponse>() {

					@Override
					public void onError(Request request, Exception e) {

					}

					@Override
					public void onResponse(MyBankInfoResponse response) {
						// A false result leaves the screen unchanged.
						if (response.isResult()) {
							if (response.getData().size() > 0) {
								mBankCard = response.getData().get(0);
								rl_bank.setVisibility(View.VISIBLE);
								rl_add_bank_card.setVisibility(View.GONE);
								tv_bank_name.setText(response.getData().get(0)
										.getBankName());
								// 获取银行卡号
								String cardNO = response.getData().get(0)
										.getBankCardNo();
								// Keeps the last four characters, so 6222020200112233 shows as
								// **** **** **** 2233; the card number needs at least four
								// characters.
								String no_4 = cardNO.substring(
										cardNO.length() - 4, cardNO.length());
								tv_bank_card_no.setText("**** **** **** " + no_4);
							} else {
								rl_bank.setVisibility(View.GONE);
								rl_add_bank_card.setVisibility(View.VISIBLE);
							}
						}
					}

				}, map);
	}

	/**
	 * 展示解绑银行卡的对话框
	 */
	private void showUnBindBankCardDialog() {
		NormalDialog.Builder builder = new NormalDialog.Builder(
				BindCardListActivity.this);
		builder.setMessage("确定解绑银行卡？");
		builder.setSUREBtn(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog is handed on and dismissed only after the server replies.
				getUnBindBankCardCode(dialog);
			}
		});
		builder.setCHACELBtn(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/*
	 * 获取解绑银行卡验证码信息
	 */
	private void getUnBindBankCardCode(final DialogInterface dialog) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
		// Uses the card stored by the last getBankCard response.
		map.put("bankCardId", mBankCard.getBankCardId() + "");
		OkHttpClientManager.postAsyn(BindCardListActivity.this,
				"https://app.example:1443/interface/auth/ unbind-send",
				new OkHttpClientManager.ResultCallback<String>() {
					// On a network failure nothing is shown and the confirmation dialog stays
					// open.
					@Override
					public void onError(Request request, Exception e) {

					}

					@Override
					public void onResponse(String response) {
						// The reply is parsed by hand: a boolean result and, on success, a data
						// string that is passed on as the ticket. A parse error only prints a
						// stack trace and leaves the dialog open.
						try {
							JSONObject object = new JSONObject(response);
							if (object.getBoolean("result")) {
								Intent intent = new Intent(
										BindCardListActivity.this,
										UnBindInputCodeActivity.class);
								intent.putExtra("bankCardId",
										mBankCard.getBankCardId() + "");
								intent.putExtra("ticket",
										object.getString("data"));
								startActivityForResult(intent,
										UNBIND_BANKCARD_CODE);
								dialog.dismiss();
							} else {
								Toast.makeText(BindCardListActivity.this,
										"发送验证码失败", Toast.LENGTH_SHORT).show();
								dialog.dismiss();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, map);

	}

}
