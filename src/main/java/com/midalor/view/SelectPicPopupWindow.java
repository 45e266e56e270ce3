/*
 * A full-screen popup with a bottom sheet of take photo, pick from album and cancel entries over a
 * translucent backdrop. Clicks on the two photo entries go to the caller's listener, which tells
 * them apart by id. Cancel, and a release above the sheet, only dismiss the popup.
 */
package com.midalor.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solnerix.app.R;

/**
 * 选择图片来源的底部弹窗：拍照、从相册选择、取消。
 * 拍照与相册按钮的id为R.id.btn_take_photo、R.id.btn_pick_photo，点击交给调用者的监听
 */
public class SelectPicPopupWindow extends PopupWindow {

    public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // Bottom gravity pushes the panel to the foot of the full-height root, leaving the space
        // above it as the dismiss area.
        root.setGravity(Gravity.BOTTOM);

        final LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        int itemHeight = (int) (50 * density);

        TextView takePhoto = makeItem(context, "拍照");
        takePhoto.setId(R.id.btn_take_photo);
        // Clicking a photo entry does not dismiss the popup. The caller's listener must do that if
        // it wants the sheet closed.
        takePhoto.setOnClickListener(itemsOnClick);
        panel.addView(takePhoto, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        panel.addView(makeLine(context), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        TextView pickPhoto = makeItem(context, "从相册选择");
        pickPhoto.setId(R.id.btn_pick_photo);
        pickPhoto.setOnClickListener(itemsOnClick);
        panel.addView(pickPhoto, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));

        View gap = new View(context);
        gap.setBackgroundColor(Color.parseColor("#eeeeee"));
        // An 8 dp grey band separates the cancel entry from the two choices.
        panel.addView(gap, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (8 * density)));

        // Cancel has no id and its own listener, so the caller's listener never receives its
        // clicks.
        TextView cancel = makeItem(context, "取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        panel.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));

        root.addView(panel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Matching the parent in both directions makes the popup cover the screen, so the backdrop
        // and the outside-tap check span all of it.
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // 半透明背景
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        // 点击弹出面板以外的地方关闭
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Y is relative to the root, so a release above the panel's top edge counts as
                // outside. Returning true consumes every touch that reaches the root, including
                // touches inside the panel that no entry handles.
                if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < panel.getTop()) {
                    dismiss();
                }
                return true;
            }
        });
    }

    private static TextView makeItem(Activity context, String text) {
        TextView item = new TextView(context);
        item.setText(text);
        item.setTextColor(Color.parseColor("#333333"));
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        item.setGravity(Gravity.CENTER);
        return item;
    }

    private static View makeLine(Activity context) {
        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#dddddd"));
        return line;
    }
}
