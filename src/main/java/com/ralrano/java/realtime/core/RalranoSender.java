/*
 * Holds one outgoing request (connector, destination, headers and payload) and sends it through
 * ConnectorClient in one of two ways. send waits for the JSON reply and hands it to the optional
 * completer before returning it, while sendFast sends without a reply.
 */
package com.ralrano.java.realtime.core;

import com.google.gson.JsonObject;

import java.io.NotActiveException;
import java.util.Map;

@SuppressWarnings("unused")
public class RalranoSender {
    protected ConnectorClient connectorClient;
    protected String destination;
    protected Map<String, String> extraHeader;
    protected Map<String ,Object> data;
    protected Completer completer;

    public RalranoSender(ConnectorClient connectorClient, String destination, Map<String, String> extraHeader, Map<String, Object> data, Completer completer){
        this.connectorClient = connectorClient;
        this.destination = destination;
        this.extraHeader = extraHeader;
        this.data = data;
        this.completer = completer;
    }

    public JsonObject send() throws NotActiveException {
        // If connectorClient.send throws NotActiveException, completeResponse is never reached.
        JsonObject response = connectorClient.send(destination, data, extraHeader);
        completeResponse(response);
        return response;
    }

    public void sendFast(){
        connectorClient.sendFast(destination, data, extraHeader);
    }

    protected void completeResponse(JsonObject response){
        // With no completer, the response is only returned to the caller.
        if (completer != null)
            completer.execute(response);
    }

}
