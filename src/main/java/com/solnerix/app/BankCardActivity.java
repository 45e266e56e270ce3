/*
 * Collects the details for binding a bank card, submits them, and then hands off to a
 * verification-code screen. The bank comes from ChooseActivity, and the province and then the city
 * come from SelectProviceCityActivty, each returned through onActivityResult into its text field.
 * The province's list index is kept so the city picker can open that province's cities.
 * LzxValidator watches the text fields and switches the next button on or off, and the button
 * posts the trimmed fields to the server. When the code screen later returns RESULT_OK, this
 * screen reports RESULT_OK to its own caller and closes.
 */
package com.solnerix.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;
import com.midalor.entity.BanksResponse;
import com.midalor.entity.BindBankCardNeedResponse;
import com.midalor.util.OkHttpClientManager;
import com.midalor.validation.LzxValidateField;
import com.midalor.validation.LzxValidateResult;
import com.midalor.validation.LzxValidator;
import com.midalor.view.CustomProgress;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定银行卡界面
 *
 */
public class BankCardActivity extends MyBaseActivity implements
		View.OnClickListener, LzxValidator.OnValidateResultChanged {
	// 绑定银行卡下一步
	private static final int BIND_BANKCARD_NEXT = 1000;
	private TextView tv_name;
	// 银行名称
	private EditText et_bank_name;
	// 开户行省
	private EditText et_card_province;
	// 开户行市
	private EditText et_card_city;
	// 银行卡号
	private EditText et_bank_number;
	// 手机号
	private EditText et_phone_number;
	// 开户行地址
	private EditText et_open_card_address;

	// 选择银行
	private RelativeLayout rl_bank;
	// 选择省
	private RelativeLayout rl_province;
	// 选择市
	private RelativeLayout rl_city;

	/**
	 * Set only by the bank chooser's result; the next button refuses to submit while this is null,
	 * even when the bank-name field passes validation.
	 */
	private BanksResponse.Bank bank;
	/**
	 * Index of the chosen province in the top-level province list, as returned by the province
	 * picker. It is 0 until a province is picked, and -1 if the result lacks the extra. For
	 * example, picking the third province stores 2, and the city picker then opens that province's
	 * sub list.
	 */
	private int position;
	private Button btn_next;
	private LzxValidator validator;
	private CustomProgress dialog;

	@Override
	protected int setContent() {
		return R.layout.activity_bank_card;
	}

	@Override
	protected String setTitleStr() {
		return "添加银行卡";
	}

	@Override
	protected void getContent(View view) {
		initView();
	}

	@Override
	protected void sendIntent(Intent intent) {

	}

	private void initView() {
		tv_name = (TextView) findViewById(R.id.tv_cusname);
		tv_name.setText("" + MainApplication.getInstance().getUser_2().getCusName());
		et_bank_name = (EditText) findViewById(R.id.et_bank_name);

		et_card_province = (EditText) findViewById(R.id.et_card_province);
		et_card_city = (EditText) findViewById(R.id.et_card_city);
		et_bank_number = (EditText) findViewById(R.id.et_bank_card);
		et_phone_number = (EditText) findViewById(R.id.et_phone_number);
		et_open_card_address = (EditText) findViewById(R.id.et_open_card_address);

		rl_bank = (RelativeLayout) findViewById(R.id.rl_bank);
		rl_bank.setOnClickListener(this);
		rl_province = (RelativeLayout) findViewById(R.id.rl_province);
		rl_province.setOnClickListener(this);
		rl_city = (RelativeLayout) findViewById(R.id.rl_city);
		rl_city.setOnClickListener(this);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		
		initValidation();
	}
	
	private void initValidation() {
		validator = new LzxValidator();
		validator.setOnValidateResultChanged(this);
		validator.addEditText(et_bank_name).required("银行名字不能为空");
		validator.addEditText(et_bank_number).required("银行卡号不能为空");
		LzxValidateField field_1  = validator.addEditText(et_phone_number);
		field_1.required("手机号码不能为空");
		// The first pattern needs exactly 11 digits starting with 1, such as 13800000000; the
		// second also matches any shorter prefix of that shape, such as 138.
		field_1.regex("^1[0-9]{10}$","^1[0-9]{0,10}$",false, "手机号码格式错误");
		validator.addEditText(et_card_province).required("开户行省不能为空");
		validator.addEditText(et_card_city).required("开户行市不能为空");
		validator.addEditText(et_open_card_address).required("开户支行不能为空");
		// Runs once after every field is registered, so this first check covers all of them.
		validator.check();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_bank:
			Intent intent = new Intent(BankCardActivity.this,
					ChooseActivity.class);
			intent.putExtra("title", "请选择银行");
			startActivityForResult(intent, 0);
			break;
		case R.id.rl_province:
			// The old city belongs to the previous province, so it is cleared before a new
			// province is picked.
			et_card_city.setText("");
			Intent i = new Intent(BankCardActivity.this,
					SelectProviceCityActivty.class);
			i.putExtra("flag", true);
			i.putExtra("title", "请选择省份");
			startActivityForResult(i, 1);
			break;
		case R.id.rl_city:
			// The city picker needs a province index, so it stays blocked until the province field
			// has text.
			if (!TextUtils.isEmpty(et_card_province.getText().toString())) {
				Intent intent_2 = new Intent(BankCardActivity.this,
						SelectProviceCityActivty.class);
				intent_2.putExtra("position", position);
				intent_2.putExtra("flag", true);
				intent_2.putExtra("title", "请选择城市");
				startActivityForResult(intent_2, 2);
			} else {
				Toast.makeText(BankCardActivity.this, "请先选择省份",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_next:
			LzxValidateResult result = validator.check(this);
			// Only a VALID result submits, and a Bank object is also required because its code is
			// sent to the server.
			if(result== LzxValidateResult.VALID){
				if (bank == null) {
					Toast.makeText(BankCardActivity.this, "请选择银行",
							Toast.LENGTH_SHORT).show();
				} else {
					addBankCardNext();
				}
			} 
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0 && resultCode == RESULT_OK) {
			bank = (BanksResponse.Bank) data.getSerializableExtra("object");
			et_bank_name.setText(bank.getBankName());
		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			position = data.getIntExtra("position", -1);
			et_card_province.setText(data.getStringExtra("name"));

		} else if (requestCode == 2 && resultCode == RESULT_OK) {
			et_card_city.setText(data.getStringExtra("name"));
		} else if (requestCode == BIND_BANKCARD_NEXT && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void validateResultChanged(LzxValidateResult result) {
		// Compares by enum declaration order: any result declared after RUNTIME disables the
		// button, while RUNTIME or anything declared before it enables the button.
		if(result.ordinal()>LzxValidateResult.RUNTIME.ordinal()){
			btn_next.setEnabled(false);
		}else{
			btn_next.setEnabled(true);
		}
		
	}
	
	private void addBankCardNext() {
		// The progress dialog is dismissed in both callbacks, on a connection error and on any
		// response.
		dialog = CustomProgress.show(BankCardActivity.this, "", true,
				null);
		// Fields are read into final locals so the callback forwards exactly the values that were
		// submitted, even if the form changes while the request is pending.
		final String bankMobile = et_phone_number.getText().toString().trim();
		final String bankCode = bank.getBankCode();
		final String bankCardNo = et_bank_number.getText().toString().trim();
		final String province = et_card_province.getText().toString().trim();
		final String city = et_card_city.getText().toString().trim();
		final String bankBranch = et_open_card_address.getText().toString()
				.trim();
		Map<String, String> map = new HashMap<String, String>();
		map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
		map.put("bankMobile", bankMobile);
		map.put("bankCode", bankCode);
		map.put("bankCardNo", bankCardNo);
		map.put("province", province);
		map.put("city", city);
		map.put("bankBranch", bankBranch);
		OkHttpClientManager.postAsyn(BankCardActivity.this,
				"https://app.example:1443/interface/auth/ bind-bank-card",
				new OkHttpClientManager.ResultCallback<BindBankCardNeedResponse>() {

					@Override
					public void onError(Request request, Exception e) {
						Toast.makeText(BankCardActivity.this, "连接服务器失败",
								Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}

					@Override
					public void onResponse(BindBankCardNeedResponse info) {
						dialog.dismiss();
						// On success the server's data and every submitted field go to the code
						// screen. The request code lets onActivityResult close this screen once
						// that screen returns RESULT_OK.
						if (info.isResult()) {
							Intent intent_2 = new Intent(BankCardActivity.this,
									BindInputCodeActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("message", info.getData());
							intent_2.putExtras(bundle);
							intent_2.putExtra("bankMobile", bankMobile);
							intent_2.putExtra("bankCode", bankCode);
							intent_2.putExtra("bankCardNo", bankCardNo);
							intent_2.putExtra("province", province);
							intent_2.putExtra("city", city);
							intent_2.putExtra("bankBranch", bankBranch);
							startActivityForResult(intent_2,
									BIND_BANKCARD_NEXT);
						} else {
							// A refused request shows the server's message and leaves the form
							// open for correction.
							Toast.makeText(BankCardActivity.this, info.getMsg(),
									Toast.LENGTH_SHORT).show();
						}

					}

				}, map);

	}

}
