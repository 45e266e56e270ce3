/*
 * Confirmation screen shown without the base title bar. Tapping the phone number opens the dialer
 * with that number, and the finish button closes the screen with RESULT_OK for the caller.
 */
package com.solnerix.app;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.midalor.app.MyBaseActivity;

public class RepaymentResultActivity extends MyBaseActivity implements View.OnClickListener{
	
	private TextView tv_phone_number;

	@Override
	protected int setContent() {
		return R.layout.activity_repayment_result;
	}
	@Override
	protected String setTitleStr() {
		// No title is needed because getContent hides the base title bar.
		return null;
	}
	@Override
	protected void getContent(View view) {
		hideBaseTitleRelative();
		initView();
	}
	private void initView(){
		tv_phone_number = (TextView) findViewById(R.id.tv_phone_number);
		tv_phone_number.setOnClickListener(this);
		
		findViewById(R.id.tv_finish).setOnClickListener(this);
	}

	@Override
	protected void sendIntent(Intent intent) {
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_phone_number:
			// Dashes are removed before building the tel: URI, e.g. "400-123-4567" becomes
			// "4001234567".
			String phone_number = tv_phone_number.getText().toString().replaceAll("-", "");
			Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+phone_number));
			startActivity(intent);
			break;
			
		case R.id.tv_finish:
			// RESULT_OK tells the starting screen that this flow ended normally.
			setResult(RESULT_OK);
			finish();
			break;

		default:
			break;
		}
	}
	
}
