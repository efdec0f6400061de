/*
 * Exercises the connectivity side of the realtime SDK between the two users that RealtimeTestBase
 * signs up and connects before each test: a is the SDK's singleton API and b is a second
 * RalranoConnectivityAndroidApi. Requests return a RalranoResponse that ok unwraps. Messages
 * pushed by the server land in inboxA or inboxB and are taken by type, with a wait if they have
 * not arrived yet. Matchmaking, challenges and chat are checked from both ends, then the server's
 * refusals and calls made after a disconnect.
 */
package com.ralrano.java.realtime.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralrano.java.HttpStatusCode;
import com.ralrano.java.internal.RalranoResponse;
import com.ralrano.java.realtime.core.listeners.ChallengeListener;
import com.ralrano.java.realtime.core.models.connectivity.challenge.ChallengeAcceptedMessage;
import com.ralrano.java.realtime.core.models.connectivity.challenge.ChallengeDeclinedMessage;
import com.ralrano.java.realtime.core.models.connectivity.challenge.ChallengeImpossibleMessage;
import com.ralrano.java.realtime.core.models.connectivity.challenge.ChallengeInvitationMessage;
import com.ralrano.java.realtime.core.models.connectivity.challenge.ChallengeReadyMessage;
import com.ralrano.java.realtime.core.models.connectivity.challenge.ChallengeReadyWithoutYouMessage;
import com.ralrano.java.realtime.core.models.connectivity.challenge.ChallengeResponse;
import com.ralrano.java.realtime.core.models.connectivity.chat.ChatGroupType;
import com.ralrano.java.realtime.core.models.connectivity.chat.ChatMessage;
import com.ralrano.java.realtime.core.models.connectivity.chat.SimpleChatMessage;
import com.ralrano.java.realtime.core.models.connectivity.chat.UserAddedMessage;
import com.ralrano.java.realtime.core.models.connectivity.matchmaking.MatchFoundMessage;
import com.ralrano.java.realtime.core.models.connectivity.matchmaking.MatchUpdateMessage;
import com.ralrano.java.realtime.core.models.connectivity.matchmaking.MatchmakingResponse;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Job 21: realtime connectivity, matchmaking, challenges and chat, between two users.
 */
public class RealtimeConnectivityTest extends RealtimeTestBase {

    @Test
    public void twoMatchmakingRequestsOfOneNameMakeAMatch() throws Exception {
        // The nanoTime suffix keeps this queue apart from those of other tests and runs on the
        // same server.
        String name = "duel" + System.nanoTime();
        MatchmakingResponse requestA = ok(a.requestMatchmaking(name, 10, "level-3"));
        // With only a waiting, the update reports one waiting player.
        assertEquals(1, inboxA.take(MatchUpdateMessage.class).getWaitingPlayers());
        // b's request under the same name completes the match. Each side then gets a
        // MatchFoundMessage that carries its own request id and the shared match id.
        MatchmakingResponse requestB = ok(b.matchmakingRequest(name, 12, null));

        MatchFoundMessage foundA = inboxA.take(MatchFoundMessage.class);
        MatchFoundMessage foundB = inboxB.take(MatchFoundMessage.class);
        assertEquals(requestA.getRequestId(), foundA.getRequestId());
        assertEquals(requestB.getRequestId(), foundB.getRequestId());
        assertEquals(foundA.getMatchId(), foundB.getMatchId());
        // The found address is the server's WebSocket URL for the match's own path.
        assertEquals(standIn.webSocketUrl("/match/" + foundA.getMatchId()), foundA.getAddress());
        // The singleton registers a match API under each found match id.
        assertNotNull(RalranoRealtimeAndroidApi.getMatchApi(foundA.getMatchId()));

        // A request nobody answers can be cancelled once; cancelling it again gives 404.
        MatchmakingResponse alone = ok(a.requestMatchmaking(name + "-solo", 1, null));
        ok(a.cancelMatchmaking(name + "-solo", alone.getRequestId()));
        assertEquals(404, a.cancelMatchmaking(name + "-solo", alone.getRequestId()).code());
    }

    @Test
    public void challengeIsAcceptedAndMadeReadyOrDeclinedAndImpossible() throws Exception {
        // A third user with an inbox of its own. signUp signs in as that user, so c.connect
        // connects as them.
        Inbox inboxC = new Inbox();
        signUp();
        RalranoConnectivityAndroidApi c = connectivityApi(new ConcurrentHashMap<>());
        c.setChallengeListener(inboxC.as(ChallengeListener.class));
        String idC = ok(c.connect()).getUserId();
        // The challenge goes to both B and C, and its id reappears in B's invitation and in B's
        // list of active challenges.
        ChallengeResponse challenge = ok(a.requestChallenge(Arrays.asList(idB, idC), 60, 2));
        ChallengeInvitationMessage invitation = inboxB.take(ChallengeInvitationMessage.class);
        assertEquals(challenge.getChallengeId(), invitation.getChallengeId());
        assertEquals(idA, invitation.getChallengerId());
        assertEquals(challenge.getChallengeId(), ok(b.activeChallengeListRequest()).getChallenges().get(0).getChallengeId());

        // Once B accepts, A hears of the acceptance and both get a ready message with one match
        // id. The singleton and b's override each hold a match API for that id, and C, who never
        // answered, is told the match is ready without them.
        ok(b.acceptChallenge(challenge.getChallengeId()));
        assertEquals(idB, inboxA.take(ChallengeAcceptedMessage.class).getUserId());
        ChallengeReadyMessage readyA = inboxA.take(ChallengeReadyMessage.class);
        assertEquals(readyA.getMatchId(), inboxB.take(ChallengeReadyMessage.class).getMatchId());
        assertNotNull(RalranoRealtimeAndroidApi.getMatchApi(readyA.getMatchId()));
        assertNotNull(matchesOfB.get(readyA.getMatchId()));
        assertEquals(challenge.getChallengeId(), inboxC.take(ChallengeReadyWithoutYouMessage.class).getChallengeId());
        ok(c.disconnect());

        // A challenge to B alone, once declined, leaves A told of the decline and that the
        // challenge is impossible. B's active list is then empty, which also means the accepted
        // challenge is no longer listed.
        ChallengeResponse declined = ok(a.requestChallenge(Collections.singletonList(idB), 60, 2));
        ok(b.declineChallenge(declined.getChallengeId()));
        assertEquals(idB, inboxA.take(ChallengeDeclinedMessage.class).getUserId());
        assertEquals(declined.getChallengeId(), inboxA.take(ChallengeImpossibleMessage.class).getChallengeId());
        assertTrue(ok(b.activeChallengeListRequest()).getChallenges().isEmpty());
    }

