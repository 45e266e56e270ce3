/*
 * Holds one conversation's participants and its messages in display order. Messages with final ids
 * live in an ArrayDequeList kept sorted by id, and the smallest and largest ids are cached so most
 * inserts go straight to an end. Temporary messages wait in a separate list, which getMessage and
 * getMessageCount place after the sorted ones. commitTempMessage moves a temporary message into
 * the sorted list under its final id, and addMessage routes each new message by its state.
 */
package com.solnerix.library.ui.im;

import android.util.SparseArray;

import com.solnerix.library.utils.ArrayDequeList;

import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;

public class ChatSession {
    private final SparseArray<ChatActor> actors = new SparseArray<>();
    private int meId;
    /**
     * Only increases, so removing an actor never lets its id be handed out again.
     */
    private int actorIdSeq = 0;

    private static Comparator<ChatMessage> messageIdComparator = new Comparator<ChatMessage>() {
        @Override
        public int compare(ChatMessage lhs, ChatMessage rhs) {
            // Compares instead of subtracting, so ids far apart cannot overflow into the wrong
            // sign.
            return (lhs.getMessageId() < rhs.getMessageId()? -1 : (lhs.getMessageId() == rhs.getMessageId()? 0 : 1));
        }
    };

    /**
     * 该会话中所有的消息(Message)
     */
    private ArrayDequeList<ChatMessage> messages;
    /**
     * 该会话中正在发送/接收的消息，这是一个临时消息的有序队列。
     */
    private LinkedList<ChatMessage> tempMessages;
    /**
     * Cached bounds that let addMessage put an incoming id at either end without sorting; they are
     * read only when messages is non-empty.
     */
    private long minMessageId;
    private long maxMessageId;
    /**
     * Starts at 1 and only grows, so requestTempMessageId hands out 1, 2, 3 and so on.
     */
    private long tempMessageId = 1;

    public ChatSession() {
        this.messages = new ArrayDequeList<ChatMessage>();
        this.tempMessages = new LinkedList<ChatMessage>();
    }

    //消息体
    public int getMessageCount() {
        return messages.size() + tempMessages.size();
    }

    public ChatMessage getMessage(int position) {
        // Positions below messages.size() index the sorted list and the rest index the temporary
        // queue: with 5 committed and 2 temporary messages, position 6 is tempMessages.get(1).
        return position < messages.size()? messages.get(position) : tempMessages.get(position - messages.size());
    }

    public long requestTempMessageId() {
        return tempMessageId++;
    }

    /**
     * 将临时消息(Message)变为正式消息。
     * @param tempMessageId 原临时消息的实例ID
     * @param messageId 消息的正式ID
     * @param status 更新后的状态
     */
    public void commitTempMessage(long tempMessageId, long messageId, int status) {
        // Searches the temporary queue in order and acts only on the first message with a matching
        // id.
        Iterator<ChatMessage> i = tempMessages.iterator();
        while(i.hasNext()) {
            ChatMessage m = i.next();
            if(m.getMessageId() == tempMessageId) {
                // Removed through the iterator, so the list is not changed under the loop.
                i.remove();
                m.setMessageId(messageId);
                m.setState(status);

                // The cached bounds are refreshed from both ends of the sorted list after the insert.
                if(messages.size() != 0) {
                    //已排序的集合，按照消息id从小到大排序
                    messages.addLastAndSort(m, messageIdComparator);
                } else {
                    //消息为空直接入最后一个
                    messages.addLast(m);
                }
                minMessageId = messages.get(0).getMessageId();
                maxMessageId = messages.get(messages.size() - 1).getMessageId();
                return;
            }
        }
        // Reached when no temporary message has the given id, including one that was already
        // committed.
        throw new IllegalArgumentException("Template Message with Id = " + tempMessageId + " not found");
    }

    //发送一条消息
    public void sendChatMessage(ChatMessage chatMessage) {

    }


    public void addMessage(ChatMessage message) {
        //如果是我自己发出的消息
        if(message.getState() == ChatMessage.MSG_STATE_NEW || message.getState() == ChatMessage.MSG_STATE_SENDING) {
            // Own NEW or SENDING messages are queued and then committed at once, taking the
            // current time in milliseconds as the final id and SENT as the state.
            tempMessages.addLast(message);
            //转成正式消息
            commitTempMessage(message.getMessageId(), System.currentTimeMillis(), ChatMessage.MSG_STATE_SENT);
        } else {
            // Incoming messages keep their own id: with ids 5 to 9 stored, id 3 goes to the front,
            // id 12 to the back, and id 7 goes through addLastAndSort.
            long msgId = message.getMessageId();
            if(messages.isEmpty()) {
                messages.addLast(message);
                minMessageId = msgId;
                maxMessageId = msgId;
            } else if(msgId < minMessageId) {
                messages.addFirst(message);
                minMessageId = msgId;
            } else if(msgId > maxMessageId) {
                messages.addLast(message);
                maxMessageId = msgId;
            } else {
                // An id equal to a cached bound also comes here, as does any duplicate.
                messages.addLastAndSort(message, messageIdComparator);
            }
        }
    }



    public int addActor(ChatActor actor) {
        // Post-increment, so the first actor gets id 0.
        int actorId = actorIdSeq++;
        actors.put(actorId, actor);
        if(actor.isMe) {
            // Only the latest isMe actor is remembered; if none was marked, meId stays 0 and me()
            // returns the first actor.
            meId = actorId;
        }
        return actorId;
    }

    public void removeActor(int actorId) {
        // If the removed actor had meId, me() then returns null, because SparseArray.get gives
        // null for a missing key.
        actors.remove(actorId);
    }

    public ChatActor me() {
        return actors.get(meId);
    }
}
