/*
 * Shown after registration, or after login when the "isLogin" extra is true, to offer binding a
 * home address now or later. Binding opens GetHomeAddressActivity with firstBind=true; an OK
 * result from it closes this screen with OK. The "later" button and the title bar's left button
 * also close with OK. The status text flips a stored boolean under BANDING_NOTICE_STATUS each time
 * it is tapped.
 */
package com.solnerix.app;

import Config.BasePathConstants;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.midalor.app.MyBaseActivity;

import util.SharedPreferencesUtil;

public class RegisterSuccssActivity extends MyBaseActivity implements View.OnClickListener {
    private TextView btn_left;

    private TextView noticeTv;

    private Button selectBtn;

    private Button latervetityBTN;

    private TextView statusCheck;
    /**
     * Starts false, so the first tap stores false, the second stores true, and so on.
     */
    private boolean isClick = false;

    @Override
    protected int setContent() {
        return R.layout.activity_register_succss;
    }

    @Override
    protected String setTitleStr() {
        return "注册";
    }

    @Override
    protected void getContent(View contentView) {

        // Defaults to false, which keeps the registration wording from the layout.
        boolean isLogin = getIntent().getBooleanExtra("isLogin", false);

        noticeTv = (TextView) contentView.findViewById(R.id.notice_tv);
        selectBtn = (Button) contentView.findViewById(R.id.bing_addressBTN);
        latervetityBTN = (Button) contentView.findViewById(R.id.later_bindBTN);
        statusCheck = (TextView) contentView.findViewById(R.id.status_recode);
        if (isLogin) {
            setTitle("登录成功");
            noticeTv.setText("登录成功，是否去绑定地址？");
        }
        statusCheck.setOnClickListener(this);
        selectBtn.setOnClickListener(this);
        latervetityBTN.setOnClickListener(this);

        // The left button comes from the base class. It is matched by reference at the end of
        // onClick rather than by id in the switch.
        btn_left = getbtn_left();
        btn_left.setOnClickListener(this);
    }

    @Override
    protected void sendIntent(Intent intent) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the request code used when GetHomeAddressActivity is started below.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bing_addressBTN:
                Intent intent = new Intent(RegisterSuccssActivity.this, GetHomeAddressActivity.class);
                intent.putExtra("firstBind", true);
                startActivityForResult(intent, 1000);
                break;
            case R.id.later_bindBTN:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.status_recode:
                // The stored value is the opposite of isClick after the flip. First tap: isClick
                // becomes true and false is stored. Second tap: isClick becomes false and true is
                // stored.
                if (isClick) {
                    isClick = false;
                    SharedPreferencesUtil.saveData(this, BasePathConstants.BANDING_NOTICE_STATUS, true);
                } else {
                    isClick = true;
                    SharedPreferencesUtil.saveData(this, BasePathConstants.BANDING_NOTICE_STATUS, false);
                }
                break;

        }
        // Checked after the switch because this button is matched by reference, not by one of the
        // ids above.
        if (v == btn_left) {
            setResult(RESULT_OK);
            finish();
        }
    }

}
