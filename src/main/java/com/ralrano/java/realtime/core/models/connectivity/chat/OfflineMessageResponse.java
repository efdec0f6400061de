package com.ralrano.java.realtime.core.models.connectivity.chat;

import com.google.gson.JsonObject;

/**
 * The chat messages the user has not acknowledged yet, such as those sent while it was offline;
 * once given here they count as delivered.
 */
public class OfflineMessageResponse extends ChatMessageList {

    public static OfflineMessageResponse get(JsonObject json) {
        return read(json, new OfflineMessageResponse());
    }
}
