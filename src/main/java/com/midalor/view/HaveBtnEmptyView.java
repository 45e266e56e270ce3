/*
 * Empty-state view that inflates view_have_btn_default into itself. It exposes the notice text,
 * button, progress bar and image so callers can show, hide or wire them up. Every constructor runs
 * the same init, so the children exist as soon as the view is built.
 */
package com.midalor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solnerix.app.R;

/**
 * 无数据显示的View
 */
public class HaveBtnEmptyView extends LinearLayout {
    private TextView noticeTv,defaultBtn;
    private ProgressBar progressBar;
    private ImageView image;
    private Context context;

    public ImageView getImage() {
        return image;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public TextView getDefaultBtn() {
        return defaultBtn;
    }

    public TextView getNoticeTv() {
        return noticeTv;
    }

    public HaveBtnEmptyView(Context context) {
        super(context);
        init(context);
    }

    public HaveBtnEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HaveBtnEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Inflating with this view as the root attaches the layout's views directly under this
        // LinearLayout. That is why the lookups below use this view's findViewById.
        inflate(context, R.layout.view_have_btn_default, this);
        noticeTv = (TextView) findViewById(R.id.notice_tv);
        defaultBtn = (TextView) findViewById(R.id.btn);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        image = (ImageView) findViewById(R.id.img);
    }


    public void setNoticeStr(String noticeStr) {
        noticeTv.setText(noticeStr);
    }
}
