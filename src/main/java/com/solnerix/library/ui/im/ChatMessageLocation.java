/*
 * Location-type message that only reports MSG_TYPE_LOCATION; createView returns null and fillView
 * does nothing, while construction still adds it to the sender's session.
 */
package com.solnerix.library.ui.im;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ChatMessageLocation extends ChatMessage {
    public ChatMessageLocation(ChatActor sender, long messageId, long sendTime) {
        super( sender, messageId, sendTime);
    }

    @Override
    public int getMsgType() {
        return ChatMessage.MSG_TYPE_LOCATION;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        return null;
    }

    @Override
    public void fillView(View view) {

    }
}
