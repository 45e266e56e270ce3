/*
 * A loading dialog built entirely in code. The static show method puts a spinner above an optional
 * message on a rounded, translucent black card. It then sets up cancelling and the window, shows
 * the dialog and returns it so the caller can dismiss it later.
 */
package com.midalor.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中的进度对话框（转圈加提示文字）
 */
public class CustomProgress extends Dialog {

    public CustomProgress(Context context) {
        super(context);
    }

    /**
     * 创建并显示
     *
     * @param message        提示文字，为空时只显示转圈
     * @param cancelable     能否按返回键取消
     * @param cancelListener 取消时的回调，可为null
     */
    public static CustomProgress show(Context context, CharSequence message, boolean cancelable,
                                      DialogInterface.OnCancelListener cancelListener) {
        CustomProgress dialog = new CustomProgress(context);
        // The title must be removed before setContentView, because Android rejects window feature
        // requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // Sizes are given in dp and multiplied by density, so 20 dp of padding is 40 px at density
        // 2.
        int pad = (int) (20 * density);
        layout.setPadding(pad, pad, pad, pad);
        layout.setMinimumWidth((int) (100 * density));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xcc000000);
        bg.setCornerRadius(8 * density);
        layout.setBackground(bg);

        layout.addView(new ProgressBar(context));
        TextView tvMessage = new TextView(context);
        tvMessage.setTextColor(Color.WHITE);
        tvMessage.setPadding(0, (int) (10 * density), 0, 0);
        // With a null or empty message the text view is GONE, so the card holds only the spinner.
        if (TextUtils.isEmpty(message)) {
            tvMessage.setVisibility(View.GONE);
        } else {
            tvMessage.setText(message);
        }
        layout.addView(tvMessage);

        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        // The back key follows cancelable, but a touch outside never cancels. The listener fires
        // only when the dialog is cancelled, not on a plain dismiss.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(cancelListener);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets the card's rounded corners show instead of the
            // default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = window.getAttributes();
            // 背景不变暗
            lp.dimAmount = 0.2f;
            window.setAttributes(lp);
        }
        dialog.show();
        return dialog;
    }
}
