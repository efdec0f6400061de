/*
 * Base type for chat notifications that carry a long date field; its own onMessageReceived ignores
 * the listener, so only subclasses that override it reach a handler.
 */
package com.ralrano.java.realtime.core.models.connectivity.chat;

import com.ralrano.java.realtime.core.RalranoConnectivityMessage;
import com.ralrano.java.realtime.core.listeners.RalranoListener;

public abstract class ChatMessage extends RalranoConnectivityMessage {
    private long date;

    @Override
    public void onMessageReceived(RalranoListener generalListener) {

    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
