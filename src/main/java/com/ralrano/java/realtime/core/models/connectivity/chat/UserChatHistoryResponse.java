package com.ralrano.java.realtime.core.models.connectivity.chat;

import com.google.gson.JsonObject;

/**
 * The chats the user sent to or got from other users since the date asked for.
 */
public class UserChatHistoryResponse extends ChatMessageList {

    public static UserChatHistoryResponse get(JsonObject json) {
        return read(json, new UserChatHistoryResponse());
    }
}
