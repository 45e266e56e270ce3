/*
 * Shows a menu screen whose two rows open other screens through one click handler.
 */
package com.solnerix.app;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.midalor.app.MyBaseActivity;

public class MoreActivity extends MyBaseActivity implements View.OnClickListener{
    private RelativeLayout rl_return_money_recorder;
    private RelativeLayout rl_modify_pay_pwd;
    @Override
    protected int setContent() {
        return R.layout.activity_more;
    }

    @Override
    protected String setTitleStr() {
        return "更多";
    }

    @Override
    protected void getContent(View contentView) {

        initView();
    }

    private void initView() {
        findViewById(R.id.rl_return_money_recorder).setOnClickListener(this);
        findViewById(R.id.rl_modify_pay_pwd).setOnClickListener(this);
    }

    @Override
    protected void sendIntent(Intent arg0) {

    }

    @Override
    public void onClick(View v) {
        // One Intent is reused, with only its target class set per row; taps on other views start
        // nothing.
        Intent itent = new Intent();
        switch (v.getId()){
            case R.id.rl_return_money_recorder:
                itent.setClass(this,RepaymentRecorderActivity.class);
                startActivity(itent);
                break;
            case R.id.rl_modify_pay_pwd:
                itent.setClass(this,RegisterPayOfVerificationCodeActivity.class);
                // The verification-code screen receives this title to show it is being used for
                // changing the password.
                itent.putExtra("title","修改密码");
                startActivity(itent);
                break;
            default:
                break;
        }
    }
}
