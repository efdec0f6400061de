package com.ralrano.java.realtime.core.models.connectivity.chat;


/**
 * The id of a chat group just created; its creator is its owner.
 */
public class ChatGroupCreationResponse {
    private String groupId;

    public String getGroupId() {
        return groupId;
    }
}
