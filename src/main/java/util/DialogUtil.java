/*
 * Builds dialogs whose content is a caller-supplied View. Both public builders delegate to build()
 * and differ only in whether the back key and outside touches cancel. build() sets the title
 * feature before adding content, then adjusts the window: a transparent background, gravity,
 * optional full width, and an enter and exit animation chosen by animStyle. The dialog is returned
 * without being shown.
 */
package util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 以自定义 View 为内容的对话框
 */
public class DialogUtil {

    /**
     * 对话框在屏幕上的位置
     */
    public enum LocationType {
        CENTER, BOTTOM
    }

    /**
     * 可取消的对话框（返回键、点外面都能关）
     *
     * @param title     标题，showTitle 为 true 时显示
     * @param view      对话框内容
     * @param showTitle 是否显示标题栏
     * @param location  位置
     * @param animStyle 进出动画的 style：大于0用它；0按位置用默认动画（底部从下滑入）；小于0不要动画
     * @param fullWidth 是否占满屏幕宽度
     */
    public static Dialog buildSettingDialog(Context context, String title, View view, boolean showTitle,
                                            LocationType location, int animStyle, boolean fullWidth) {
        Dialog dialog = build(context, title, view, showTitle, location, animStyle, fullWidth);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * 不可取消的对话框，参数同 buildSettingDialog
     */
    public static Dialog buildSettingDialogNotCancel(Context context, String title, View view, boolean showTitle,
                                                     LocationType location, int animStyle, boolean fullWidth) {
        Dialog dialog = build(context, title, view, showTitle, location, animStyle, fullWidth);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private static Dialog build(Context context, String title, View view, boolean showTitle,
                                LocationType location, int animStyle, boolean fullWidth) {
        Dialog dialog = new Dialog(context);
        if (showTitle) {
            dialog.setTitle(title);
        } else {
            // requestWindowFeature has to run before setContentView, which is why the title choice
            // comes first.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // 同一个 View 再次建对话框时先从旧的父布局上摘下来
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        dialog.setContentView(view);

        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets the content view's own background and shape
            // show instead of the default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            // Any location other than BOTTOM, including null, centers the dialog.
            params.gravity = location == LocationType.BOTTOM ? Gravity.BOTTOM : Gravity.CENTER;
            if (fullWidth) {
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
            }
            // The attributes are written back so the gravity and width changes take effect.
            window.setAttributes(params);
            if (fullWidth) {
                // 去掉窗口默认的左右留白
                window.getDecorView().setPadding(0, 0, 0, 0);
            }
            // animStyle is a style resource id: a positive id is used as given, 0 picks a platform
            // animation by location, and a negative value makes no call, so the window keeps
            // whatever its theme sets.
            if (animStyle > 0) {
                window.setWindowAnimations(animStyle);
            } else if (animStyle == 0) {
                // Bottom dialogs use the input method's slide animation; centered ones use the
                // standard dialog animation.
                window.setWindowAnimations(location == LocationType.BOTTOM
                        ? android.R.style.Animation_InputMethod : android.R.style.Animation_Dialog);
            }
        }
        return dialog;
    }
}
