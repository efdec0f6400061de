/*
 * Holds the type-name strings of match, chat and webhook messages on a match connection, alongside
 * the exception type from RalranoMessage. The fields are static but not final, so any code can
 * reassign them, and a new value is seen by every later reader.
 */
package com.ralrano.java.realtime.core;

/**
 * Type names of the messages of a match connection, leading dot included.
 */
public abstract class RalranoMatchMessage extends RalranoMessage {
    //match
    public static String CHALLENGE_JOINED = ".MatchJoinedMessage";
    public static String CHALLENGE_STARTED = ".MatchStartedMessage";
    public static String CHALLENGE_ENDED = ".MatchEndedMessage";
    public static String CHALLENGE = ".MatchEvent";
    public static String CHALLENGE_DISCONNECT = ".MatchDisconnectMessage";
    //chat
    public static String CHAT = ".MatchChatMessage";
    public static String DIRECT = ".DirectChatMessage";
    public static String MASTER = ".MasterMessage";
    //webhook
    public static String JOINED_WEBHOOK = ".JoinedWebhookMessage";
    public static String STARTED_WEBHOOK = ".StartedWebhookMessage";
    public static String WEBHOOK_ERROR = ".WebhookErrorMessage";
}
