/*
 * Item view for one of the user's comments. Each constructor inflates item_my_comment as a child
 * of this RelativeLayout and keeps its three TextViews, which the setters below then fill.
 */
package com.midalor.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnerix.app.R;

/**
 * 我的评论 item view
 */
public class CommentRelativeLayout extends RelativeLayout {

    public TextView content;
    public TextView level;
    public TextView date;

    public CommentRelativeLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public CommentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CommentRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle){

        // The layout is inflated without a parent, so its root's XML layout parameters are not
        // applied; addView below gives it this layout's default parameters instead.
        View view = LayoutInflater.from(context).inflate(R.layout.item_my_comment, null);

        content = (TextView)view.findViewById(R.id.tv_content);
        level = (TextView)view.findViewById(R.id.tv_score);
        date = (TextView)view.findViewById(R.id.tv_date);

        this.addView(view);

    }

    public void setDate(@NonNull String dateStr){
        date.setText(dateStr);
    }

    public void setContent(@NonNull String s){
        content.setText(s);
    }

    /**
     * Maps the codes GOOD, GENERAL and NEGATIVE to their display labels; any other code leaves the
     * label's current text as it was.
     */
    public void setLevel(@NonNull String scoreType){
        switch (scoreType) {
            case "GOOD":
                level.setText("满意");
                break;
            case "GENERAL":
                level.setText("一般");
                break;
            case "NEGATIVE":
                level.setText("不满意");
                break;
        }
    }

}
