/*
 * Adds a periodic heartbeat to the STOMP socket. Once the server's CONNECTED frame is handled, a
 * java.util.Timer sends a newline every heartbeatPeriod milliseconds while the socket is alive.
 * disconnect stops that timer before the STOMP DISCONNECT is sent.
 */
package com.ralrano.java.realtime.android.websocket;

import android.util.Log;

import com.ralrano.java.Timber;

import java.net.URI;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public abstract class RalranoStompWebSocket extends StompWebSocket {
    private static final String TAG = "RalranoSdk->" + RalranoStompWebSocket.class.getSimpleName();
    /**
     * Milliseconds, 40 * 1000 = 40000 by default. StompWebSocket.onConnected may overwrite it with
     * the second value of the server's heart-beat header before the timer is scheduled.
     */
    Integer heartbeatPeriod = 40 * 1000;
    private Timer heartbeatTimer;

    public RalranoStompWebSocket(URI url, Map<String, String> extraHeaders, StompWebSocketEventHandler eventHandler) {
        super(url, extraHeaders, eventHandler);
    }

    protected void setHeartbeatPeriod(Integer heartbeatPeriod) {
        this.heartbeatPeriod = heartbeatPeriod;
    }

    @Override
    protected final void onConnected(StompMessage stompMessage) {
        // The superclass goes first, so any heart-beat period from the server is stored before
        // startHeartbeatTimer reads heartbeatPeriod.
        super.onConnected(stompMessage);
        startHeartbeatTimer();
    }

    @Override
    public final void disconnect() {
        if (isAlive()) {
            stopHeartbeatTimer();
            super.disconnect();
        }
    }

    protected void startHeartbeatTimer() {
        // Cancels any earlier timer so a second CONNECTED frame doesn't leave two timers sending
        // heartbeats.
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
        }
        heartbeatTimer = new Timer();
        // The first heartbeat fires one full period after connecting and then repeats every
        // period, on the Timer's own background thread.
        heartbeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isAlive()) {
                    try {
                        sendHeartbeat();
                        Timber.log(Log.INFO, "heartbeat");
                    } catch (final WebSocketException e) {
                        // A failed send cancels the timer for good. Heartbeats resume only when
                        // startHeartbeatTimer is called again on the next onConnected.
                        heartbeatTimer.cancel();
                        Timber.log(Log.ERROR, e, "Error sending heartbeat");
                    }
                } else {
                    // The connection was closed without disconnect, so this timer stops itself.
                    heartbeatTimer.cancel();
                }
            }
        }, heartbeatPeriod, heartbeatPeriod);
    }

    protected void stopHeartbeatTimer() {
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
        }
    }
}
