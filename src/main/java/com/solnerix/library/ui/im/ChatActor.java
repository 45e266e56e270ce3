/*
 * Base type for chat participants. Building one registers it with its session, which returns the
 * sequential id kept in actorId; subclasses supply the name and the avatar.
 */
package com.solnerix.library.ui.im;

import android.graphics.drawable.Drawable;

public abstract class ChatActor {
    public final int actorId;
    public final ChatSession session;
    public final boolean isMe;

    public ChatActor(ChatSession session, boolean isMe) {
        this.session = session;
        this.actorId = session.addActor(this);
        this.isMe = isMe;
    }

    public ChatActor(ChatSession session) {
        this(session, false);
    }

    public abstract String getName();

    public abstract Drawable getAvatar();
}
