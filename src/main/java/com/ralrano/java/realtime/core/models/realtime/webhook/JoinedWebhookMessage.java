/*
 * Passes the webhook's text and the userId it concerns to a MatchListener's
 * onJoinedWebhookMessage. The class sets no field itself, and any other listener type makes the
 * cast throw ClassCastException.
 */
package com.ralrano.java.realtime.core.models.realtime.webhook;

import com.ralrano.java.realtime.core.RalranoMatchMessage;
import com.ralrano.java.realtime.core.listeners.MatchListener;
import com.ralrano.java.realtime.core.listeners.RalranoListener;

/**
 * The game's webhook's answer to a player joining.
 */
public class JoinedWebhookMessage extends RalranoMatchMessage {
    private String userId;
    private String message;

    @Override
    protected void onMessageReceived(RalranoListener ralranoListener) {
        ((MatchListener) ralranoListener).onJoinedWebhookMessage(this);
    }

    public String getUserId() {
        return userId;
    }

    public String getMessage() {
        return message;
    }
}
