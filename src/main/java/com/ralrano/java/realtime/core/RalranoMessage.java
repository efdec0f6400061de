package com.ralrano.java.realtime.core;

import com.ralrano.java.realtime.core.listeners.RalranoListener;

/**
 * A message the server sends unasked, read from its JSON by the class its "_type" names.
 */
public abstract class RalranoMessage {
    public static String EXCEPTION_MESSAGE = ".ExceptionMessage";

    /**
     * Hands this message to the listener method of its kind.
     */
    protected abstract void onMessageReceived(RalranoListener ralranoListener);
}
