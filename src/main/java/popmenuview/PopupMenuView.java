/*
 * Builds a popup window from a menu resource. The constructor inflates the resource into the
 * caller's Menu, snapshots its visible items as OptionMenu entries and shows them in an
 * OptionMenuView with a rounded dark background. Clicks go from OptionMenuView to an internal
 * listener, which forwards them to the one set by setOnMenuClickListener and dismisses the popup
 * only when that listener returns true. show() measures the content first so it can right-align it
 * under the anchor.
 */
package popmenuview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 从菜单资源生成的弹出菜单，显示在锚点视图下方（右对齐）。
 * 点击某项回调 OnOptionMenuClickListener，回调返回 true 则关闭弹窗。
 */
public class PopupMenuView extends PopupWindow {
    private final OptionMenuView optionMenuView;
    private OptionMenuView.OnOptionMenuClickListener onMenuClickListener;

    /**
     * @param menuRes 菜单资源
     * @param menu    菜单资源先填进这个 Menu，再从中取出各项
     */
    public PopupMenuView(Context context, int menuRes, Menu menu) {
        super(context);
        // Inflation appends to any items the Menu already holds, and the loop below scans all of
        // them, old and new.
        new MenuInflater(context).inflate(menuRes, menu);
        List<OptionMenu> menus = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            // Hidden items are skipped, so the positions passed to the listener count only visible
            // items.
            if (menu.getItem(i).isVisible()) {
                menus.add(new OptionMenu(menu.getItem(i)));
            }
        }

        optionMenuView = new OptionMenuView(context);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xee333333);
        bg.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                context.getResources().getDisplayMetrics()));
        optionMenuView.setBackground(bg);
        optionMenuView.setOptionMenus(menus);
        optionMenuView.setOnOptionMenuClickListener(new OptionMenuView.OnOptionMenuClickListener() {
            @Override
            public boolean onOptionMenuClick(int position, OptionMenu menu) {
                // With no listener set, a click counts as unhandled and the popup stays open.
                boolean handled = onMenuClickListener != null
                        && onMenuClickListener.onOptionMenuClick(position, menu);
                if (handled) {
                    dismiss();
                }
                return handled;
            }
        });

        setContentView(optionMenuView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable and outside-touchable lets the back key and touches outside close the
        // popup; the transparent background leaves only the rounded content visible.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /** 菜单项横排(LinearLayout.HORIZONTAL)或竖排(LinearLayout.VERTICAL) */
    public void setOrientation(int orientation) {
        optionMenuView.setOrientation(orientation);
    }

    public void setOnMenuClickListener(OptionMenuView.OnOptionMenuClickListener listener) {
        this.onMenuClickListener = listener;
    }

    /** 在 anchor 下方弹出，右边与 anchor 对齐 */
    public void show(View anchor) {
        // The popup has not been laid out when show runs, so the content is measured unconstrained
        // to learn its natural width.
        optionMenuView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // showAsDropDown aligns left edges, so this shift lines up the right edges: an anchor 100
        // px wide with content 240 px wide gives xOff -140.
        int xOff = anchor.getWidth() - optionMenuView.getMeasuredWidth();
        showAsDropDown(anchor, xOff, 0);
    }
}
