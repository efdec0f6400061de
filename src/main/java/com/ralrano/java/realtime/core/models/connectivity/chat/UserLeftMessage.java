/*
 * Reports userId leaving groupId to a ChatListener's onChatGroupUserLeftMessage; as a ChatMessage
 * it can also sit in a ChatMessageList, which fills it with Gson.
 */
package com.ralrano.java.realtime.core.models.connectivity.chat;

import com.ralrano.java.realtime.core.listeners.ChatListener;
import com.ralrano.java.realtime.core.listeners.RalranoListener;

/**
 * Chat event for a user leaving a group.
 */
public class UserLeftMessage extends ChatMessage {
    private String userId;
    private String groupId;

    /**
     * Any listener that is not a ChatListener makes this cast throw ClassCastException.
     */
    @Override
    public void onMessageReceived(RalranoListener ralranoListener) {
        ((ChatListener) ralranoListener).onChatGroupUserLeftMessage(this);
    }

    public String getUserId() {
        return userId;
    }

    public String getGroupId() {
        return groupId;
    }
}
