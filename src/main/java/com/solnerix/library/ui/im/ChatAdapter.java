package com.solnerix.library.ui.im;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class ChatAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ChatSession session;

    public ChatAdapter(Context context, ChatSession session) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.session = session;
    }

    @Override
    public int getCount() {
        return session.getMessageCount();
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    @Override
    public long getItemId(int position) {
        return getMessage(position).getMessageId();
    }

    @Override
    public boolean hasStableIds() {
        // Stable ids assume every message in the session has a distinct message id.
        return true;
    }

    /**
     * 区分me和other
     *
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        ChatMessage msg = getMessage(position);
        // Own messages use type ids shifted by the type count plus one, so views for "me" and "other" are
        // never recycled into each other. With 12 types, an own text message gets 14 and another
        // person's gets 1.
        return msg.sender.isMe ? ChatMessage.getMessageTypeCount() + 1 + msg.getMsgType() : msg.getMsgType();
    }

    private ChatMessage getMessage(int position) {
        return session.getMessage(position);
    }

    @Override
    public int getViewTypeCount() {
        return (ChatMessage.getMessageTypeCount() + 1) * 2;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessage msg = getMessage(position);
        // Only a null convertView is inflated. A recycled view is refilled in place, so fillView
        // must set everything it displays.
        if(convertView == null) {
            convertView = msg.createView( inflater, parent);
        }
        msg.fillView( convertView);
        return convertView;
    }
}
