/*
 * Holds a snapshot of one menu item for the popup list, with a checked flag that toggle() flips
 * and that OptionMenuView reads when drawing.
 */
package popmenuview;

import android.graphics.drawable.Drawable;
import android.view.MenuItem;

/**
 * 弹出菜单里的一项（取自菜单资源的一个 item）
 */
public class OptionMenu {
    private final int id;
    private final CharSequence title;
    private final Drawable icon;
    private final boolean checkable;
    private boolean checked;

    /**
     * Values are copied once; later changes to the MenuItem do not show here.
     */
    OptionMenu(MenuItem item) {
        id = item.getItemId();
        title = item.getTitle();
        icon = item.getIcon();
        checkable = item.isCheckable();
        checked = item.isChecked();
    }

    public int getId() {
        return id;
    }

    /** 可选中的项切换选中状态 */
    public void toggle() {
        // Non-checkable entries ignore toggle, so their checked value stays as read from the menu.
        if (checkable) {
            checked = !checked;
        }
    }

    CharSequence getTitle() {
        return title;
    }

    Drawable getIcon() {
        return icon;
    }

    boolean isCheckable() {
        return checkable;
    }

    boolean isChecked() {
        return checked;
    }
}
