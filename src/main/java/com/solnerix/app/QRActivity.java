/*
 * Lets the user type or paste a code and returns it to the caller in the same extras a scan result
 * would use. The confirm button trims the text, and returnResult packs it, sets RESULT_OK and
 * closes the page. Nothing from the incoming intent is read.
 */
package com.solnerix.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.midalor.mylibrary.MyFragmentActivity;

/**
 * 扫码页。这里没有可用的摄像头解码库（没有仓库提供），所以它是一个普通页面：
 * 用户输入（或粘贴）码的内容，点确定后按扫码结果的格式返回给调用方——
 * RESULT_OK，extras 里 result_type=1、result_string=码的内容；
 * 什么都没输入时 result_type=2（解析失败），与扫不出码时一样。返回键取消，不带结果。
 */
public class QRActivity extends MyFragmentActivity {

    private EditText et_code;

    @Override
    protected int setContent() {
        return R.layout.activity_qr;
    }

    @Override
    protected String setTitleStr() {
        return "扫一扫";
    }

    @Override
    protected void sendIntent(Intent intent) {

    }

    @Override
    protected void getContent(View view) {
        et_code = (EditText) view.findViewById(R.id.et_code);
        Button btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes input of only spaces count as empty, and "  abc " is returned as
                // "abc".
                returnResult(et_code.getText().toString().trim());
            }
        });
    }

    private void returnResult(String code) {
        Bundle bundle = new Bundle();
        if (TextUtils.isEmpty(code)) {
            bundle.putInt("result_type", 2);
            bundle.putString("result_string", "");
        } else {
            bundle.putInt("result_type", 1);
            bundle.putString("result_string", code);
        }
        Intent intent = new Intent();
        intent.putExtras(bundle);
        // RESULT_OK is sent for both outcomes, so callers must check result_type to tell a code
        // from an empty entry.
        setResult(RESULT_OK, intent);
        finish();
    }
}
