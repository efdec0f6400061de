package com.ralrano.java.realtime.core.listeners;

import com.ralrano.java.realtime.core.models.exception.ExceptionMessage;

/**
 * Hears the messages about the connection itself, on connectivity and match connections.
 */
public interface RealtimeSdkListener extends RalranoListener {

    /**
     * The server could not do something it was sent without a request for a reply.
     */
    void onException(ExceptionMessage exceptionMessage);
}
