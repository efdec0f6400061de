/*
 * Carries a chat group membership change, who added whom to which group, and on receipt hands
 * itself to the listener as a ChatListener through onChatGroupUserAddedMessage, so its fields must
 * be set before dispatch.
 */
package com.ralrano.java.realtime.core.models.connectivity.chat;

import com.ralrano.java.realtime.core.listeners.RalranoListener;
import com.ralrano.java.realtime.core.listeners.ChatListener;

public class UserAddedMessage extends ChatMessage {
    private String adderUserId;
    private String addedUserId;
    private String groupId;

    @Override
    public void onMessageReceived(RalranoListener generalListener) {
        // The cast assumes the caller passes a ChatListener; any other RalranoListener throws
        // ClassCastException before the callback runs.
        ChatListener chatListener = (ChatListener) generalListener;
        chatListener.onChatGroupUserAddedMessage(this);
    }

    public String getAdderUserId() {
        return adderUserId;
    }

    public void setAdderUserId(String adderUserId) {
        this.adderUserId = adderUserId;
    }

    public String getAddedUserId() {
        return addedUserId;
    }

    public void setAddedUserId(String addedUserId) {
        this.addedUserId = addedUserId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
