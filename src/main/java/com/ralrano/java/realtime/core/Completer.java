package com.ralrano.java.realtime.core;

import com.google.gson.JsonObject;

/**
 * Work done on a reply after a sender got it.
 */
public interface Completer {

    /**
     * @param response the reply, or null when none came in time.
     */
    void execute(JsonObject response);
}
