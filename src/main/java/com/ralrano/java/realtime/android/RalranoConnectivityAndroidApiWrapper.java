/*
 * Exposes connectivity features to Android callers: listener registration, disconnect,
 * matchmaking, challenges, and chat groups and messages. Each feature comes as a blocking call
 * that returns a RalranoResponse, paired with a callback-based Async call. Every operation goes
 * through one static API field, so once a subclass has set it, any instance of this class reaches
 * the same connection. Async calls return before any work is done and report later on the thread
 * that RalranoClient's callback executor provides. Two Async calls started back to back may report
 * in either order. Listener setters and disconnectAsync pass straight through on the caller's
 * thread without starting a thread here.
 */
package com.ralrano.java.realtime.android;

import com.ralrano.java.internal.RalranoCallBack;
import com.ralrano.java.internal.RalranoClient;
import com.ralrano.java.internal.RalranoResponse;
import com.ralrano.java.realtime.core.listeners.ChallengeListener;
import com.ralrano.java.realtime.core.listeners.ChatListener;
import com.ralrano.java.realtime.core.listeners.MatchmakingListener;
import com.ralrano.java.realtime.core.listeners.RealtimeSdkListener;
import com.ralrano.java.realtime.core.models.connectivity.challenge.ActiveChallengesListResponse;
import com.ralrano.java.realtime.core.models.connectivity.challenge.ChallengeResponse;
import com.ralrano.java.realtime.core.models.connectivity.chat.ChatGroupCreationResponse;
import com.ralrano.java.realtime.core.models.connectivity.chat.ChatGroupMembersListResponse;
import com.ralrano.java.realtime.core.models.connectivity.chat.ChatGroupType;
import com.ralrano.java.realtime.core.models.connectivity.chat.ChatGroupsListResponse;
import com.ralrano.java.realtime.core.models.connectivity.chat.GroupChatHistoryResponse;
import com.ralrano.java.realtime.core.models.connectivity.chat.OfflineMessageResponse;
import com.ralrano.java.realtime.core.models.connectivity.chat.UserChatHistoryResponse;
import com.ralrano.java.realtime.core.models.connectivity.matchmaking.MatchmakingResponse;

import java.util.List;

/**
 * Android-facing facade over the connectivity API. Each blocking method forwards to the shared
 * ralranoConnectivityApi. Each Async variant runs that blocking method on a new thread and hands
 * the result to RalranoClient's callback executor.
 */
public class RalranoConnectivityAndroidApiWrapper {
    /**
     * This field is static, so all instances and subclasses share one API. It stays null until the
     * RalranoRealtimeAndroidApi constructor assigns it, and any call made before then throws
     * NullPointerException.
     */
    protected static RalranoConnectivityAndroidApi ralranoConnectivityApi;

    /**
     * Forwards on the caller's thread to the shared static API, so a listener set through one
     * instance applies to every instance that shares that field.
     */
    public void setMatchmakingListener(MatchmakingListener matchmakingListener) {
        ralranoConnectivityApi.setMatchmakingListener(matchmakingListener);
    }

    /**
     * Same pass-through as the matchmaking setter; nothing is stored in this wrapper itself.
     */
    public void setChallengeListener(ChallengeListener challengeListener) {
        ralranoConnectivityApi.setChallengeListener(challengeListener);
    }

    public void setChatListener(ChatListener chatListener) {
        ralranoConnectivityApi.setChatListener(chatListener);
    }

    /**
     * This setter exists on both this wrapper and the match wrapper, but this one reaches only the
     * shared connectivity API.
     */
    public void setRealtimeSdkListener(RealtimeSdkListener realtimeSdkListener) {
        ralranoConnectivityApi.setRealtimeSdkListener(realtimeSdkListener);
    }

    /**
     * Unlike the other Async methods, no thread is started here; the shared API's own
     * disconnectAsync decides where the work runs and when callBack is invoked.
     */
    public void disconnectAsync(final RalranoCallBack<Void> callBack) {
        ralranoConnectivityApi.disconnectAsync(callBack);
    }

    /**
     * Blocks the calling thread until the shared API's disconnect returns its response.
     */
    public RalranoResponse<Void> disconnect() {
        return ralranoConnectivityApi.disconnect();
    }

    /**
     * Forwards to matchmakingRequest under a different name; skill is a primitive int, and
     * metaData is passed exactly as given, null included, with no checks here.
     */
    public RalranoResponse<MatchmakingResponse> requestMatchmaking(final String matchmakingName, final int skill, final String metaData) {
        return ralranoConnectivityApi.matchmakingRequest(matchmakingName, skill, metaData);
    }

