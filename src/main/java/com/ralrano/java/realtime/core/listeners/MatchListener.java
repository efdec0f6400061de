/*
 * Callbacks for a match connection. Its eleven methods line up with the eleven type names in
 * RalranoMatchMessage: five match messages, three chat kinds and three webhook outcomes. Exception
 * messages on a match connection do not come here, because RealtimeSdkListener.onException takes
 * those.
 */
package com.ralrano.java.realtime.core.listeners;

import com.ralrano.java.realtime.core.models.realtime.chat.DirectChatMessage;
import com.ralrano.java.realtime.core.models.realtime.chat.MasterMessage;
import com.ralrano.java.realtime.core.models.realtime.chat.MatchChatMessage;
import com.ralrano.java.realtime.core.models.realtime.match.MatchDisconnectMessage;
import com.ralrano.java.realtime.core.models.realtime.match.MatchEndedMessage;
import com.ralrano.java.realtime.core.models.realtime.match.MatchEvent;
import com.ralrano.java.realtime.core.models.realtime.match.MatchJoinedMessage;
import com.ralrano.java.realtime.core.models.realtime.match.MatchStartedMessage;
import com.ralrano.java.realtime.core.models.realtime.webhook.JoinedWebhookMessage;
import com.ralrano.java.realtime.core.models.realtime.webhook.StartedWebhookMessage;
import com.ralrano.java.realtime.core.models.realtime.webhook.WebhookErrorMessage;

/**
 * Hears what happens in a match: its players, its events and chat, and the game's webhooks.
 */
public interface MatchListener extends RalranoListener {

    void onMatchJoinedMessage(MatchJoinedMessage matchJoinedMessage);

    void onMatchStartedMessage(MatchStartedMessage matchStartedMessage);

    void onMatchEvent(MatchEvent matchEvent);

    void onMatchChatMessage(MatchChatMessage matchChatMessage);

    void onDirectChatMessage(DirectChatMessage directChatMessage);

    void onMasterMessage(MasterMessage masterMessage);

    /**
     * Ending and disconnecting arrive as separate types, .MatchEndedMessage and
     * .MatchDisconnectMessage. A listener that must clean up when a match stops therefore has to
     * handle both methods.
     */
    void onMatchEndedMessage(MatchEndedMessage matchEndedMessage);

    void onMatchDisconnectMessage(MatchDisconnectMessage matchDisconnectMessage);

    /**
     * The three webhook methods match the .JoinedWebhookMessage, .StartedWebhookMessage and
     * .WebhookErrorMessage types. Failures come through onWebhookErrorMessage, not through the
     * other two.
     */
    void onJoinedWebhookMessage(JoinedWebhookMessage joinedWebhookMessage);

    void onStartedWebhookMessage(StartedWebhookMessage startedWebhookMessage);

    void onWebhookErrorMessage(WebhookErrorMessage webhookErrorMessage);
}
