/*
 * Shows a dialog for editing the current user's login nickname. Builder inflates the layout,
 * prefills the field from the cached user and serves as the click listener for both buttons.
 * Confirm trims the input, rejects an empty value and posts the user id with the new name
 * asynchronously. On a response whose "result" is true, it updates the cached user and the
 * TextView passed in, shows a toast and dismisses the dialog. create() must run before any click,
 * since onClick uses the dialog and field it sets.
 */
package com.midalor.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.app.MainApplication;
import com.midalor.util.OkHttpClientManager;
import com.solnerix.app.R;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义dialog<br>
 * 输入昵称更新昵称的dialog
 */
public class UpadteNickNameDialog extends Dialog {

    /**
     * Both constructors disable closing on an outside tap, so the dialog ends through its buttons
     * or a successful update.
     */
    public UpadteNickNameDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
    }

    public UpadteNickNameDialog(Context context, int theme) {
        super(context, theme);
        setCanceledOnTouchOutside(false);
    }


    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder implements View.OnClickListener{
        private Context context;
        private EditText et_nickname;
        private TextView tv;
        private UpadteNickNameDialog mDialog;


        /**
         * tv is the label that shows the new nickname once the server accepts it.
         */
        public Builder(Context context, TextView tv) {
            this.context = context;
            this.tv = tv;
        }

        /**
         * Create the custom dialog
         */
        public UpadteNickNameDialog create() {
            // instantiate the dialog with the custom Theme
            mDialog = new UpadteNickNameDialog(context, R.style.DevicesDialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_update_nickname, null);
            layout.findViewById(R.id.btn_confirm).setOnClickListener(this);
            layout.findViewById(R.id.btn_cancel).setOnClickListener(this);
            et_nickname = (EditText) layout.findViewById(R.id.et_nickname);
            // Prefills with the cached login name, so the user edits the current value rather than
            // typing from scratch.
            et_nickname.setText(MainApplication.getInstance().getUser_2().getCusLogName());
            mDialog.setContentView(layout);
            return mDialog;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_confirm:
                    // Trimming first means whitespace-only input counts as empty and is rejected
                    // with a toast, so no request is sent.
                    String name = et_nickname.getText().toString().trim();
                    if (TextUtils.isEmpty(name)){
                        Toast.makeText(context, "昵称不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    updateNickName(name);
                    break;
                case R.id.btn_cancel:
                    mDialog.dismiss();
                    break;
            }
        }

        private void updateNickName(final String name) {
            // Form fields sent to the server: the cached user id and the new login name.
            Map<String, String> map = new HashMap<>();
            map.put("cusId", MainApplication.getInstance().getUser_2().getCusId());
            map.put("cusLogName", name);

            String url = "https://app-server.example/interface/auth/edit-current-cus";
            // postAsyn delivers one of two callbacks; onError only logs, so the dialog stays open
            // for another try.
            OkHttpClientManager.postAsyn(context, url, new OkHttpClientManager.ResultCallback<String>() {

                @Override
                public void onError(Request request, Exception e) {
                    Log.i("Exception-----", e.toString());
                }

                @Override
                public void onResponse(String response) {
                    Log.i("response---", response);
                    try {
                        JSONObject object = new JSONObject(response);
                        // getBoolean throws if "result" is missing or not a boolean, and that is
                        // caught here; a false value leaves the dialog open with no message.
                        boolean result = object.getBoolean("result");
                        if (result){
                            // The cached user is updated before the label, so later reads such as
                            // the next prefill see the new name.
                            MainApplication.getInstance().getUser_2().setCusLogName(name);
                            tv.setText(name);
                            Toast.makeText(context, "修改昵称成功", Toast.LENGTH_SHORT).show();
                            mDialog.dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, map);
        }
    }
}
