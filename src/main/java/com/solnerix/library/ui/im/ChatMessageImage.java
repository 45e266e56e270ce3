/*
 * Picture message whose row reuses the own or other chat layout, chosen by the sender's isMe.
 * fillView hides the text bubble and shows the image view, which BitmapTools fills from imagePath.
 * It sets the avatar on every row and the name only on rows for other people.
 */
package com.solnerix.library.ui.im;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.ext.tools.BitmapTools;
import com.solnerix.library.R;

public class ChatMessageImage extends ChatMessage {
    public Context context;

    public String imagePath;
    public ChatActor actor;
    private BitmapTools bitmapTools;

    public ChatMessageImage(ChatActor sender, long messageId, long sendTime, String imagePath, Context context) {
        super( sender, messageId, sendTime);
        this.imagePath = imagePath;
        this.actor = sender;
        this.context = context;

        // One BitmapTools per message, built with the context passed in.
        bitmapTools = new BitmapTools(context);
    }

    @Override
    public int getMsgType() {
        return ChatMessage.MSG_TYPE_IMAGE;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        View view;
        if(actor.isMe) {
            // Inflated without a parent, so layout params declared on the XML root are not
            // applied; ChatMessageText does the same.
            view = inflater.inflate( R.layout.item_chat_me, null);
        } else {
            view = inflater.inflate( R.layout.item_chat_other, null);
        }
        return view;
    }

    @Override
    public void fillView(View view) {
        FrameLayout fl_message_bg = (FrameLayout) view.findViewById(R.id.fl_message_bg);
        // The shared layouts also hold the text bubble, which a picture row does not use.
        fl_message_bg.setVisibility(View.GONE);

        ImageView imageView = (ImageView) view.findViewById(R.id.iv_message_image);
        imageView.setVisibility(View.VISIBLE);
        bitmapTools.display( imageView, imagePath);

        ImageView iv_head_me = (ImageView) view.findViewById(R.id.iv_head_me);
        iv_head_me.setImageDrawable(actor.getAvatar());

        // Only rows for other people look up and fill the name view.
        if(!actor.isMe) {
            TextView tv_other_name = (TextView) view.findViewById(R.id.tv_other_name);
            tv_other_name.setText(actor.getName());
        }
    }
}
