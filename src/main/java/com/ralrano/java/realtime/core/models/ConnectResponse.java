package com.ralrano.java.realtime.core.models;

/**
 * Who the server knows the connection as, from its CONNECTED frame.
 */
public class ConnectResponse {
    private final String username;
    private final String userId;

    public ConnectResponse(String username, String userId) {
        this.username = username;
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public String getUserId() {
        return userId;
    }
}
