package com.ralrano.java.realtime.core.models.connectivity.chat;

import com.ralrano.java.realtime.core.listeners.ChatListener;
import com.ralrano.java.realtime.core.listeners.RalranoListener;

/**
 * The user was invited to a chat group, and may join it now.
 */
public class ChatGroupInvitationMessage extends ChatMessage {
    private String inviterUserId;
    private String groupId;

    @Override
    public void onMessageReceived(RalranoListener ralranoListener) {
        ((ChatListener) ralranoListener).onChatGroupInvitationMessage(this);
    }

    public String getInviterUserId() {
        return inviterUserId;
    }

    public String getGroupId() {
        return groupId;
    }
}
