/*
 * Reports userId joining groupId to a ChatListener's onChatGroupUserJoinedMessage; as a
 * ChatMessage it can also sit in a ChatMessageList, which fills it with Gson.
 */
package com.ralrano.java.realtime.core.models.connectivity.chat;

import com.ralrano.java.realtime.core.listeners.ChatListener;
import com.ralrano.java.realtime.core.listeners.RalranoListener;

/**
 * Chat event for a user joining a group.
 */
public class UserJoinedMessage extends ChatMessage {
    private String userId;
    private String groupId;

    /**
     * Any listener that is not a ChatListener makes this cast throw ClassCastException.
     */
    @Override
    public void onMessageReceived(RalranoListener ralranoListener) {
        ((ChatListener) ralranoListener).onChatGroupUserJoinedMessage(this);
    }

    public String getUserId() {
        return userId;
    }

    public String getGroupId() {
        return groupId;
    }
}
