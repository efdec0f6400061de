/*
 * Base type for messages pushed over the connectivity socket. Its constants are the "_type"
 * strings, grouped into matchmaking, challenge and chat. RalranoConnectivityApi compares incoming
 * "_type" values against them by exact string equality.
 */
package com.ralrano.java.realtime.core;

import com.google.gson.JsonElement;

public abstract class RalranoConnectivityMessage extends RalranoMessage {
    //matchmaking
    public static String MATCH_FOUND_MESSAGE = ".MatchFoundMessage";
    /**
     * Of the matchmaking types, only MATCH_FOUND_MESSAGE triggers generateRealtimeMatch in
     * RalranoConnectivityApi. The update and not-found types go straight to the listener.
     */
    public static String MATCH_UPDATE_MESSAGE = ".MatchUpdateMessage";
    public static String MATCH_NOT_FOUND_MESSAGE = ".MatchNotFoundMessage";
    //challenge
    public static String CHALLENGE_READY_MESSAGE = ".ChallengeReadyMessage";
    /**
     * Among the challenge types, only CHALLENGE_READY_MESSAGE starts a realtime match. The others
     * are passed to the challenge listener as they are.
     */
    public static String CHALLENGE_INVITATION = ".ChallengeInvitationMessage";
    public static String CHALLENGE_EXPIRED_MESSAGE = ".ChallengeExpiredMessage";
    public static String CHALLENGE_ACCEPTED_MESSAGE = ".ChallengeAcceptedMessage";
    public static String CHALLENGE_DECLINED_MESSAGE = ".ChallengeDeclinedMessage";
    /**
     * Like CHALLENGE_INVITATION, this value lacks the "Message" suffix, so each string must match
     * the server's "_type" exactly, leading dot included.
     */
    public static String CHALLENGE_READY_WITHOUT_YOU = ".ChallengeReadyWithoutYou";
    public static String CHALLENGE_IMPOSSIBLE_MESSAGE = ".ChallengeImpossibleMessage";
    //chat
    public static String SIMPLE_CHAT_MESSAGE = ".SimpleChatMessage";
    /**
     * Chat group events count as chat messages, so each one is acknowledged with its deliveryId
     * after the chat listener handles it.
     */
    public static String CHAT_GROUP_USER_ADDED_MESSAGE = ".ChatGroupUserAddedMessage";
    public static String CHAT_GROUP_USER_JOINED_MESSAGE = ".ChatGroupUserJoinedMessage";
    public static String CHAT_GROUP_USER_LEFT_MESSAGE = ".ChatGroupUserLeftMessage";
    public static String CHAT_GROUP_USER_REMOVED_MESSAGE = ".ChatGroupUserRemovedMessage";
    public static String CHAT_GROUP_INVITATION_MESSAGE = ".ChatGroupInvitationMessage";

    /**
     * The raw JSON the message was decoded from. RalranoConnectivityApi sets it before any
     * listener is called.
     */
    protected JsonElement jsonElement;
}
