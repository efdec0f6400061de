/*
 * Passes a private chat from senderId to a MatchListener's onDirectChatMessage. The class sets
 * none of its fields itself, and a listener that is not a MatchListener makes the cast throw
 * ClassCastException.
 */
package com.ralrano.java.realtime.core.models.realtime.chat;

import com.ralrano.java.realtime.core.RalranoMatchMessage;
import com.ralrano.java.realtime.core.listeners.MatchListener;
import com.ralrano.java.realtime.core.listeners.RalranoListener;

/**
 * A chat another player of the match sent to this user only.
 */
public class DirectChatMessage extends RalranoMatchMessage {
    private String senderId;
    private String message;

    @Override
    protected void onMessageReceived(RalranoListener ralranoListener) {
        ((MatchListener) ralranoListener).onDirectChatMessage(this);
    }

    public String getSenderId() {
        return senderId;
    }

    public String getMessage() {
        return message;
    }
}
