/*
 * Base for the Android connectivity API; its constructor hands the given AndroidPlatform to the
 * inherited connectorClient.
 */
package com.ralrano.java.realtime.android;

import com.ralrano.java.realtime.core.RalranoConnectivityMethods;

public abstract class RalranoConnectivityAndroidApi extends RalranoConnectivityMethods {

    protected RalranoConnectivityAndroidApi(AndroidPlatform platform) {
        connectorClient.setPlatformAbstractionLayer(platform);
    }
}
