/*
 * Full-width bottom popup that holds a PasswordView for entering the payment password. The
 * caller's listener is handed straight to the PasswordView, so the popup does nothing with the
 * digits itself. It only sets size, focus, the bottom slide animation and a dimmed background.
 */
package com.midalor.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

import com.solnerix.app.R;

import widget.pwd.PasswordView;

/**
 * 输入支付密码 popwindow
 */

public class InputPwdPopwindow extends PopupWindow {
    private View view;

    public InputPwdPopwindow(Activity activity, PasswordView.OnOperationListener onOperationListener) {
        super(activity);

        // 声明布局
        view = activity.getLayoutInflater().inflate(R.layout.pop_input_pwd, null);
        PasswordView passwordView = (PasswordView) view.findViewById(R.id.pwd_view);
        passwordView.setOnOperation(onOperationListener);

        // 设置View
        this.setContentView(view);

        // 设置宽

        this.setWidth(android.view.ViewGroup.LayoutParams.MATCH_PARENT);

        // 设置高

        this.setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

        // 设置popupwindow可获得焦点
 /* 弹窗后，背景不可点击 */

        this.setFocusable(true);

        // 设置popupwindow出现和消失动画
 /* 动画效果 底部弹入弹出 */
        this.setAnimationStyle(R.style.AnimBottom);
        // 设置背景
 /* 弹窗后，背景颜色变化 */
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // ARGB 0xb0000000 is black at alpha 176 of 255, which dims what lies behind the content.
        this.setBackgroundDrawable(dw);

    }


}
