/*
 * One chat line, passed to a ChatListener's onSimpleChatMessage; as a ChatMessage it can sit in a
 * ChatMessageList, which fills its private fields with Gson.
 */
package com.ralrano.java.realtime.core.models.connectivity.chat;

import com.ralrano.java.realtime.core.listeners.ChatListener;
import com.ralrano.java.realtime.core.listeners.RalranoListener;

/**
 * A chat to a user (receiverId set) or to a group (groupId set).
 */
public class SimpleChatMessage extends ChatMessage {
    private String senderId;
    private String receiverId;
    /**
     * Gson leaves this null when the JSON has no groupId, as for a chat to one user.
     */
    private String groupId;
    private String message;

    /**
     * The listener must be a ChatListener, or the cast throws ClassCastException.
     */
    @Override
    public void onMessageReceived(RalranoListener ralranoListener) {
        ((ChatListener) ralranoListener).onSimpleChatMessage(this);
    }

    public String getSenderId() {
        return senderId;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getMessage() {
        return message;
    }
}
