/*
 * A chat participant whose name and avatar come from a caller-supplied map under the keys "name"
 * and "headImg"; setMap must run before either getter is used.
 */
package com.solnerix.library.ui.im;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.Map;

public class Actor extends ChatActor {
    private Context context;
    private Map<String, Object> map;

    public Actor(Context context, ChatSession session) {
        // This constructor always marks the actor as not being the local user.
        super(session, false);
        this.context = context;
    }

    public Actor(Context context, ChatSession session, boolean isMe) {
        super(session, isMe);
        this.context = context;
    }

    @Override
    public String getName() {
        return (String) map.get("name");
    }


    @Override
    public Drawable getAvatar() {
        // The stored value must be a Drawable, or the cast throws ClassCastException.
        return (Drawable) map.get("headImg");
    }

    public Map<String, Object> getMap() {
        return map;
    }

    public void setMap(Map<String, Object> map) {
        this.map = map;
    }
}
