/*
 * Maps the string type tag of an incoming realtime message to the class it should be built as and
 * to a coarse category, General or Challenge. Two lookup tables share the same keys: getClass
 * returns the concrete message class and getClassType the category, and both return null for a tag
 * not listed. The tables are filled once in static initializers and wrapped unmodifiable, so
 * nothing can add or replace an entry after class loading.
 */
package com.ralrano.java.realtime.core.models.realtime;

import com.ralrano.java.realtime.core.RalranoMatchMessage;
import com.ralrano.java.realtime.core.RalranoMessage;
import com.ralrano.java.realtime.core.models.exception.ExceptionMessage;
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

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RalranoRealtimeMessageFactory {

    /**
     * Filled through an anonymous HashMap subclass (double-brace initialization), which is
     * Serializable without a serialVersionUID, hence the serial warning suppression; any put on
     * the wrapped map throws UnsupportedOperationException.
     */
    @SuppressWarnings("serial")
    private static final Map<String, Class> TYPE_CLASS_MAP = Collections.unmodifiableMap(new HashMap<String, Class>() {
        {
            put(RalranoMessage.EXCEPTION_MESSAGE, ExceptionMessage.class);
            put(RalranoMatchMessage.CHALLENGE_JOINED, MatchJoinedMessage.class);
            put(RalranoMatchMessage.CHALLENGE_STARTED, MatchStartedMessage.class);
            put(RalranoMatchMessage.CHALLENGE_ENDED, MatchEndedMessage.class);
            put(RalranoMatchMessage.CHALLENGE, MatchEvent.class);
            put(RalranoMatchMessage.CHALLENGE_DISCONNECT, MatchDisconnectMessage.class);

            put(RalranoMatchMessage.CHAT, MatchChatMessage.class);
            put(RalranoMatchMessage.DIRECT, DirectChatMessage.class);
            put(RalranoMatchMessage.MASTER, MasterMessage.class);


            put(RalranoMatchMessage.JOINED_WEBHOOK, JoinedWebhookMessage.class);
            put(RalranoMatchMessage.STARTED_WEBHOOK, StartedWebhookMessage.class);
            put(RalranoMatchMessage.WEBHOOK_ERROR, WebhookErrorMessage.class);


        }
    });

    /**
     * Must list exactly the keys of TYPE_CLASS_MAP: a tag added to one table but not the other
     * resolves a class with a null category, or the reverse. Only EXCEPTION_MESSAGE is General;
     * every other listed tag is Challenge.
     */
    @SuppressWarnings("serial")
    private static final Map<String, ClassType> TYPE_TYPE_MAP = Collections.unmodifiableMap(new HashMap<String, ClassType>() {
        {
            put(RalranoMessage.EXCEPTION_MESSAGE, ClassType.General);
            put(RalranoMatchMessage.CHALLENGE_JOINED, ClassType.Challenge);
            put(RalranoMatchMessage.CHALLENGE_STARTED, ClassType.Challenge);
            put(RalranoMatchMessage.CHALLENGE_ENDED, ClassType.Challenge);
            put(RalranoMatchMessage.CHALLENGE, ClassType.Challenge);
            put(RalranoMatchMessage.CHALLENGE_DISCONNECT, ClassType.Challenge);

            put(RalranoMatchMessage.CHAT, ClassType.Challenge);
            put(RalranoMatchMessage.DIRECT, ClassType.Challenge);
            put(RalranoMatchMessage.MASTER, ClassType.Challenge);

            put(RalranoMatchMessage.JOINED_WEBHOOK, ClassType.Challenge);
            put(RalranoMatchMessage.STARTED_WEBHOOK, ClassType.Challenge);
            put(RalranoMatchMessage.WEBHOOK_ERROR, ClassType.Challenge);
        }
    });

    /**
     * Raw Class lookup; for example CHALLENGE_STARTED yields MatchStartedMessage.class, while an
     * unknown or null tag yields null.
     */
    public static Class getClass(String _type) {
        return TYPE_CLASS_MAP.get(_type);
    }

    public static ClassType getClassType(String _type) {
        return TYPE_TYPE_MAP.get(_type);
    }


    /**
     * General marks the exception message; Challenge covers the match, chat and webhook tags.
     */
    public enum ClassType {General, Challenge}

}
