package com.ralrano.java.realtime.android;

import com.ralrano.java.realtime.core.RalranoMatchMethods;

/**
 * The API of one match: its connection goes to the match's own address.
 */
public abstract class RalranoMatchAndroidApi extends RalranoMatchMethods {

    protected RalranoMatchAndroidApi(String address, String matchId) {
        this.address = address;
        this.matchId = matchId;
        connectorClient.setPlatformAbstractionLayer(new AndroidPlatform());
    }

    @Override
    public String getServiceUrl() {
        return address;
    }
}
