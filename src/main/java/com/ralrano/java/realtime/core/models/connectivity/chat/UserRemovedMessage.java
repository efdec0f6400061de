/*
 * Mirrors the user-added message for removals, holding the remover, removed user and group ids
 * plus the inherited date, and on receipt delivers itself to a ChatListener via
 * onChatGroupUserRemovedMessage.
 */
package com.ralrano.java.realtime.core.models.connectivity.chat;

import com.ralrano.java.realtime.core.listeners.RalranoListener;
import com.ralrano.java.realtime.core.listeners.ChatListener;

public class UserRemovedMessage extends ChatMessage {
    private String removerUserId;
    private String removedUserId;
    private String groupId;

    @Override
    public void onMessageReceived(RalranoListener generalListener) {
        // A listener that is not a ChatListener fails this cast with ClassCastException, so the
        // removal callback is never reached for it.
        ChatListener chatListener = (ChatListener) generalListener;
        chatListener.onChatGroupUserRemovedMessage(this);
    }

    public String getRemoverUserId() {
        return removerUserId;
    }

    public void setRemoverUserId(String removerUserId) {
        this.removerUserId = removerUserId;
    }

    public String getRemovedUserId() {
        return removedUserId;
    }

    public void setRemovedUserId(String removedUserId) {
        this.removedUserId = removedUserId;
    }
    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
