/*
 * Renders a list of OptionMenu entries as TextViews in a single row or column of this
 * LinearLayout, with 1 px dividers between them. setOptionMenus and setOrientation both rebuild
 * every child through refresh(). Each item's click passes its position and entry to the listener,
 * then rebinds that TextView so a changed checked state shows at once. The listener's boolean is
 * not acted on here; PopupMenuView uses it to decide whether to close.
 */
package popmenuview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 一组菜单项排成一行或一列，点击回调 OnOptionMenuClickListener。
 */
public class OptionMenuView extends LinearLayout {

    /** 菜单项点击；返回 true 表示已处理（弹窗随之关闭） */
    public interface OnOptionMenuClickListener {
        boolean onOptionMenuClick(int position, OptionMenu menu);
    }

    private List<OptionMenu> optionMenus = new ArrayList<>();
    private OnOptionMenuClickListener onOptionMenuClickListener;

    OptionMenuView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    void setOptionMenus(List<OptionMenu> menus) {
        // The list is kept by reference; changes made to it afterwards appear only on the next
        // refresh.
        optionMenus = menus;
        refresh();
    }

    void setOnOptionMenuClickListener(OnOptionMenuClickListener listener) {
        onOptionMenuClickListener = listener;
    }

    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(orientation);
        // Fields are assigned only after the super constructor returns, so this check keeps
        // refresh() off an unset list if setOrientation is reached during construction.
        if (optionMenus != null) {
            refresh();
        }
    }

    /** 按菜单项重建各个视图 */
    private void refresh() {
        // Clears the old children so repeated refreshes do not pile up views.
        removeAllViews();
        for (int i = 0; i < optionMenus.size(); i++) {
            if (i > 0) {
                View divider = new View(getContext());
                divider.setBackgroundColor(0x33ffffff);
                // Dividers go before every item except the first, so n entries give 2n-1 children
                // (3 entries give 5); the divider is 1 px thick across the layout direction.
                addView(divider, getOrientation() == VERTICAL
                        ? new LayoutParams(LayoutParams.MATCH_PARENT, 1)
                        : new LayoutParams(1, LayoutParams.MATCH_PARENT));
            }
            addView(createItemView(i, optionMenus.get(i)));
        }
    }

    private View createItemView(final int position, final OptionMenu menu) {
        final TextView item = new TextView(getContext());
        bind(item, menu);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        item.setGravity(Gravity.CENTER_VERTICAL);
        // The padding is 16dp horizontally and 12dp vertically, converted to pixels for the
        // current density.
        int h = dp(16);
        int v = dp(12);
        item.setPadding(h, v, h, v);
        item.setCompoundDrawablePadding(dp(8));
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onOptionMenuClickListener != null) {
                    // The return value is ignored here, and without a listener a click neither
                    // calls back nor rebinds.
                    onOptionMenuClickListener.onOptionMenuClick(position, menu);
                    // 回调里可能切换了选中状态
                    bind(item, menu);
                }
            }
        });
        return item;
    }

    private void bind(TextView item, OptionMenu menu) {
        item.setText(menu.getTitle());
        // An entry gets the highlight color only when it is both checkable and checked; every
        // other entry is white.
        item.setTextColor(menu.isCheckable() && menu.isChecked() ? 0xffffc107 : Color.WHITE);
        Drawable icon = menu.getIcon();
        // The icon, which may be null, is placed on the left at its intrinsic size.
        item.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
    }

    private int dp(float dp) {
        // Rounds to the nearest pixel: at density 2.625, 12dp is 31.5 and becomes 32, and 16dp is
        // exactly 42.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics()) + 0.5f);
    }
}
