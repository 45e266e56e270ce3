/*
 * Dialog that tells the user about coupons and offers to open the coupon list. create() inflates
 * dialog_coupon into a DevicesDialog-themed dialog and sends both image-button clicks to the
 * Builder's onClick. The cancel button only dismisses. The look button starts MyCouponActivity and
 * then dismisses. Tapping outside does not close the dialog.
 */
package com.midalor.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.solnerix.app.MyCouponActivity;
import com.solnerix.app.R;

/**
 * 查看优惠券弹出框
 */
public class LookCouponDialog extends Dialog {

    public LookCouponDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(false); //点旁边不消失
    }

    public LookCouponDialog(Context context, int themeResId) {
        super(context, themeResId);
        setCanceledOnTouchOutside(false); //点旁边不消失
    }

    public static class Builder implements View.OnClickListener {
        private Context context;
        private LookCouponDialog dialog;
        private CheckBox checkBox;
        private DialogInterface.OnClickListener sureBtnClickListener;
        private DialogInterface.OnClickListener chacelBtnClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Stores the dialog in the Builder so onClick can dismiss it; each call replaces the
         * stored dialog.
         */
        public LookCouponDialog create() {
            dialog = new LookCouponDialog(context, R.style.DevicesDialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_coupon, null);

            layout.findViewById(R.id.iv_cancel).setOnClickListener(this);
            layout.findViewById(R.id.iv_look).setOnClickListener(this);

            dialog.setContentView(layout);
            return dialog;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_cancel:
                    dialog.dismiss();
                    break;
                case R.id.iv_look:
                    // The coupon screen is started before the dismiss, so the dialog closes as
                    // that screen opens.
                    Intent intent = new Intent(context, MyCouponActivity.class);
                    context.startActivity(intent);
                    dialog.dismiss();

                    break;
            }
        }
    }
}
