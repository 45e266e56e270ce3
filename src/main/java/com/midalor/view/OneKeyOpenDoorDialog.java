/*
 * Instructions dialog for one-tap door opening that includes a checkbox. create() inflates the
 * layout into a DevicesDialog-themed dialog shifted above centre and routes the close and view
 * buttons to the Builder's onClick. Both buttons first save the checkbox state under
 * isShowInstructions in shared preferences and then dismiss. The view button also starts
 * OperationDescriptionActivity before dismissing.
 */
package com.midalor.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.solnerix.app.OperationDescriptionActivity;
import com.solnerix.app.R;

import util.SharedPreferencesUtil;

/**
 * 一键开门操作说明弹出框
 */
public class OneKeyOpenDoorDialog extends Dialog {

    public OneKeyOpenDoorDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(false); //点旁边不消失
    }

    public OneKeyOpenDoorDialog(Context context, int themeResId) {
        super(context, themeResId);
        setCanceledOnTouchOutside(false); //点旁边不消失
    }

    public static class Builder implements View.OnClickListener {
        private Context context;
        private OneKeyOpenDoorDialog dialog;
        private CheckBox checkBox;
        private DialogInterface.OnClickListener sureBtnClickListener;
        private DialogInterface.OnClickListener chacelBtnClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public OneKeyOpenDoorDialog create() {
            dialog = new OneKeyOpenDoorDialog(context, R.style.DevicesDialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.layout_onekeyopendoor_dialog, null);

            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.CENTER|Gravity.CENTER);
            // With centre gravity, y is an offset from the centre, so -140 moves the window 140
            // pixels up.
            lp.y = -140;
            dialogWindow.setAttributes(lp);

            layout.findViewById(R.id.iv_cancel).setOnClickListener(this);
            layout.findViewById(R.id.btn_immediately_view).setOnClickListener(this);
             // Kept in a field because both click cases read its checked state when the dialog
             // closes.
             checkBox = (CheckBox) layout.findViewById(R.id.checkbox);

            dialog.setContentView(layout);
            return dialog;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_cancel:
                    // Saved on each close path, so the stored flag matches the box's state at the
                    // moment either button was tapped.
                    SharedPreferencesUtil.saveData(context, "isShowInstructions", checkBox.isChecked());
                    dialog.dismiss();
                    break;
                case R.id.btn_immediately_view:
                    SharedPreferencesUtil.saveData(context, "isShowInstructions", checkBox.isChecked());
                    Intent intent = new Intent(context, OperationDescriptionActivity.class);
                    context.startActivity(intent);
                    dialog.dismiss();

                    break;
            }
        }
    }
}