    public void requestMatchmakingAsync(final String matchmakingName, final int skill,
                                        final String metaData, final RalranoCallBack<MatchmakingResponse> callBack) {
        // A new unpooled Thread is created per call, so three quick calls make three threads whose
        // callbacks may run in any order. If requestMatchmaking throws, the exception ends this
        // thread and callBack is never invoked.
        Thread t = new Thread(new Runnable() {
            public void run() {
                // Kept in a final local so the inner Runnable can capture it and read it later on
                // the executor's thread.
                final RalranoResponse<MatchmakingResponse> response = requestMatchmaking(matchmakingName, skill, metaData);
                RalranoClient._callbackExecutor().execute(new Runnable() {
                    public void run() {
                        // callBack is not null-checked; a null callBack throws
                        // NullPointerException on the executor, after the blocking request has
                        // already finished.
                        callBack.onResponse(response);
                    }
                });
            }
        });
        // Returns as soon as the thread is started, before any response exists; the caller learns
        // the outcome only through callBack.
        t.start();
    }

    /**
     * Forwards to matchmakingCancellationRequest with both identifiers unchanged; neither string
     * is checked here.
     */
    public RalranoResponse<Void> cancelMatchmaking(String matchmakingName, String requestId) {
        return ralranoConnectivityApi.matchmakingCancellationRequest(matchmakingName, requestId);
    }

