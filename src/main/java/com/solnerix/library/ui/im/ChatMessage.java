/*
 * Base for chat messages: defines the integer message types and states, plus a registry that maps
 * each type to its class and whose size drives the adapter's view-type count. A new message takes
 * its session from the sender and starts as NEW for the local user or ARRIVED otherwise. It then
 * adds itself to the session, which uses that state to decide whether to queue and commit it or to
 * file it by id. Subclasses report their type and build and fill their list row.
 */
package com.solnerix.library.ui.im;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class ChatMessage {
    /**
     * 文字
     */
    public static final int MSG_TYPE_TEXT = 1;
    /**
     * 图片
     */
    public static final int MSG_TYPE_IMAGE = 2;
    /**
     * 语音
     */
    public static final int MSG_TYPE_VOICE = 3;
    /**
     * 视频
     */
    public static final int MSG_TYPE_VIDEO = 4;
    /**
     * 文件
     */
    public static final int MSG_TYPE_FILE = 5;
    /**
     * 地址
     */
    public static final int MSG_TYPE_LOCATION = 6;
    /**
     * 名片
     */
    public static final int MSG_TYPE_NAME_CARD = 7;
    /**
     * 通知
     */
    public static final int MSG_TYPE_ALERT = 8;
    /**
     * 红包
     */
    public static final int MSG_TYPE_RED_PACKET = 9;
    /**
     * 链接
     */
    public static final int MSG_TYPE_LINK = 10;
    /**
     * 对象
     */
    public static final int MSG_TYPE_OBJECT = 11;
    /**
     * 命令
     */
    public static final int MSG_TYPE_COMMAND = 12;

    /**
     * Twelve entries, one per MSG_TYPE constant. Its size sets the adapter's view-type range, so a
     * type without an entry here falls outside it: an own message of an unregistered type 13 would
     * get view type 26 while the count is 26.
     */
    private static final SparseArray<Class<? extends ChatMessage>> MESSAGE_TYPES =
            new SparseArray<Class<? extends ChatMessage>>();

    static {
        MESSAGE_TYPES.put(MSG_TYPE_TEXT, ChatMessageText.class);
        MESSAGE_TYPES.put(MSG_TYPE_IMAGE, ChatMessageImage.class);
        MESSAGE_TYPES.put(MSG_TYPE_VOICE, ChatMessageVoice.class);
        MESSAGE_TYPES.put(MSG_TYPE_VIDEO, ChatMessageVideo.class);
        MESSAGE_TYPES.put(MSG_TYPE_FILE, ChatMessageFile.class);
        MESSAGE_TYPES.put(MSG_TYPE_LOCATION, ChatMessageLocation.class);
        MESSAGE_TYPES.put(MSG_TYPE_NAME_CARD, ChatMessageNameCard.class);
        MESSAGE_TYPES.put(MSG_TYPE_ALERT, ChatMessageAlert.class);
        MESSAGE_TYPES.put(MSG_TYPE_RED_PACKET, ChatMessageRedPacket.class);
        MESSAGE_TYPES.put(MSG_TYPE_LINK, ChatMessageLink.class);
        MESSAGE_TYPES.put(MSG_TYPE_OBJECT, ChatMessageObject.class);
        MESSAGE_TYPES.put(MSG_TYPE_COMMAND, ChatMessageCommand.class);
    }

    /**
     * The constructor only assigns NEW or ARRIVED. ChatSession treats NEW and SENDING as temporary
     * and commits them with SENT.
     */
    public static final int MSG_STATE_NEW = 1;
    public static final int MSG_STATE_SENDING = 2;
    public static final int MSG_STATE_SENT = 3;
    public static final int MSG_STATE_SEND_FAIL = 4;
    public static final int MSG_STATE_PEER_ARRIVED = 5;
    public static final int MSG_STATE_PEER_READED = 6;
    public static final int MSG_STATE_ARRIVED = 101;
    public static final int MSG_STATE_READED = 102;

    public final ChatActor sender;
    public final ChatSession session;
    /**
     * Not final, because the temporary id is replaced by the final one when the session commits
     * the message.
     */
    private long messageId;
    private long sendTime;
    private int state;

    public ChatMessage(ChatActor sender, long messageId, long sendTime) {
        this.sender = sender;
        this.session = sender.session;
        this.messageId = messageId;
        this.sendTime = sendTime;
        // Own messages start as NEW, so ChatSession.addMessage queues and commits them. Others
        // start as ARRIVED and are filed by their id directly.
        if(sender.isMe) {
            state = MSG_STATE_NEW;
        } else {
            state = MSG_STATE_ARRIVED;
        }
        // Runs before any subclass constructor body, so addMessage sees only the fields set above;
        // it reads just the id and the state.
        session.addMessage(this);
    }

    public abstract int getMsgType();

    public abstract View createView(LayoutInflater inflater, ViewGroup parent);

    public abstract void fillView(View view);

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Counts registered types, so the value is 12 as long as every constant has an entry.
     */
    public static int getMessageTypeCount() {
        return MESSAGE_TYPES.size();
    }

}
