/*
 * Exposes each connectivity server operation (matchmaking, challenges, chat groups and chat
 * between users) as one method call. Every public method follows the same steps: pick a fixed
 * destination path under /app, put its arguments into a fresh HashMap under wire key names through
 * setApiParamData, and pass the destination, the map and the expected reply class to the inherited
 * sendAndReceive. No fields are read or written, so calls share no state and need no particular
 * order. Methods whose reply has no body ask for Void.class, and methods that take no arguments
 * send an empty map.
 */
package com.ralrano.java.realtime.core;

import com.ralrano.java.internal.RalranoResponse;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only request builders are added here; setApiParamData and sendAndReceive are not defined in this
 * class and come from its superclasses.
 */
@SuppressWarnings("unused")
public abstract class RalranoConnectivityMethods extends RalranoConnectivityApi {

    /*************************************/
    // matchmaking
    /*************************************/
    public RalranoResponse<MatchmakingResponse> matchmakingRequest(String matchmakingName, int skill, String metaData) {
        // The destination string selects the server operation. The map keys, not the Java
        // parameter names, are what the server reads, so renaming a key such as matchmakingName
        // changes the request.
        String destination = "/app/MatchmakingRequest";

        Map<String, Object> apiParamData = new HashMap<>();
        setApiParamData("matchmakingName", matchmakingName, apiParamData);
        // skill is an int and is boxed to Integer when it is stored in the Object-valued map.
        setApiParamData("skill", skill, apiParamData);
        setApiParamData("metaData", metaData, apiParamData);

        // The class argument sets the type parameter of the returned RalranoResponse, here
        // MatchmakingResponse.
        return sendAndReceive(destination, apiParamData, MatchmakingResponse.class);
    }

    public RalranoResponse<Void> matchmakingCancellationRequest(String matchmakingName, String requestId) {
        // Cancellation sends matchmakingName and requestId together, and neither value is checked
        // here, so null or empty strings go to setApiParamData as given.
        String destination = "/app/MatchmakingCancellation";

        Map<String, Object> apiParamData = new HashMap<>();
        setApiParamData("matchmakingName", matchmakingName, apiParamData);
        setApiParamData("requestId", requestId, apiParamData);

        // Void.class means the reply carries no body to parse, only the outcome held in
        // RalranoResponse.
        return sendAndReceive(destination, apiParamData, Void.class);
    }

    /*************************************/
    // challenge
    /*************************************/
    public RalranoResponse<ChallengeResponse> challengeRequest(List<String> challengedUsers, int waitTime, Integer minPlayer) {
        String destination = "/app/ChallengeRequest";

        Map<String, Object> apiParamData = new HashMap<>();
        setApiParamData("challengedUsers", challengedUsers, apiParamData);
        // minPlayer is a boxed Integer, so callers may pass null, while waitTime is an int and
        // always carries a value.
        setApiParamData("minPlayer", minPlayer, apiParamData);
        // Insertion order has no effect because HashMap keeps no order, so putting waitTime last
        // changes nothing in the request.
        setApiParamData("waitTime", waitTime, apiParamData);

        return sendAndReceive(destination, apiParamData, ChallengeResponse.class);
    }

    /**
     * Accept, cancel and decline all send the single key challengeId and differ only in
     * destination, so swapping these paths would change which action the server performs.
     */
    public RalranoResponse<Void> acceptChallenge(String challengeId) {
        String destination = "/app/AcceptChallenge";

        Map<String, Object> apiParamData = new HashMap<>();
        setApiParamData("challengeId", challengeId, apiParamData);

        return sendAndReceive(destination, apiParamData, Void.class);
    }

    public RalranoResponse<Void> cancelChallenge(String challengeId) {
        String destination = "/app/ChallengeCancellation";

        Map<String, Object> apiParamData = new HashMap<>();
        setApiParamData("challengeId", challengeId, apiParamData);

        return sendAndReceive(destination, apiParamData, Void.class);
    }

    public RalranoResponse<Void> declineChallenge(String challengeId) {
        String destination = "/app/DeclineChallenge";

        Map<String, Object> apiParamData = new HashMap<>();
        setApiParamData("challengeId", challengeId, apiParamData);

        return sendAndReceive(destination, apiParamData, Void.class);
    }

    /*************************************/
    // user challenges
    /*************************************/
    public RalranoResponse<ActiveChallengesListResponse> activeChallengeListRequest() {
        String destination = "/app/ActiveChallengesListRequest";

        // An empty map is built and passed rather than null, the same as in the other
        // argument-free requests below.
        Map<String, Object> apiParamData = new HashMap<>();

        return sendAndReceive(destination, apiParamData, ActiveChallengesListResponse.class);
    }

    /*************************************/
    // chat group
    /*************************************/
    public RalranoResponse<ChatGroupCreationResponse> createChatGroup(String groupName, ChatGroupType groupType) {
        String destination = "/app/chat/group/create";

        Map<String, Object> apiParamData = new HashMap<>();
        // The server keys are name and type, not groupName and groupType, and the ChatGroupType
        // value is stored as the enum itself.
        setApiParamData("name", groupName, apiParamData);
        setApiParamData("type", groupType, apiParamData);

        return sendAndReceive(destination, apiParamData, ChatGroupCreationResponse.class);
    }

