/*
 * Plays one match, from matchmaking through to disconnect, between the two users of
 * RealtimeTestBase. A's side uses the match API the SDK singleton registers under the match id,
 * and B's side uses the one b's override put in matchesOfB. Match connections are made as whoever
 * is signed in, so the test signs in as each player just before that player connects. Events,
 * chats and the result are checked by taking the pushed messages from each inbox.
 */
package com.ralrano.java.realtime.android;

import static org.junit.Assert.assertEquals;

import com.ralrano.java.realtime.core.listeners.MatchListener;
import com.ralrano.java.realtime.core.listeners.RealtimeSdkListener;
import com.ralrano.java.realtime.core.models.connectivity.matchmaking.MatchFoundMessage;
import com.ralrano.java.realtime.core.models.exception.ExceptionMessage;
import com.ralrano.java.realtime.core.models.realtime.chat.DirectChatMessage;
import com.ralrano.java.realtime.core.models.realtime.chat.MatchChatMessage;
import com.ralrano.java.realtime.core.models.realtime.match.MatchDisconnectMessage;
import com.ralrano.java.realtime.core.models.realtime.match.MatchEndedMessage;
import com.ralrano.java.realtime.core.models.realtime.match.MatchEvent;
import com.ralrano.java.realtime.core.models.realtime.match.MatchJoinedMessage;
import com.ralrano.java.realtime.core.models.realtime.match.MatchStartedMessage;

import org.junit.Test;

import java.util.Collections;

/**
 * Job 22: a match found by matchmaking, joined, played and ended by its two players.
 */
public class RealtimeMatchTest extends RealtimeTestBase {

    @Test
    public void matchIsJoinedPlayedAndEnded() throws Exception {
        String name = "race" + System.nanoTime();
        ok(a.requestMatchmaking(name, 5, null));
        ok(b.matchmakingRequest(name, 5, null));
        // Only A's copy supplies the match id; B's copy is taken so it is not left for later takes
        // of the same type.
        String matchId = inboxA.take(MatchFoundMessage.class).getMatchId();
        inboxB.take(MatchFoundMessage.class);
        RalranoRealtimeMatchAndroidApi matchA = RalranoRealtimeAndroidApi.getMatchApi(matchId);
        RalranoMatchAndroidApi matchB = matchesOfB.get(matchId);
        // A second match found for A leaves the first match's API talking to the first match.
        ok(a.requestMatchmaking(name + "-2", 5, null));
        ok(b.matchmakingRequest(name + "-2", 5, null));
        inboxA.take(MatchFoundMessage.class);
        inboxB.take(MatchFoundMessage.class);
        // Listeners are set on the first match's APIs, after the second match was found, so the
        // checks below concern the first match only.
        matchA.setMatchListener(inboxA.as(MatchListener.class));
        matchA.setRealtimeSdkListener(inboxA.as(RealtimeSdkListener.class));
        matchB.setMatchListener(inboxB.as(MatchListener.class));

        // Signed in as A so the match connection is made as A; the same is done for B before B
        // connects.
        signIn(nameA);
        ok(matchA.connectAndJoin());
        signIn(nameB);
        ok(matchB.connect());
        // A sees B join, and both players then get the start message.
        assertEquals(idB, inboxA.take(MatchJoinedMessage.class).getUserId());
        inboxA.take(MatchStartedMessage.class);
        inboxB.take(MatchStartedMessage.class);

        // The event reaches B with A as sender, "move" as its message and the map as its data.
        matchA.sendEvent("move", Collections.singletonMap("x", "3"));
        MatchEvent event = inboxB.take(MatchEvent.class);
        assertEquals(idA, event.getSenderId());
        assertEquals("move", event.getMessage());
        assertEquals(Collections.singletonMap("x", "3"), event.getData());
        ok(matchB.sendChatToMatch("good luck"));
        assertEquals("good luck", inboxA.take(MatchChatMessage.class).getMessage());
        ok(matchA.directToUser(idB, "psst"));
        assertEquals(idA, inboxB.take(DirectChatMessage.class).getSenderId());
        // A direct chat to an id that is not in the match gives 404.
        assertEquals(404, matchA.directToUser("nobody", "hi").code());

        // The result names the winners. An event A sends after the end comes back to A's
        // RealtimeSdkListener as an ExceptionMessage.
        ok(matchB.sendMatchResult(Collections.singletonList(idB)));
        assertEquals(Collections.singletonList(idB), inboxA.take(MatchEndedMessage.class).getWinners());
        matchA.sendEvent("late", null);
        assertEquals("the match has ended", inboxA.take(ExceptionMessage.class).message());

        // When B disconnects, A is told which user left.
        ok(matchB.disconnect());
        assertEquals(idB, inboxA.take(MatchDisconnectMessage.class).getUserId());
        ok(matchA.disconnect());
    }
}
