/*
 * Shows a screen titled 绑定地址 with an address text field and a completion button whose clicks go to
 * this activity's own onClick.
 */
package com.solnerix.app;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.midalor.app.MyBaseActivity;

public class WriteHomeAddressActivity extends MyBaseActivity implements View.OnClickListener{


    private EditText enterAddressET;
    private Button writeCompliteBTN;

    @Override
    protected int setContent() {
        return R.layout.activity_write_home_address;
    }

    @Override
    protected String setTitleStr() {
        return "绑定地址";
    }

    @Override
    protected void getContent(View v) {

        // Views are looked up through the activity rather than through v, so the layout must
        // already be attached to the window when getContent runs.
        enterAddressET = (EditText) findViewById(R.id.enter_address);
        writeCompliteBTN = (Button) findViewById(R.id.write_complte_BTN);
        writeCompliteBTN.setOnClickListener(this);
    }

    @Override
    protected void sendIntent(Intent msg) {

    }

    @Override
    public void onClick(View v) {


    }
}
