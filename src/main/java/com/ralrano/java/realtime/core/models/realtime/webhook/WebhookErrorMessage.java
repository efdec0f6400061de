/*
 * Carries a failed webhook call inside a match, an HttpStatusCode and a message text, and on
 * receipt passes itself to a MatchListener through onWebhookErrorMessage.
 */
package com.ralrano.java.realtime.core.models.realtime.webhook;

import com.ralrano.java.HttpStatusCode;
import com.ralrano.java.realtime.core.RalranoMatchMessage;
import com.ralrano.java.realtime.core.listeners.RalranoListener;
import com.ralrano.java.realtime.core.listeners.MatchListener;

public class WebhookErrorMessage extends RalranoMatchMessage {
    private HttpStatusCode httpStatus;
    private String message;

    public HttpStatusCode getHttpStatus() {
        return httpStatus;
    }

    public void setHttpStatus(HttpStatusCode httpStatus) {
        this.httpStatus = httpStatus;
    }

    public String getMessage() {
        return message;
    }

    @Override
    protected void onMessageReceived(RalranoListener generalListener) {
        // The listener must be a MatchListener or the cast throws ClassCastException before the
        // callback runs.
        MatchListener matchListener = (MatchListener) generalListener;
        matchListener.onWebhookErrorMessage(this);
    }
}
