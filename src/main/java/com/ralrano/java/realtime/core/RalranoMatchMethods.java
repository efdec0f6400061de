/*
 * Match-level actions built on RalranoMatchApi: direct messages, match chat, result reporting and
 * events. Destinations embed a user id or the inherited matchId in the path. Three methods wait on
 * sendAndReceive for a reply, while sendEvent builds its sender through getSender and calls
 * sendFast, returning nothing.
 */
package com.ralrano.java.realtime.core;

import com.ralrano.java.internal.RalranoResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public abstract class RalranoMatchMethods extends RalranoMatchApi {

    /*************************************/
    // state methods
    /*************************************/
    public RalranoResponse<Void> directToUser(String userId, String message) {
        // The id is joined into the path as text, so userId "u42" gives "/app/direct.u42" and a
        // null id gives "/app/direct.null".
        String destination = "/app/direct." + userId;

        Map<String, Object> apiParamData = new HashMap<>();
        setApiParamData("message", message, apiParamData);

        return sendAndReceive(destination, apiParamData, Void.class);
    }

    public RalranoResponse<Void> sendChatToMatch(String message) {
        // matchId is read at call time. If it is still null, the path becomes "/app/chat.null".
        String destination = "/app/chat." + matchId;

        Map<String, Object> apiParamData = new HashMap<>();
        setApiParamData("message", message, apiParamData);

        return sendAndReceive(destination, apiParamData, Void.class);
    }

    public RalranoResponse<Void> sendMatchResult(List<String> winners) {
        String destination = "/app/challenge.result." + matchId;

        Map<String, Object> apiParamData = new HashMap<>();
        setApiParamData("winners", winners, apiParamData);

        return sendAndReceive(destination, apiParamData, Void.class);
    }

    public void sendEvent(String message, Map<String, String> data) {
        String destination = "/app/challenge." + matchId;

        Map<String, Object> apiParamData = new HashMap<>();
        setApiParamData("message", message, apiParamData);
        setApiParamData("data", data, apiParamData);

        RalranoSender sender = getSender(destination, apiParamData);
        // sendFast skips completeResponse and returns nothing, so the caller never sees a reply or
        // runs a completer for an event.
        sender.sendFast();
    }

}
