/*
 * Text message whose row uses the own or other chat layout, chosen by the sender's isMe. fillView
 * sets the text and the avatar, then measures the bubble and caps its width at 60% of the width
 * from CommonUtil.getWidth. It places the bubble left of the own avatar, or under and aligned with
 * the other person's name.
 */
package com.solnerix.library.ui.im;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnerix.library.R;
import util.CommonUtil;

public class ChatMessageText extends ChatMessage {
    public final String text;
    private Context context;
    /**
     * Set once in the constructor as 0.6 of CommonUtil.getWidth(context), truncated: a width of
     * 1080 gives 648.
     */
    private int mMaxItemWith;

    private ChatActor actor;
    /**
     * One LayoutParams per message, reused on each fillView. addRule overwrites the earlier anchor
     * for the same verb, so repeated fills do not stack rules.
     */
    private RelativeLayout.LayoutParams params;

    public ChatMessageText(ChatActor sender, long messageId, long sendTime, String text, Context context) {
        super( sender, messageId, sendTime);
        this.text = text;
        this.actor = sender;
        this.context = context;
        params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mMaxItemWith = (int) (CommonUtil.getWidth(context) * 0.6);
    }

    @Override
    public int getMsgType() {
        return ChatMessage.MSG_TYPE_TEXT;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {

        View view;
        if(actor.isMe) {
            view = inflater.inflate(R.layout.item_chat_me, null);
        } else {
            view = inflater.inflate(R.layout.item_chat_other, null);
        }
        return view;
    }

    @Override
    public void fillView(View view) {
        TextView tv = (TextView) view.findViewById(R.id.tv_message_content);
        tv.setText(text);

        ImageView iv_head_me = (ImageView) view.findViewById(R.id.iv_head_me);
        iv_head_me.setImageDrawable(actor.getAvatar());

        //对FrameLayout进行设置
        FrameLayout fl_message_bg = (FrameLayout) view.findViewById(R.id.fl_message_bg);
        // Measure the bubble for this message's text, then cap it or let it wrap its content.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // UNSPECIFIED lets the bubble report the width its text wants with no limit.
        fl_message_bg.measure(unspecified, unspecified);
        // With mMaxItemWith at 648, a measured 900 sets width 648 so the text wraps inside it,
        // while a measured 300 keeps WRAP_CONTENT.
        params.width = fl_message_bg.getMeasuredWidth() > mMaxItemWith
                ? mMaxItemWith : ViewGroup.LayoutParams.WRAP_CONTENT;

        if(actor.isMe) {
            // Own rows put the bubble left of the avatar; other rows put it below the name with
            // their left edges aligned.
            params.addRule(RelativeLayout.LEFT_OF, R.id.iv_head_me);
        } else {
            TextView tv_other_name = (TextView) view.findViewById(R.id.tv_other_name);
            tv_other_name.setText(actor.getName());
            params.addRule(RelativeLayout.BELOW, R.id.tv_other_name);
            params.addRule(RelativeLayout.ALIGN_LEFT, R.id.tv_other_name);
        }

        fl_message_bg.setLayoutParams(params);
    }
}
