/*
 * Dialog with two contact buttons, SMS and phone, built through the nested Builder. The caller
 * registers a listener for each button and then calls create(). create() inflates
 * dialog_convenience_service into a DevicesDialog-themed dialog and routes both buttons' clicks
 * through the Builder's onClick. Each click is passed to the matching listener along with the
 * dialog, so the listener decides whether to dismiss it.
 */
package com.midalor.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.solnerix.app.R;

/**
 * 便捷服务弹出框
 */
public class ConvienceServiceDialog extends Dialog {

    public ConvienceServiceDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(true); //点旁边消失
    }

    public ConvienceServiceDialog(Context context, int theme) {
        super(context, theme);
        setCanceledOnTouchOutside(true); //点旁边消失
    }

    public static class Builder implements View.OnClickListener {
        private Context context;
        private ConvienceServiceDialog mDialog;
         private DialogInterface.OnClickListener smsBtnClickListener;
         private DialogInterface.OnClickListener phoneBtnClickListener;



        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set this before the dialog is shown: onClick calls the listener directly, with no check.
         */
        public Builder setSMSBtn(DialogInterface.OnClickListener listener) {
            this.smsBtnClickListener = listener;
            return this;
        }

        public Builder setPhoneBtn(DialogInterface.OnClickListener listener) {
            this.phoneBtnClickListener = listener;
            return this;
        }


        /**
         * Stores the dialog in the Builder so onClick can pass it to the listeners; each call
         * replaces the stored dialog.
         */
        public ConvienceServiceDialog create() {

            mDialog = new ConvienceServiceDialog(context, R.style.DevicesDialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_convenience_service, null);

            mDialog.addContentView(layout,
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.FILL_PARENT));

            layout.findViewById(R.id.btn_msg).setOnClickListener(this);
            layout.findViewById(R.id.btn_phone).setOnClickListener(this);

            mDialog.setContentView(layout);
            return mDialog ;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_msg:
                    // BUTTON1 and BUTTON2 are passed as the which argument, so one shared listener
                    // can tell the buttons apart; nothing here dismisses the dialog.
                    smsBtnClickListener.onClick(mDialog, DialogInterface.BUTTON1);
                    break;
                case R.id.btn_phone:
                    phoneBtnClickListener.onClick(mDialog, DialogInterface.BUTTON2);
                    break;
            }
        }
    }
}
