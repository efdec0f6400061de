package com.ralrano.java.realtime.core.models.connectivity.chat;

import com.google.gson.JsonObject;

/**
 * A chat group's messages and member events since the date asked for.
 */
public class GroupChatHistoryResponse extends ChatMessageList {

    public static GroupChatHistoryResponse get(JsonObject json) {
        return read(json, new GroupChatHistoryResponse());
    }
}
