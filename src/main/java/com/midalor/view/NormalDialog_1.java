/*
 * Dialog with one message and one confirm button. The caller sets the message and the confirm
 * listener on the Builder. create() then inflates dialog_re_login into a DevicesDialog-themed
 * dialog, writes the message and wires the button to the Builder's onClick. Tapping outside does
 * not close it. The confirm click only notifies the listener, which has to dismiss the dialog
 * itself.
 */
package com.midalor.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnerix.app.R;

/**
 * 弹出框(重新登录预约)
 */
public class NormalDialog_1 extends Dialog {

    public NormalDialog_1(Context context) {
        super(context);
        setCanceledOnTouchOutside(false); //点旁边不消失
    }

    public NormalDialog_1(Context context, int theme) {
        super(context, theme);
        setCanceledOnTouchOutside(false); //点旁边不消失
    }

    public static class Builder implements View.OnClickListener {
        private Context context;
        private NormalDialog_1 mDialog;
         private DialogInterface.OnClickListener sureBtnClickListener;
        private String message;


        public Builder(Context context) {
            this.context = context;
        }

        public Builder setSUREBtn(DialogInterface.OnClickListener listener) {
            this.sureBtnClickListener = listener;
            return this;
        }

        /**
         * Call this before create, which copies the message into the TextView once; later calls do
         * not change a dialog that is already built.
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public NormalDialog_1 create() {

            mDialog = new NormalDialog_1(context, R.style.DevicesDialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_re_login, null);

            mDialog.addContentView(layout,
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.FILL_PARENT));

            layout.findViewById(R.id.btn_sure).setOnClickListener(this);

            TextView tv_message = (TextView) layout.findViewById(R.id.tv_message);
            tv_message.setText(message);

            mDialog.setContentView(layout);
            return mDialog ;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_sure:
                    // BUTTON1 is passed as the which argument; the dialog stays open unless the
                    // listener dismisses it.
                    sureBtnClickListener.onClick(mDialog, DialogInterface.BUTTON1);
                    break;

            }
        }
    }
}
