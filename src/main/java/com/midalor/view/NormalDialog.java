/*
 * A confirmation dialog built in code through its Builder. The caller sets a message and optional
 * listeners. create then builds a white rounded card with the message, a divider, and cancel and
 * sure buttons side by side, and sizes the window. The Builder itself handles clicks on both
 * buttons and sends each click, by view id, to the matching caller listener. When no listener is
 * set, the click just dismisses the dialog.
 */
package com.midalor.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示对话框：一段提示文字，取消与确定两个按钮（比NormalDialog_1多一个取消按钮）
 */
public class NormalDialog extends Dialog {

    public NormalDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(false); //点旁边不消失
    }

    public static class Builder implements View.OnClickListener {
        /**
         * These ids exist only so onClick can tell the two buttons apart. The buttons are plain
         * TextViews created in makeButton.
         */
        private static final int ID_SURE = 1;
        private static final int ID_CANCEL = 2;

        private Context context;
        /**
         * create sets this and onClick reads it, so clicks act on whichever dialog this Builder
         * created last.
         */
        private NormalDialog mDialog;
        /**
         * The listeners are read when a click happens, so a listener set after create still takes
         * effect.
         */
        private DialogInterface.OnClickListener sureBtnClickListener;
        private DialogInterface.OnClickListener cancelBtnClickListener;
        private String message;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * 确定按钮；监听里自行dismiss，未设置时点击只关闭对话框
         */
        public Builder setSUREBtn(DialogInterface.OnClickListener listener) {
            this.sureBtnClickListener = listener;
            return this;
        }

        /**
         * 取消按钮；监听里自行dismiss，未设置时点击只关闭对话框
         */
        public Builder setCHACELBtn(DialogInterface.OnClickListener listener) {
            this.cancelBtnClickListener = listener;
            return this;
        }

        /**
         * Each call builds a new dialog from the current message and listener fields. A null
         * message leaves the text empty.
         */
        public NormalDialog create() {
            mDialog = new NormalDialog(context);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            float density = context.getResources().getDisplayMetrics().density;
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.WHITE);
            bg.setCornerRadius(8 * density);
            layout.setBackground(bg);

            TextView tvMessage = new TextView(context);
            tvMessage.setText(message);
            tvMessage.setTextColor(Color.parseColor("#333333"));
            tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tvMessage.setGravity(Gravity.CENTER);
            int pad = (int) (24 * density);
            tvMessage.setPadding(pad, pad, pad, pad);
            layout.addView(tvMessage, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            View line = new View(context);
            line.setBackgroundColor(Color.parseColor("#dddddd"));
            // A 1 px tall view forms the separator between the message and the button row.
            layout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            int btnHeight = (int) (48 * density);
            // Both buttons have width 0 and weight 1, so they split the row equally on either side
            // of the 1 px divider. Each is 48 dp tall.
            buttons.addView(makeButton("取消", Color.parseColor("#666666"), ID_CANCEL),
                    new LinearLayout.LayoutParams(0, btnHeight, 1));
            View divider = new View(context);
            divider.setBackgroundColor(Color.parseColor("#dddddd"));
            buttons.addView(divider, new LinearLayout.LayoutParams(1, btnHeight));
            buttons.addView(makeButton("确定", Color.parseColor("#ff4d64"), ID_SURE),
                    new LinearLayout.LayoutParams(0, btnHeight, 1));
            layout.addView(buttons);

            mDialog.setContentView(layout);
            Window window = mDialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // The window is 80 percent of the screen width, for example 864 px on a 1080 px
                // screen, and as tall as its content.
                window.setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            return mDialog;
        }

        private TextView makeButton(String text, int color, int id) {
            TextView button = new TextView(context);
            button.setId(id);
            button.setText(text);
            button.setTextColor(color);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            button.setGravity(Gravity.CENTER);
            button.setOnClickListener(this);
            return button;
        }

        @Override
        public void onClick(View v) {
            // Without a caller listener a click only dismisses. With one, the listener gets the
            // dialog plus BUTTON_POSITIVE or BUTTON_NEGATIVE, and it must dismiss the dialog
            // itself if it should close.
            switch (v.getId()) {
                case ID_SURE:
                    if (sureBtnClickListener != null) {
                        sureBtnClickListener.onClick(mDialog, DialogInterface.BUTTON_POSITIVE);
                    } else {
                        mDialog.dismiss();
                    }
                    break;
                case ID_CANCEL:
                    if (cancelBtnClickListener != null) {
                        cancelBtnClickListener.onClick(mDialog, DialogInterface.BUTTON_NEGATIVE);
                    } else {
                        mDialog.dismiss();
                    }
                    break;
            }
        }
    }
}