    public RalranoResponse<ChatGroupsListResponse> chatGroupsListRequest() {
        String destination = "/app/chat/group/list";

        Map<String, Object> apiParamData = new HashMap<>();

        return sendAndReceive(destination, apiParamData, ChatGroupsListResponse.class);
    }

    public RalranoResponse<ChatGroupMembersListResponse> chatGroupMembersListRequest(String groupId) {
        String destination = "/app/chat/group/listMembers";

        Map<String, Object> apiParamData = new HashMap<>();
        // Listing members needs only groupId, and sendAndReceive is asked to build a
        // ChatGroupMembersListResponse from the reply.
        setApiParamData("groupId", groupId, apiParamData);

        return sendAndReceive(destination, apiParamData, ChatGroupMembersListResponse.class);
    }

    public RalranoResponse<GroupChatHistoryResponse> groupChatHistoryRequest(String groupId, long lastDate) {
        String destination = "/app/chat/group/history";

        Map<String, Object> apiParamData = new HashMap<>();
        setApiParamData("groupId", groupId, apiParamData);
        // lastDate is a long and is boxed to Long in the map. Group history is scoped by groupId,
        // while userChatHistoryRequest below sends lastDate alone.
        setApiParamData("lastDate", lastDate, apiParamData);

        return sendAndReceive(destination, apiParamData, GroupChatHistoryResponse.class);
    }

    public RalranoResponse<UserChatHistoryResponse> userChatHistoryRequest(long lastDate) {
        String destination = "/app/chat/history";

        Map<String, Object> apiParamData = new HashMap<>();
        setApiParamData("lastDate", lastDate, apiParamData);

        return sendAndReceive(destination, apiParamData, UserChatHistoryResponse.class);
    }

    public RalranoResponse<OfflineMessageResponse> offlineMessagesRequest() {
        String destination = "/app/chat/offline";

        // Offline messages take no arguments, so only the destination tells this request apart
        // from the other empty-map calls.
        Map<String, Object> apiParamData = new HashMap<>();

        return sendAndReceive(destination, apiParamData, OfflineMessageResponse.class);
    }

    /**
     * Adding a member, removing a member, adding an owner and inviting a user all send the same
     * two keys, groupId and userId, and are told apart only by destination.
     */
    public RalranoResponse<Void> addMemberToChatGroup(String groupId, String userId) {
        String destination = "/app/chat/group/addMember";

        Map<String, Object> apiParamData = new HashMap<>();
        setApiParamData("groupId", groupId, apiParamData);
        setApiParamData("userId", userId, apiParamData);

        return sendAndReceive(destination, apiParamData, Void.class);
    }

    public RalranoResponse<Void> removeMemberFromChatGroup(String groupId, String userId) {
        String destination = "/app/chat/group/removeMember";

        Map<String, Object> apiParamData = new HashMap<>();
        setApiParamData("groupId", groupId, apiParamData);
        setApiParamData("userId", userId, apiParamData);

        return sendAndReceive(destination, apiParamData, Void.class);
    }

    public RalranoResponse<Void> addOwnerToChatGroup(String groupId, String userId) {
        String destination = "/app/chat/group/addOwner";

        Map<String, Object> apiParamData = new HashMap<>();
        setApiParamData("groupId", groupId, apiParamData);
        setApiParamData("userId", userId, apiParamData);

        return sendAndReceive(destination, apiParamData, Void.class);
    }

    /**
     * Joining and leaving send only groupId and set no userId key.
     */
    public RalranoResponse<Void> joinChatGroup(String groupId) {
        String destination = "/app/chat/group/join";

        Map<String, Object> apiParamData = new HashMap<>();
        setApiParamData("groupId", groupId, apiParamData);

        return sendAndReceive(destination, apiParamData, Void.class);
    }

    public RalranoResponse<Void> leaveChatGroup(String groupId) {
        String destination = "/app/chat/group/leave";

        Map<String, Object> apiParamData = new HashMap<>();
        setApiParamData("groupId", groupId, apiParamData);

        return sendAndReceive(destination, apiParamData, Void.class);
    }

    public RalranoResponse<Void> inviteUserToChatGroup(String groupId, String userId) {
        String destination = "/app/chat/group/inviteUser";

        Map<String, Object> apiParamData = new HashMap<>();
        setApiParamData("groupId", groupId, apiParamData);
        setApiParamData("userId", userId, apiParamData);

        return sendAndReceive(destination, apiParamData, Void.class);
    }

    /*************************************/
    // chat between users
    /*************************************/
    public RalranoResponse<Void> sendChatToUser(String userId, String message) {
        // Chat to a user uses the key userId and the path /app/chat/send, while sendChatToGroup
        // uses groupId and /app/chat/group/send. Both use the key message.
        String destination = "/app/chat/send";

        Map<String, Object> apiParamData = new HashMap<>();
        setApiParamData("userId", userId, apiParamData);
        setApiParamData("message", message, apiParamData);

        return sendAndReceive(destination, apiParamData, Void.class);
    }

    public RalranoResponse<Void> sendChatToGroup(String groupId, String message) {
        String destination = "/app/chat/group/send";

        Map<String, Object> apiParamData = new HashMap<>();
        setApiParamData("groupId", groupId, apiParamData);
        setApiParamData("message", message, apiParamData);

        return sendAndReceive(destination, apiParamData, Void.class);
    }

}
