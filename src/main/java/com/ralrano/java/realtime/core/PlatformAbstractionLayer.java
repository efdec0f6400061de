/*
 * Lets a platform give the realtime core two things: senders built for a connector client, a
 * destination and a payload map, and error logging. ConnectorClient logs through it when it drops
 * a message while not connected, cannot read or handle a message, or gets a socket error.
 */
package com.ralrano.java.realtime.core;

import java.util.Map;

/**
 * What a platform supplies to the realtime APIs: senders for outgoing frames and error logging.
 */
public interface PlatformAbstractionLayer {

    RalranoSender getSender(ConnectorClient connectorClient, String destination, Map<String, Object> data);

    /**
     * The four getSender overloads differ only in whether extra headers and a Completer are
     * passed.
     */
    RalranoSender getSender(ConnectorClient connectorClient, String destination, Map<String, Object> data, Completer completer);

    RalranoSender getSender(ConnectorClient connectorClient, String destination, Map<String, String> extraHeader, Map<String, Object> data);

    RalranoSender getSender(ConnectorClient connectorClient, String destination, Map<String, String> extraHeader, Map<String, Object> data, Completer completer);

    void logError(String message);

    void logError(String message, Throwable e);
}
