/*
 * Turns a reply's "messages" array into one list of ChatMessage subclasses, keeping the JSON
 * order: read looks up each element's "_type" in RalranoConnectivityMessageFactory and lets Gson
 * build that class.
 */
package com.ralrano.java.realtime.core.models.connectivity.chat;

import com.ralrano.java.realtime.core.models.connectivity.RalranoConnectivityMessageFactory;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A reply holding chat messages of several kinds, oldest first, each read as the class its
 * "_type" names.
 */
public abstract class ChatMessageList {
    private final List<ChatMessage> messages = new ArrayList<>();

    public List<ChatMessage> getMessages() {
        return messages;
    }

    /**
     * The json must hold a "messages" array whose elements each carry a "_type" string, or the
     * loop throws. Returns the list it was given, so each subclass's get returns its own type.
     */
    protected static <T extends ChatMessageList> T read(JsonObject json, T list) {
        Gson gson = new Gson();
        for (JsonElement element : json.getAsJsonArray("messages")) {
            String type = element.getAsJsonObject().get("_type").getAsString();
            list.getMessages().add((ChatMessage) gson.fromJson(element, RalranoConnectivityMessageFactory.getClass(type)));
        }
        return list;
    }
}
