/*
 * Builds a payment-password panel entirely in code, stacking a title bar with a close button, a
 * divider, six password boxes, a forgot-password link and a 4×3 keypad from top to bottom. Keypad
 * taps go to input and deleteLast, which edit the shared password buffer and then call
 * showPassword, so the boxes always mirror the buffer's length. When the sixth digit arrives, the
 * digits are copied, the buffer and boxes are cleared, and only then is the copy handed to
 * inputFinish. Closing also clears before calling closeInput. Every callback goes to the one
 * listener set through setOnOperation and is skipped while it is null.
 */
package widget.pwd;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 支付密码输入面板：标题栏（关闭按钮）、6 个密码格、"忘记密码"、数字键盘。
 * 输满 6 位回调 inputFinish，点关闭回调 closeInput，点忘记密码回调 forgetPassword。
 */
public class PasswordView extends LinearLayout {
    /** 密码位数 */
    private static final int PWD_LENGTH = 6;

    /**
     * Filled by createPwdBoxes during construction; showPassword writes to all six entries, so it
     * only works after the constructor has run.
     */
    private final TextView[] pwdBoxes = new TextView[PWD_LENGTH];
    /**
     * Digits typed so far. input refuses to append once six are held, and reaching six resets it,
     * so its length stays between 0 and PWD_LENGTH.
     */
    private final StringBuilder password = new StringBuilder();
    private OnOperationListener onOperationListener;

