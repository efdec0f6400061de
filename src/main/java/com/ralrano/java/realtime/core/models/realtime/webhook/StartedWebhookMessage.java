/*
 * Passes the webhook's text to a MatchListener's onStartedWebhookMessage; a listener of any other
 * type makes the cast throw ClassCastException, and the class sets no field itself.
 */
package com.ralrano.java.realtime.core.models.realtime.webhook;

import com.ralrano.java.realtime.core.RalranoMatchMessage;
import com.ralrano.java.realtime.core.listeners.MatchListener;
import com.ralrano.java.realtime.core.listeners.RalranoListener;

/**
 * The game's webhook's answer to the match starting.
 */
public class StartedWebhookMessage extends RalranoMatchMessage {
    private String message;

    @Override
    protected void onMessageReceived(RalranoListener ralranoListener) {
        ((MatchListener) ralranoListener).onStartedWebhookMessage(this);
    }

    public String getMessage() {
        return message;
    }
}