    public void cancelMatchmakingAsync(final String matchmakingName, final String requestId, final RalranoCallBack<Void> callBack) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs entirely on the background thread; only the delivery of the response is
                // moved to the executor.
                final RalranoResponse<Void> response = cancelMatchmaking(matchmakingName, requestId);
                RalranoClient._callbackExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onResponse(response);
                    }
                });
            }
        });
        t.start();
    }

    /**
     * minPlayer is a boxed Integer, so null passes straight through to challengeRequest, unlike
     * waitTime, which is a primitive int. challengedUsers is forwarded as the same List reference,
     * without copying.
     */
    public RalranoResponse<ChallengeResponse> requestChallenge(List<String> challengedUsers, int waitTime, Integer minPlayer) {
        return ralranoConnectivityApi.challengeRequest(challengedUsers, waitTime, minPlayer);
    }

    public void requestChallengeAsync(final List<String> challengedUsers, final int waitTime,
                                      final Integer minPlayer, final RalranoCallBack<ChallengeResponse> callback) {
        // challengedUsers is captured by reference, so changes the caller makes to the list before
        // this thread calls requestChallenge are what get forwarded.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final RalranoResponse<ChallengeResponse> response = requestChallenge(challengedUsers, waitTime, minPlayer);
                RalranoClient._callbackExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(response);
                    }
                });
            }
        });
        t.start();
    }

    /**
     * Accept, cancel and decline each take only a challenge id and forward it unchanged; none
     * validates it here.
     */
    public RalranoResponse<Void> acceptChallenge(String challengeId) {
        return ralranoConnectivityApi.acceptChallenge(challengeId);
    }

    public void acceptChallengeAsync(final String challengeId, final RalranoCallBack<Void> callback) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Same pattern as the other Async methods: the blocking call runs on the new
                // thread, and callback runs on the executor.
                final RalranoResponse<Void> response = acceptChallenge(challengeId);
                RalranoClient._callbackExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(response);
                    }
                });
            }
        });
        t.start();
    }

    /**
     * Calls cancelChallenge on the shared API, not the matchmaking cancellation; the two take
     * different identifiers.
     */
    public RalranoResponse<Void> cancelChallenge(String challengeId) {
        return ralranoConnectivityApi.cancelChallenge(challengeId);
    }

    public void cancelChallengeAsync(final String challengeId, final RalranoCallBack<Void> callback) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final RalranoResponse<Void> response = cancelChallenge(challengeId);
                RalranoClient._callbackExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(response);
                    }
                });
            }
        });
        t.start();
    }

    /**
     * A declined challenge id is forwarded like accept and cancel; the outcome is only visible in
     * the returned response.
     */
    public RalranoResponse<Void> declineChallenge(String challengeId) {
        return ralranoConnectivityApi.declineChallenge(challengeId);
    }

    public void declineChallengeAsync(final String challengeId, final RalranoCallBack<Void> callback) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final RalranoResponse<Void> response = declineChallenge(challengeId);
                RalranoClient._callbackExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(response);
                    }
                });
            }
        });
        t.start();
    }

    /**
     * No arguments are passed, so what the list contains is decided entirely by the shared API.
     */
    public RalranoResponse<ActiveChallengesListResponse> requestListOfActiveChallenges() {
        return ralranoConnectivityApi.activeChallengeListRequest();
    }

    public void requestListOfActiveChallengesAsync(final RalranoCallBack<ActiveChallengesListResponse> callBack) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Fetched on the background thread so the caller's thread is never held while the
                // list is built.
                final RalranoResponse<ActiveChallengesListResponse> response = requestListOfActiveChallenges();
                RalranoClient._callbackExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onResponse(response);
                    }
                });
            }
        });
        t.start();
    }

    // ---------- chat ----------
    public RalranoResponse<ChatGroupCreationResponse> createChatGroup(String groupName, ChatGroupType groupType) {
        // groupType is an enum forwarded unchanged; a null groupType is not rejected here.
        return ralranoConnectivityApi.createChatGroup(groupName, groupType);
    }

    public void createChatGroupAsync(final String groupName, final ChatGroupType groupType,
                                     final RalranoCallBack<ChatGroupCreationResponse> callback) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Both parameters are final captures, so the thread uses the values given at call
                // time.
                final RalranoResponse<ChatGroupCreationResponse> response = createChatGroup(groupName, groupType);
                RalranoClient._callbackExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(response);
                    }
                });
            }
        });
        t.start();
    }

    /**
     * Like the active-challenges request, it takes no arguments and forwards to
     * chatGroupsListRequest.
     */
    public RalranoResponse<ChatGroupsListResponse> requestListOfChatGroups() {
        return ralranoConnectivityApi.chatGroupsListRequest();
    }

    public void requestListOfChatGroupsAsync(final RalranoCallBack<ChatGroupsListResponse> callback) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final RalranoResponse<ChatGroupsListResponse> response = requestListOfChatGroups();
                RalranoClient._callbackExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(response);
                    }
                });
            }
        });
        t.start();
    }

    /**
     * groupId is forwarded unchanged to chatGroupMembersListRequest.
     */
    public RalranoResponse<ChatGroupMembersListResponse> requestListOfChatGroupMembers(String groupId) {
        return ralranoConnectivityApi.chatGroupMembersListRequest(groupId);
    }

    public void requestListOfChatGroupMembersAsync(final String groupId,
                                                   final RalranoCallBack<ChatGroupMembersListResponse> callback) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // The statement is split across two lines but does the same as the other Async
                // bodies: compute first, then hand the result to the executor.
                final RalranoResponse<ChatGroupMembersListResponse> response =
                        requestListOfChatGroupMembers(groupId);
                RalranoClient._callbackExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(response);
                    }
                });
            }
        });
        t.start();
    }

    /**
     * lastDate is a primitive long forwarded as-is; this wrapper does not convert or interpret it.
     */
    public RalranoResponse<GroupChatHistoryResponse> requestGroupChatHistory(String groupId, long lastDate) {
        return ralranoConnectivityApi.groupChatHistoryRequest(groupId, lastDate);
    }

    public void requestGroupChatHistoryAsync(final String groupId,
                                             final long lastDate,
                                             final RalranoCallBack<GroupChatHistoryResponse> callback) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // groupId and lastDate are both captured, so two Async calls with different dates
                // run independently on separate threads.
                final RalranoResponse<GroupChatHistoryResponse> response = requestGroupChatHistory(groupId, lastDate);
                RalranoClient._callbackExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(response);
                    }
                });
            }
        });
        t.start();
    }

    /**
     * Same lastDate handling as requestGroupChatHistory, but without a group id, forwarding to
     * userChatHistoryRequest.
     */
    public RalranoResponse<UserChatHistoryResponse> requestUserChatHistory(long lastDate) {
        return ralranoConnectivityApi.userChatHistoryRequest(lastDate);
    }

    public void requestUserChatHistoryAsync(final long lastDate,
                                            final RalranoCallBack<UserChatHistoryResponse> callback) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final RalranoResponse<UserChatHistoryResponse> response = requestUserChatHistory(lastDate);
                RalranoClient._callbackExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(response);
                    }
                });
            }
        });
        t.start();
    }

    /**
     * Forwards to offlineMessagesRequest with no arguments.
     */
    public RalranoResponse<OfflineMessageResponse> requestOfflineMessages() {
        return ralranoConnectivityApi.offlineMessagesRequest();
    }

    public void requestOfflineMessagesAsync(final RalranoCallBack<OfflineMessageResponse> callback) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Work and delivery are split the same way as every other Async method in this
                // class.
                final RalranoResponse<OfflineMessageResponse> response = requestOfflineMessages();
                RalranoClient._callbackExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(response);
                    }
                });
            }
        });
        t.start();
    }

    /**
     * Argument order is groupId, then userId, matching the shared API call. Both are String, so a
     * swapped pair compiles without warning.
     */
    public RalranoResponse<Void> addMemberToChatGroup(String groupId, String userId) {
        return ralranoConnectivityApi.addMemberToChatGroup(groupId, userId);
    }

    public void addMemberToChatGroupAsync(final String groupId, final String userId,
                                          final RalranoCallBack<Void> callback) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // If addMemberToChatGroup throws, this thread ends and callback is never called.
                final RalranoResponse<Void> response = addMemberToChatGroup(groupId, userId);
                RalranoClient._callbackExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(response);
                    }
                });
            }
        });
        t.start();
    }

    /**
     * Same groupId-then-userId order as addMemberToChatGroup, forwarded to
     * removeMemberFromChatGroup.
     */
    public RalranoResponse<Void> removeMemberFromChatGroup(String groupId, String userId) {
        return ralranoConnectivityApi.removeMemberFromChatGroup(groupId, userId);
    }

    public void removeMemberFromChatGroupAsync(final String groupId, final String userId,
                                               final RalranoCallBack<Void> callback) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final RalranoResponse<Void> response = removeMemberFromChatGroup(groupId, userId);
                RalranoClient._callbackExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(response);
                    }
                });
            }
        });
        t.start();
    }

    /**
     * Same argument order as the add and remove calls; forwards to addOwnerToChatGroup.
     */
    public RalranoResponse<Void> addOwnerToChatGroup(String groupId, String userId) {
        return ralranoConnectivityApi.addOwnerToChatGroup(groupId, userId);
    }

    public void addOwnerToChatGroupAsync(final String groupId, final String userId,
                                         final RalranoCallBack<Void> callback) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final RalranoResponse<Void> response = addOwnerToChatGroup(groupId, userId);
                RalranoClient._callbackExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(response);
                    }
                });
            }
        });
        t.start();
    }

    /**
     * Join and leave take only groupId, unlike add, remove and invite, which also name a userId.
     */
    public RalranoResponse<Void> joinChatGroup(String groupId) {
        return ralranoConnectivityApi.joinChatGroup(groupId);
    }

    public void joinChatGroupAsync(final String groupId, final RalranoCallBack<Void> callback) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Captures only groupId; the thread needs no other state from this instance.
                final RalranoResponse<Void> response = joinChatGroup(groupId);
                RalranoClient._callbackExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(response);
                    }
                });
            }
        });
        t.start();
    }

    /**
     * Forwards groupId unchanged to leaveChatGroup.
     */
    public RalranoResponse<Void> leaveChatGroup(String groupId) {
        return ralranoConnectivityApi.leaveChatGroup(groupId);
    }

    public void leaveChatGroupAsync(final String groupId, final RalranoCallBack<Void> callback) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final RalranoResponse<Void> response = leaveChatGroup(groupId);
                RalranoClient._callbackExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(response);
                    }
                });
            }
        });
        t.start();
    }

    /**
     * Same groupId-then-userId order as the other membership calls.
     */
    public RalranoResponse<Void> inviteUserToChatGroup(String groupId, String userId) {
        return ralranoConnectivityApi.inviteUserToChatGroup(groupId, userId);
    }

    public void inviteUserToChatGroupAsync(final String groupId, final String userId,
                                           final RalranoCallBack<Void> callback) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final RalranoResponse<Void> response = inviteUserToChatGroup(groupId, userId);
                RalranoClient._callbackExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(response);
                    }
                });
            }
        });
        t.start();
    }

    /**
     * userId comes first and message second; both are String, so a swapped call compiles silently.
     */
    public RalranoResponse<Void> sendChatToUser(String userId, String message) {
        return ralranoConnectivityApi.sendChatToUser(userId, message);
    }

    public void sendChatToUserAsync(final String userId, final String message,
                                    final RalranoCallBack<Void> callback) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each send starts its own thread, so two messages sent back to back through the
                // Async methods may be forwarded in either order.
                final RalranoResponse<Void> response = sendChatToUser(userId, message);
                RalranoClient._callbackExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(response);
                    }
                });
            }
        });
        t.start();
    }

    /**
     * groupId then message, forwarded unchanged to sendChatToGroup.
     */
    public RalranoResponse<Void> sendChatToGroup(String groupId, String message) {
        return ralranoConnectivityApi.sendChatToGroup(groupId, message);
    }

    public void sendChatToGroupAsync(final String groupId, final String message,
                                     final RalranoCallBack<Void> callback) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final RalranoResponse<Void> response = sendChatToGroup(groupId, message);
                RalranoClient._callbackExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(response);
                    }
                });
            }
        });
        // Returns immediately; the caller learns the send result only through callback.
        t.start();
    }

}
