/*
 * Gives the core realtime layer its senders and error logging. Each getSender overload calls the
 * one five-argument RalranoSender constructor and passes null for whichever of extraHeader or
 * completer the caller left out.
 */
package com.ralrano.java.realtime.android;

import android.util.Log;

import com.ralrano.java.Timber;
import com.ralrano.java.realtime.core.RalranoSender;
import com.ralrano.java.realtime.core.Completer;
import com.ralrano.java.realtime.core.ConnectorClient;
import com.ralrano.java.realtime.core.PlatformAbstractionLayer;

import java.util.Map;

/**
 * Android platform layer that builds RalranoSender instances and routes error logging to Timber.
 */
public class AndroidPlatform implements PlatformAbstractionLayer {

    @Override
    public RalranoSender getSender(ConnectorClient connectorClient, String destination, Map<String, Object> data) {
        // Neither extra headers nor a completer is given, so both slots are null.
        return new RalranoSender(connectorClient,destination,null, data, null);

    }

    @Override
    public RalranoSender getSender(ConnectorClient connectorClient, String destination, Map<String, Object> data, Completer completer) {
        // Only the completer is given, so the header slot stays null.
        return new RalranoSender(connectorClient,destination,null, data, completer);

    }

    @Override
    public RalranoSender getSender(ConnectorClient connectorClient, String destination, Map<String, String> extraHeader, Map<String, Object> data) {
        // Only the headers are given, so the completer slot is null.
        return new RalranoSender(connectorClient,destination,extraHeader, data, null);

    }

    @Override
    public RalranoSender getSender(ConnectorClient connectorClient, String destination, Map<String, String> extraHeader, Map<String, Object> data, Completer completer) {
        return new RalranoSender(connectorClient,destination,extraHeader, data, completer);

    }

    @Override
    public void logError(String message) {

        // Logged at Log.ERROR with no throwable attached.
        Timber.log(Log.ERROR, message);
    }

    @Override
    public void logError(String message, Throwable e) {
        // Timber takes the throwable before the message, the reverse of this method's parameter
        // order.
        Timber.log(Log.ERROR, e, message);
    }
}