    public PasswordView(Context context) {
        this(context, null);
    }

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With vertical orientation, the order of the addView calls below is the top-to-bottom
        // order on screen.
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        addView(createTitleBar(context));
        addView(createLine(context));
        addView(createPwdBoxes(context));
        addView(createForget(context));
        addView(createKeyboard(context));
    }

    public void setOnOperation(OnOperationListener onOperationListener) {
        this.onOperationListener = onOperationListener;
    }

    private View createTitleBar(Context context) {
        FrameLayout bar = new FrameLayout(context);
        bar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, dp(48)));

        TextView close = new TextView(context);
        close.setText("×");
        close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        close.setTextColor(0xff666666);
        close.setGravity(Gravity.CENTER);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing before the callback means the panel is already empty if it is shown
                // again after being closed.
                clear();
                if (onOperationListener != null) {
                    onOperationListener.closeInput();
                }
            }
        });
        // The close button is a 48dp square pinned to the left, while the title is centred in the
        // whole bar, so the title stays centred no matter how wide the close button is.
        bar.addView(close, new FrameLayout.LayoutParams(dp(48), dp(48), Gravity.LEFT | Gravity.CENTER_VERTICAL));

        TextView title = new TextView(context);
        title.setText("请输入支付密码");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        title.setTextColor(0xff333333);
        bar.addView(title, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return bar;
    }

    private View createLine(Context context) {
        View line = new View(context);
        line.setBackgroundColor(0xffdddddd);
        // The height of 1 is raw pixels, not dp, so the line stays one pixel thick at any density.
        line.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        return line;
    }

    private View createPwdBoxes(Context context) {
        LinearLayout boxes = new LinearLayout(context);
        boxes.setOrientation(HORIZONTAL);
        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.WHITE);
        // The 1-pixel border goes around the whole row; the dividers below separate the individual
        // boxes inside it.
        border.setStroke(1, 0xffcccccc);
        boxes.setBackground(border);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, dp(48));
        lp.setMargins(dp(20), dp(25), dp(20), 0);
        boxes.setLayoutParams(lp);
        for (int i = 0; i < PWD_LENGTH; i++) {
            // A divider goes before every box except the first, so six boxes get five 1-pixel
            // dividers. The boxes have width 0 and weight 1, so they share the remaining width
            // equally.
            if (i > 0) {
                View divider = new View(context);
                divider.setBackgroundColor(0xffcccccc);
                boxes.addView(divider, new LayoutParams(1, LayoutParams.MATCH_PARENT));
            }
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            box.setTextColor(0xff333333);
            boxes.addView(box, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            pwdBoxes[i] = box;
        }
        return boxes;
    }

    private View createForget(Context context) {
        TextView forget = new TextView(context);
        forget.setText("忘记密码？");
        forget.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        forget.setTextColor(0xff3f8fe0);
        forget.setPadding(dp(20), dp(12), dp(20), dp(20));
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.RIGHT;
        forget.setLayoutParams(lp);
        forget.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onOperationListener != null) {
                    onOperationListener.forgetPassword();
                }
            }
        });
        return forget;
    }

    /** 数字键盘：1-9，空，0，删除 */
    private View createKeyboard(Context context) {
        // Indexed as row * 3 + col. The bottom row holds index 9 (the empty key), index 10 ("0")
        // and index 11 (delete).
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "删除"};
        LinearLayout keyboard = new LinearLayout(context);
        keyboard.setOrientation(VERTICAL);
        keyboard.setBackgroundColor(0xffdddddd);
        for (int row = 0; row < 4; row++) {
            LinearLayout line = new LinearLayout(context);
            line.setOrientation(HORIZONTAL);
            LayoutParams lineLp = new LayoutParams(LayoutParams.MATCH_PARENT, dp(52));
            // The 1-pixel top margin here and the 1-pixel left margin on later columns leave gaps
            // where the keyboard's grey background shows through as grid lines.
            lineLp.topMargin = 1;
            keyboard.addView(line, lineLp);
            for (int col = 0; col < 3; col++) {
                final String key = keys[row * 3 + col];
                TextView keyView = new TextView(context);
                keyView.setText(key);
                keyView.setGravity(Gravity.CENTER);
                // Digits are one character and get 22sp. The two-character delete label, and the
                // empty key, get 16sp.
                keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, key.length() == 1 ? 22 : 16);
                keyView.setTextColor(0xff333333);
                // Only the empty key gets the grey fill, so it looks different from the white
                // active keys.
                keyView.setBackgroundColor(key.length() == 0 ? 0xffeeeeee : Color.WHITE);
                LayoutParams keyLp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
                if (col > 0) {
                    keyLp.leftMargin = 1;
                }
                line.addView(keyView, keyLp);
                // The empty key gets no click listener, so tapping it does nothing.
                if (key.length() == 0) {
                    continue;
                }
                keyView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("删除".equals(key)) {
                            deleteLast();
                        } else {
                            input(key);
                        }
                    }
                });
            }
        }
        return keyboard;
    }

    private void input(String digit) {
        // Extra taps are ignored once the buffer is full, so the buffer never grows past six
        // digits.
        if (password.length() >= PWD_LENGTH) {
            return;
        }
        password.append(digit);
        showPassword();
        // Example: with "12345" held, tapping "6" makes the length 6. "123456" is copied into pwd
        // before clear() empties the buffer, so the listener receives the full string while the
        // boxes already show empty.
        if (password.length() == PWD_LENGTH) {
            String pwd = password.toString();
            clear();
            if (onOperationListener != null) {
                onOperationListener.inputFinish(pwd);
            }
        }
    }

    private void deleteLast() {
        // Tapping delete with nothing entered does nothing.
        if (password.length() > 0) {
            password.deleteCharAt(password.length() - 1);
            showPassword();
        }
    }

    private void clear() {
        password.setLength(0);
        showPassword();
    }

    /** 已输的位显示圆点 */
    private void showPassword() {
        for (int i = 0; i < PWD_LENGTH; i++) {
            // The first password.length() boxes show a dot and the rest are blanked, so digits are
            // never displayed.
            pwdBoxes[i].setText(i < password.length() ? "●" : "");
        }
    }

    /**
     * Converts dp to pixels and adds 0.5 before truncating, which rounds to the nearest pixel.
     * Example: 20dp at density 1.33 gives 26.6, plus 0.5 is 27.1, which becomes 27.
     */
    private int dp(float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics()) + 0.5f);
    }

    /** 输入面板的操作回调 */
    public interface OnOperationListener {
        /** 输满 6 位密码 */
        void inputFinish(String inputString);

        /** 点了关闭 */
        void closeInput();

        /** 点了忘记密码 */
        void forgetPassword();
    }
}
