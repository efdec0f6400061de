/*
 * Extends WebSocketAbstractionLayer with a connectivity id given at construction, plus a user name
 * and id set later through setUserInformation.
 */
package com.ralrano.java.realtime.core;

@SuppressWarnings("unused")
public abstract class RalranoWebSocketAbstractionLayer extends WebSocketAbstractionLayer{
    protected String X_RALRANO_CONNECTIVITY_ID;
    protected String username;
    protected String userId;

    public RalranoWebSocketAbstractionLayer(String url, WebSocketListener webSocketListener, String xRalranoConnectivityId) {
        super(url, webSocketListener);
        this.X_RALRANO_CONNECTIVITY_ID = xRalranoConnectivityId;
    }

    /**
     * Until this is called, username and userId stay null.
     */
    public void setUserInformation(String username, String userId){
        this.username = username;
        this.userId = userId;
    }

}
