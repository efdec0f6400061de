/*
 * Builds two lookup maps from a connectivity message's _type string, once, when the class is
 * initialized. One map gives the class the message JSON is read into. The other gives the
 * ClassType naming the listener family that handles it. Every type is registered through put,
 * which writes both maps with the same key, so the two maps always hold the same keys. getClass
 * and getClassType only read the maps, and a null from either means the type is not registered
 * here.
 */
package com.ralrano.java.realtime.core.models.connectivity;

import com.ralrano.java.realtime.core.RalranoConnectivityMessage;
import com.ralrano.java.realtime.core.RalranoMessage;
import com.ralrano.java.realtime.core.models.connectivity.challenge.ChallengeAcceptedMessage;
import com.ralrano.java.realtime.core.models.connectivity.challenge.ChallengeDeclinedMessage;
import com.ralrano.java.realtime.core.models.connectivity.challenge.ChallengeExpiredMessage;
import com.ralrano.java.realtime.core.models.connectivity.challenge.ChallengeImpossibleMessage;
import com.ralrano.java.realtime.core.models.connectivity.challenge.ChallengeInvitationMessage;
import com.ralrano.java.realtime.core.models.connectivity.challenge.ChallengeReadyMessage;
import com.ralrano.java.realtime.core.models.connectivity.challenge.ChallengeReadyWithoutYouMessage;
import com.ralrano.java.realtime.core.models.connectivity.chat.ChatGroupInvitationMessage;
import com.ralrano.java.realtime.core.models.connectivity.chat.SimpleChatMessage;
import com.ralrano.java.realtime.core.models.connectivity.chat.UserAddedMessage;
import com.ralrano.java.realtime.core.models.connectivity.chat.UserJoinedMessage;
import com.ralrano.java.realtime.core.models.connectivity.chat.UserLeftMessage;
import com.ralrano.java.realtime.core.models.connectivity.chat.UserRemovedMessage;
import com.ralrano.java.realtime.core.models.connectivity.matchmaking.MatchFoundMessage;
import com.ralrano.java.realtime.core.models.connectivity.matchmaking.MatchNotFoundMessage;
import com.ralrano.java.realtime.core.models.connectivity.matchmaking.MatchUpdateMessage;
import com.ralrano.java.realtime.core.models.exception.ExceptionMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps a connectivity message type to the class to build and the listener family it belongs to.
 */
public class RalranoConnectivityMessageFactory {
    /**
     * Raw Class, so one map can hold every message class. Written only in the static block below;
     * class initialization finishes before any getter can run, so a reader on any thread sees both
     * maps complete.
     */
    private static final Map<String, Class> TYPE_CLASS_MAP = new HashMap<>();
    /**
     * Holds the same keys as TYPE_CLASS_MAP because put writes both. Its values pick which
     * listener interface a message is cast to.
     */
    private static final Map<String, ClassType> TYPE_TYPE_MAP = new HashMap<>();

    static {
        // The exception type is registered here under General, so connectivity connections keep it
        // apart from the Matchmaking, Challenge and Chat families. ExceptionMessage is what
        // RealtimeSdkListener.onException takes.
        put(RalranoMessage.EXCEPTION_MESSAGE, ExceptionMessage.class, ClassType.General);

        put(RalranoConnectivityMessage.MATCH_FOUND_MESSAGE, MatchFoundMessage.class, ClassType.Matchmaking);
        put(RalranoConnectivityMessage.MATCH_UPDATE_MESSAGE, MatchUpdateMessage.class, ClassType.Matchmaking);
        put(RalranoConnectivityMessage.MATCH_NOT_FOUND_MESSAGE, MatchNotFoundMessage.class, ClassType.Matchmaking);

        put(RalranoConnectivityMessage.CHALLENGE_READY_MESSAGE, ChallengeReadyMessage.class, ClassType.Challenge);
        put(RalranoConnectivityMessage.CHALLENGE_INVITATION, ChallengeInvitationMessage.class, ClassType.Challenge);
        put(RalranoConnectivityMessage.CHALLENGE_EXPIRED_MESSAGE, ChallengeExpiredMessage.class, ClassType.Challenge);
        put(RalranoConnectivityMessage.CHALLENGE_ACCEPTED_MESSAGE, ChallengeAcceptedMessage.class, ClassType.Challenge);
        put(RalranoConnectivityMessage.CHALLENGE_DECLINED_MESSAGE, ChallengeDeclinedMessage.class, ClassType.Challenge);
        put(RalranoConnectivityMessage.CHALLENGE_READY_WITHOUT_YOU, ChallengeReadyWithoutYouMessage.class, ClassType.Challenge);
        put(RalranoConnectivityMessage.CHALLENGE_IMPOSSIBLE_MESSAGE, ChallengeImpossibleMessage.class, ClassType.Challenge);

        put(RalranoConnectivityMessage.SIMPLE_CHAT_MESSAGE, SimpleChatMessage.class, ClassType.Chat);
        put(RalranoConnectivityMessage.CHAT_GROUP_USER_ADDED_MESSAGE, UserAddedMessage.class, ClassType.Chat);
        put(RalranoConnectivityMessage.CHAT_GROUP_USER_JOINED_MESSAGE, UserJoinedMessage.class, ClassType.Chat);
        put(RalranoConnectivityMessage.CHAT_GROUP_USER_LEFT_MESSAGE, UserLeftMessage.class, ClassType.Chat);
        put(RalranoConnectivityMessage.CHAT_GROUP_USER_REMOVED_MESSAGE, UserRemovedMessage.class, ClassType.Chat);
        put(RalranoConnectivityMessage.CHAT_GROUP_INVITATION_MESSAGE, ChatGroupInvitationMessage.class, ClassType.Chat);
    }

    /**
     * A second put with an equal _type overwrites both entries. If two constants ever held the
     * same string, the later registration would win in both maps, and the maps would still agree.
     */
    private static void put(String _type, Class clazz, ClassType classType) {
        TYPE_CLASS_MAP.put(_type, clazz);
        TYPE_TYPE_MAP.put(_type, classType);
    }

    /**
     * Returns null for an unknown or null type.
     */
    public static Class getClass(String _type) {
        // HashMap accepts a null key, and put never stores one, so a message with no _type gets
        // null here rather than an exception.
        return TYPE_CLASS_MAP.get(_type);
    }

    /**
     * Returns null for an unknown or null type.
     */
    public static ClassType getClassType(String _type) {
        // The same lookup as getClass, on the twin map. Because both maps share their keys and
        // hold no null values, the two methods return null for exactly the same types.
        return TYPE_TYPE_MAP.get(_type);
    }

    /**
     * General pairs with RealtimeSdkListener through ExceptionMessage. Matchmaking, Challenge and
     * Chat pair with the listener interfaces of the same names.
     */
    public enum ClassType {General, Matchmaking, Challenge, Chat}
}