    @Test
    public void chatReachesMembersAndIsKeptForHistoryAndOffline() throws Exception {
        String groupId = ok(a.createChatGroup("friends", ChatGroupType.PRIVATE)).getGroupId();
        ok(a.addMemberToChatGroup(groupId, idB));
        UserAddedMessage added = inboxB.take(UserAddedMessage.class);
        // The added-member message names the adder, the added user and the group, compared in that
        // order.
        assertEquals(Arrays.asList(idA, idB, groupId), Arrays.asList(added.getAdderUserId(), added.getAddedUserId(), added.getGroupId()));
        // Members are listed creator first, then the added user.
        assertEquals(Arrays.asList(idA, idB), ok(b.chatGroupMembersListRequest(groupId)).getMembers());
        assertEquals("friends", ok(b.chatGroupsListRequest()).getGroups().get(0).getName());

        // A group chat carries the group id and a direct chat carries the receiver id, both taken
        // from B's inbox.
        ok(a.sendChatToGroup(groupId, "hello all"));
        SimpleChatMessage groupChat = inboxB.take(SimpleChatMessage.class);
        assertEquals(Arrays.asList(idA, groupId, "hello all"), Arrays.asList(groupChat.getSenderId(), groupChat.getGroupId(), groupChat.getMessage()));
        ok(a.sendChatToUser(idB, "hello b"));
        SimpleChatMessage userChat = inboxB.take(SimpleChatMessage.class);
        assertEquals(Arrays.asList(idA, idB, "hello b"), Arrays.asList(userChat.getSenderId(), userChat.getReceiverId(), userChat.getMessage()));

        // History from 0 holds the member-added message and the group chat but not the direct
        // chat.
        List<ChatMessage> history = ok(b.groupChatHistoryRequest(groupId, 0)).getMessages();
        assertEquals(2, history.size());
        assertTrue(history.get(0) instanceof UserAddedMessage);
        assertEquals("hello all", ((SimpleChatMessage) history.get(1)).getMessage());
        // Asking from the date of the last message returns nothing, so only messages later than
        // that date come back.
        assertEquals(Collections.emptyList(), ok(b.groupChatHistoryRequest(groupId, history.get(1).getDate())).getMessages());
        assertEquals(Collections.singletonList("hello b"), texts(ok(a.requestUserChatHistory(0)).getMessages()));

        // A message sent while B is disconnected is handed over as offline after B reconnects. The
        // second request comes back empty, so reading the offline messages consumes them.
        ok(b.disconnect());
        ok(a.sendChatToUser(idB, "while away"));
        ok(b.connect());
        assertTrue(texts(ok(b.offlineMessagesRequest()).getMessages()).contains("while away"));
        assertEquals(Collections.emptyList(), ok(b.offlineMessagesRequest()).getMessages());
    }

    @Test
    public void refusedRequestsGiveTheServersErrorAndDisconnectedOnesNotConnected() throws Exception {
        String groupId = ok(a.createChatGroup("closed", ChatGroupType.PRIVATE)).getGroupId();
        // A non-member joining a private group is refused with 403, and the server's own text
        // comes back as the message.
        RalranoResponse<Void> join = b.joinChatGroup(groupId);
        assertEquals(403, join.code());
        assertEquals("the group is private and you were not invited", join.message());
        RalranoResponse<Void> add = b.addMemberToChatGroup(groupId, idB);
        assertEquals("only an owner of the group can do that", add.message());

        ok(a.disconnect());
        // Once disconnected, a's requests answer with the code of
        // HttpStatusCode.WebSocketNotConnected.
        assertEquals(HttpStatusCode.WebSocketNotConnected.code(), a.requestMatchmaking("any", 1, null).code());
        // A disconnect at once after a connect, before the heartbeat timer exists.
        for (int i = 0; i < 5; i++) {
            // Repeated five times, so each disconnect follows a connect at once.
            ok(b.disconnect());
            ok(b.connect());
        }
    }

    /**
     * Keeps the text of each SimpleChatMessage in list order and skips other ChatMessage kinds,
     * such as UserAddedMessage.
     */
    private static List<String> texts(List<ChatMessage> messages) {
        List<String> texts = new ArrayList<>();
        for (ChatMessage message : messages) {
            if (message instanceof SimpleChatMessage) {
                texts.add(((SimpleChatMessage) message).getMessage());
            }
        }
        return texts;
    }
}
