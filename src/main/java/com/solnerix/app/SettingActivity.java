/*
 * Settings screen with two actions. Change password opens ForgetPassWordActivity with type
 * "change". Log out clears the saved preferences, writes FIRST_BOOT back as false, drops the
 * in-memory account and community data, and starts MainActivity with the loginOut flag.
 */
package com.solnerix.app;

import Config.BasePathConstants;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.midalor.app.MainApplication;
import com.midalor.app.MyBaseActivity;

import util.SharedPreferencesUtil;

public class SettingActivity extends MyBaseActivity implements OnClickListener {
	private RelativeLayout changePasswordRL;
	private RelativeLayout exitAccountRL;
	private CheckBox openDoorTV;

	@Override
	protected void sendIntent(Intent intent) {
	}

	@Override
	protected int setContent() {
		return R.layout.activity_setting;
	}

	@Override
	protected String setTitleStr() {
		return "设置";
	}

	@Override
	protected void getContent(View parent) {
		changePasswordRL = (RelativeLayout) findViewById(R.id.change_PasswordRL);
		changePasswordRL.setOnClickListener(this);
		exitAccountRL = (RelativeLayout) findViewById(R.id.exit_accountRL);
		exitAccountRL.setOnClickListener(this);
		openDoorTV = (CheckBox) findViewById(R.id.openTV);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_PasswordRL:
			Intent changePassWordIntent = new Intent(SettingActivity.this, ForgetPassWordActivity.class);
			changePassWordIntent.putExtra("type", "change");
			startActivity(changePassWordIntent);
			break;
		case R.id.exit_accountRL:
			SharedPreferencesUtil.clear(this);
			// Written after clear; in the other order, clear would erase the flag again.
			SharedPreferencesUtil.saveData(this, BasePathConstants.FIRST_BOOT, false);
			// Drops the in-memory account and communities, so later getInstance() readers no longer
			// see them; the home tab needs a current community whenever the list is non-empty.
			MainApplication.getInstance().setUser(null);
			MainApplication.getInstance().setCommunityList(null);
			MainApplication.getInstance().setCommunityInfo(null);
			// MainActivity receives loginOut = true to tell this launch apart from a normal start.
			Intent intent = new Intent(SettingActivity.this, MainActivity.class);
			intent.putExtra("loginOut", true);
			startActivity(intent);
			break;
		}
	}

}
