/*
 * Checks the bearer token on each web socket upgrade, then joins the socket's text until it ends
 * in NUL and handles each whole frame while holding the backend's lock, as the challenge timer's
 * expiry task also does. SEND frames are routed by destination to the connectivity handlers or, on
 * a match socket, to the match handlers. Each handler returns the reply object or throws Rejected,
 * whose code becomes the exception's status and its HttpStatusCode name. Pushes reach only users
 * with an online connectivity session. A match starts only once every player has sent CONNECT on
 * its match socket.
 */
package standin;

import com.ralrano.java.HttpStatusCode;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * STAND-IN: a plain stand-in of a game's realtime server, the connectivity web socket
 * (/connectivity/ws: matchmaking, challenges, chat groups and chat) and one web socket per match
 * (/match/{matchId}), speaking STOMP 1.2 frames with JSON bodies. State is in memory; every answer
 * is computed from what it was sent.
 * <p>
 * The upgrade's "Authorization: Bearer" token names the user (through {@link RestBackend}).
 * CONNECT gets CONNECTED with the user's name and id; DISCONNECT gets the RECEIPT
 * "disconnect-ack". A SEND with a "request-id" header gets one MESSAGE in reply, its JSON carrying
 * "_requestId" and "_type" (".ExceptionResponse" when it can't be done); a SEND without one gets
 * nothing, or an ".ExceptionMessage" when it can't be done. What the requests lead to goes to the
 * connected users concerned as MESSAGE frames typed as the SDK reads them. Chat messages carry a
 * deliveryId and stay offline messages until acknowledged.
 */
public final class RealtimeBackend {
    private static final int MATCH_SIZE = 2;

    private final StandInServer server;
    private final Gson gson = new Gson();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "stand-in challenge timer");
        thread.setDaemon(true);
        return thread;
    });
    // All state below is guarded by this.
    private final Map<String, Session> online = new HashMap<>();
    private final Map<String, List<JsonObject>> matchmaking = new HashMap<>();
    private final Map<String, Match> matches = new HashMap<>();
    private final Map<String, Challenge> challenges = new HashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final List<JsonObject> userChats = new ArrayList<>();
    private final Map<String, Map<String, JsonObject>> undelivered = new HashMap<>();
    private long ids;

    RealtimeBackend(StandInServer server) {
        this.server = server;
    }

    public MockResponse upgrade(RecordedRequest request) {
        String authorization = request.getHeader("Authorization");
        String[] user = authorization != null && authorization.startsWith("Bearer ")
                ? server.rest.userForToken(authorization.substring("Bearer ".length())) : null;
        if (user == null) {
            return new MockResponse().setResponseCode(401);
        }
        String path = request.getPath();
        Match match = null;
        if (path.startsWith("/match/")) {
            synchronized (this) {
                match = matches.get(path.substring("/match/".length()));
            }
            if (match == null || !match.players.contains(user[1])) {
                return new MockResponse().setResponseCode(match == null ? 404 : 403);
            }
        } else if (!path.equals("/connectivity/ws")) {
            return new MockResponse().setResponseCode(404);
        }
        return new MockResponse().withWebSocketUpgrade(new Session(user[0], user[1], match));
    }

    /**
     * A request that can't be done, and why.
     */
    private static final class Rejected extends RuntimeException {
        final int code;

        Rejected(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final class Match {
        final String id;
        final List<String> players;
        final Map<String, Session> joined = new LinkedHashMap<>();
        boolean ended;

        Match(String id, List<String> players) {
            this.id = id;
            this.players = players;
        }
    }

    private static final class Challenge {
        final String id;
        final String challengerId;
        final List<String> invited;
        final int minPlayers;
        final Set<String> accepted = new LinkedHashSet<>();
        final Set<String> declined = new LinkedHashSet<>();

        Challenge(String id, String challengerId, List<String> invited, int minPlayers) {
            this.id = id;
            this.challengerId = challengerId;
            this.invited = invited;
            this.minPlayers = minPlayers;
            accepted.add(challengerId);
        }
    }

    private static final class Group {
        final String id;
        final String name;
        final String type;
        final Set<String> members = new LinkedHashSet<>();
        final Set<String> owners = new LinkedHashSet<>();
        final Set<String> invited = new LinkedHashSet<>();
        final List<JsonObject> history = new ArrayList<>();

        Group(String id, String name, String type) {
            this.id = id;
            this.name = name;
            this.type = type;
        }
    }

    /**
     * One web socket connection of a user: to the connectivity service, or to a match.
     */
    private final class Session extends WebSocketListener {
        final String username;
        final String userId;
        final Match match;
        WebSocket socket;
        String partial = "";

        Session(String username, String userId, Match match) {
            this.username = username;
            this.userId = userId;
            this.match = match;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            socket = webSocket;
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            if (text.equals("\n")) {
                return; // heartbeat
            }
            partial += text;
            if (partial.endsWith("\0")) {
                String frame = partial;
                partial = "";
                synchronized (RealtimeBackend.this) {
                    frame(this, frame);
                }
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
            synchronized (RealtimeBackend.this) {
                left(this);
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            synchronized (RealtimeBackend.this) {
                left(this);
            }
        }

        void send(String command, String headers, String body) {
            // Header values are written as given, without the STOMP 1.2 escaping of colon,
            // backslash, CR and LF that frames other than CONNECTED require.
            socket.send(command + "\n" + headers + "\n" + body + "\0");
        }

        void push(JsonObject message) {
            // These MESSAGE frames carry no subscription header, although STOMP 1.2 requires one
            // on every MESSAGE.
            send("MESSAGE", "destination:/user/queue/messages\ncontent-type:application/json\nmessage-id:"
                    + (++ids) + "\n", message.toString());
        }
    }

    private void frame(Session session, String text) {
        // The body is everything after the first blank line up to the final NUL, and any
        // content-length header is ignored. STOMP 1.2 instead has the receiver read exactly that
        // many octets, even when they contain NUL.
        String[] parts = text.substring(0, text.length() - 1).replaceFirst("^[\r\n]+", "").split("\r?\n\r?\n", 2);
        String[] lines = parts[0].split("\r?\n");
        Map<String, String> headers = new HashMap<>();
        for (int i = lines.length - 1; i > 0; i--) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                // Escapes are undone in the headers of every frame, including CONNECT, whose
                // headers STOMP 1.2 leaves unescaped. An undefined escape such as \t is kept as it
                // stands rather than treated as a protocol error.
                headers.put(unescape(lines[i].substring(0, colon)), unescape(lines[i].substring(colon + 1)));
            }
        }
        // Only CONNECT, STOMP, DISCONNECT and SEND are handled. SUBSCRIBE, UNSUBSCRIBE, ACK, NACK
        // and the STOMP 1.2 transaction frames all get the ERROR below, and pushes reach a session
        // without any subscription.
        switch (lines[0]) {
            case "CONNECT":
            case "STOMP":
                // The reply always names version 1.2 and heart-beat 0,10000, whatever the client
                // offered in accept-version and heart-beat. Nothing afterwards checks whether the
                // client's heartbeats stop arriving.
                session.send("CONNECTED", "version:1.2\nheart-beat:0,10000\nuser-name:" + session.username
                        + "\nuser-id:" + session.userId + "\n", "");
                connected(session);
                break;
            case "DISCONNECT":
                String receipt = headers.get("receipt");
                // A RECEIPT is sent for DISCONNECT even without a receipt header, and the socket
                // stays open afterwards. STOMP 1.2 sends a RECEIPT only when one is asked for, and
                // then has the server close the connection. A receipt header on a SEND gets no
                // RECEIPT here.
                session.send("RECEIPT", "receipt-id:" + (receipt != null ? receipt : "disconnect-ack") + "\n", "");
                left(session);
                break;
            case "SEND":
                String requestId = headers.get("request-id");
                JsonObject reply;
                try {
                    JsonObject data = parts.length > 1 && !parts[1].isEmpty()
                            ? JsonParser.parseString(parts[1]).getAsJsonObject() : new JsonObject();
                    String destination = headers.get("destination");
                    reply = session.match != null ? match(session, destination, data) : connectivity(session, destination, data);
                } catch (RuntimeException e) {
                    int code = e instanceof Rejected ? ((Rejected) e).code : 400;
                    String name = "Error";
                    for (HttpStatusCode status : HttpStatusCode.values()) {
                        name = status.code() == code ? status.name() : name;
                    }
                    JsonObject exception = json("status", code, "code", code, "name", name,
                            "message", String.valueOf(e.getMessage()), "timestamp", System.currentTimeMillis());
                    if (requestId == null) {
                        session.push(json("_type", ".ExceptionMessage", "exception", exception));
                        break;
                    }
                    reply = json("_type", ".ExceptionResponse", "exception", exception);
                }
                if (requestId != null) {
                    reply.addProperty("_requestId", requestId);
                    session.push(reply);
                }
                break;
            default:
                // The connection stays open after this ERROR, whereas STOMP 1.2 has the server
                // close it after sending one. The command name also goes into the header
                // unescaped.
                session.send("ERROR", "message:unknown command " + lines[0] + "\n", "");
        }
    }

    private static String unescape(String value) {
        return value.replace("\\\\", "\0").replace("\\r", "\r").replace("\\n", "\n").replace("\\c", ":").replace("\0", "\\");
    }

    private void connected(Session session) {
        if (session.match == null) {
            online.put(session.userId, session);
            return;
        }
        Match match = session.match;
        for (Session other : match.joined.values()) {
            other.push(json("_type", ".MatchJoinedMessage", "userId", session.userId));
        }
        match.joined.put(session.userId, session);
        if (match.joined.size() == match.players.size()) {
            for (Session player : match.joined.values()) {
                player.push(json("_type", ".MatchStartedMessage", "startedDate", System.currentTimeMillis()));
            }
        }
    }

    private void left(Session session) {
        if (session.match == null) {
            if (online.get(session.userId) == session) {
                online.remove(session.userId);
                for (List<JsonObject> waiting : matchmaking.values()) {
                    waiting.removeIf(request -> session.userId.equals(request.get("userId").getAsString()));
                }
            }
        } else if (session.match.joined.get(session.userId) == session) {
            session.match.joined.remove(session.userId);
            for (Session other : session.match.joined.values()) {
                other.push(json("_type", ".MatchDisconnectMessage", "userId", session.userId));
            }
        }
    }

    private JsonObject connectivity(Session session, String destination, JsonObject data) {
        String user = session.userId;
        switch (destination) {
            case "/app/MatchmakingRequest":
                return requestMatch(user, required(data, "matchmakingName"));
            case "/app/MatchmakingCancellation": {
                List<JsonObject> waiting = matchmaking.get(required(data, "matchmakingName"));
                String requestId = required(data, "requestId");
                if (waiting == null || !waiting.removeIf(request -> requestId.equals(request.get("requestId").getAsString())
                        && user.equals(request.get("userId").getAsString()))) {
                    throw new Rejected(404, "no waiting matchmaking request " + requestId);
                }
                return done();
            }
            case "/app/ChallengeRequest":
                return challenge(user, data);
            case "/app/AcceptChallenge":
            case "/app/DeclineChallenge":
                return answerChallenge(user, required(data, "challengeId"), destination.equals("/app/AcceptChallenge"));
            case "/app/ChallengeCancellation": {
                Challenge challenge = challenges.get(required(data, "challengeId"));
                if (challenge == null || !challenge.challengerId.equals(user)) {
                    throw new Rejected(challenge == null ? 404 : 403, "no challenge of yours to cancel");
                }
                endChallenge(challenge, ".ChallengeImpossibleMessage");
                return done();
            }
            case "/app/ActiveChallengesListRequest": {
                JsonArray list = new JsonArray();
                for (Challenge challenge : challenges.values()) {
                    if (challenge.challengerId.equals(user) || challenge.invited.contains(user)) {
                        list.add(json("challengeId", challenge.id, "challengerId", challenge.challengerId,
                                "challengedUsers", challenge.invited));
                    }
                }
                return json("_type", ".ActiveChallengesListResponse", "challenges", list);
            }
            case "/app/chat/group/create": {
                String type = data.has("type") ? data.get("type").getAsString() : "PUBLIC";
                if (!type.equals("PUBLIC") && !type.equals("PRIVATE")) {
                    throw new Rejected(400, "unknown group type " + type);
                }
                Group group = new Group("group-" + (++ids), required(data, "name"), type);
                group.members.add(user);
                group.owners.add(user);
                groups.put(group.id, group);
                return json("_type", ".ChatGroupCreationResponse", "groupId", group.id);
            }
            case "/app/chat/group/list": {
                JsonArray list = new JsonArray();
                for (Group group : groups.values()) {
                    if (group.members.contains(user)) {
                        list.add(json("groupId", group.id, "name", group.name, "type", group.type));
                    }
                }
                return json("_type", ".ChatGroupsListResponse", "groups", list);
            }
            case "/app/chat/group/listMembers": {
                Group group = group(data, user, false);
                return json("_type", ".ChatGroupMembersListResponse", "members", group.members, "owners", group.owners);
            }
            case "/app/chat/group/history":
                return messages(".GroupChatHistoryResponse", group(data, user, false).history, since(data));
            case "/app/chat/history": {
                List<JsonObject> mine = new ArrayList<>();
                for (JsonObject chat : userChats) {
                    if (user.equals(chat.get("senderId").getAsString()) || user.equals(chat.get("receiverId").getAsString())) {
                        mine.add(chat);
                    }
                }
                return messages(".UserChatHistoryResponse", mine, since(data));
            }
            case "/app/chat/offline": {
                Map<String, JsonObject> pending = undelivered.remove(user);
                return messages(".OfflineMessageResponse",
                        pending == null ? new ArrayList<JsonObject>() : new ArrayList<>(pending.values()), 0);
            }
            case "/app/chat/group/addMember":
            case "/app/chat/group/removeMember":
            case "/app/chat/group/addOwner":
                return changeMembers(user, destination, group(data, user, true), required(data, "userId"));
            case "/app/chat/group/join": {
                Group group = group(data, null, false);
                if (group.members.contains(user)) {
                    throw new Rejected(409, "already a member of the group");
                }
                if (group.type.equals("PRIVATE") && !group.invited.contains(user)) {
                    throw new Rejected(403, "the group is private and you were not invited");
                }
                group.members.add(user);
                groupEvent(group, json("_type", ".ChatGroupUserJoinedMessage", "userId", user, "groupId", group.id));
                return done();
            }
            case "/app/chat/group/leave": {
                Group group = group(data, user, false);
                group.members.remove(user);
                group.owners.remove(user);
                groupEvent(group, json("_type", ".ChatGroupUserLeftMessage", "userId", user, "groupId", group.id));
                return done();
            }
            case "/app/chat/group/inviteUser": {
                Group group = group(data, user, false);
                String invited = required(data, "userId");
                group.invited.add(invited);
                deliver(invited, json("_type", ".ChatGroupInvitationMessage", "inviterUserId", user, "groupId", group.id,
                        "date", System.currentTimeMillis()));
                return done();
            }
            case "/app/chat/send": {
                JsonObject chat = json("_type", ".SimpleChatMessage", "senderId", user, "receiverId", required(data, "userId"),
                        "message", required(data, "message"), "date", System.currentTimeMillis());
                userChats.add(chat);
                deliver(chat.get("receiverId").getAsString(), chat);
                return done();
            }
            case "/app/chat/group/send": {
                Group group = group(data, user, false);
                JsonObject chat = json("_type", ".SimpleChatMessage", "senderId", user, "groupId", group.id,
                        "message", required(data, "message"), "date", System.currentTimeMillis());
                group.history.add(chat);
                for (String member : group.members) {
                    if (!member.equals(user)) {
                        deliver(member, chat);
                    }
                }
                return done();
            }
            case "/app/chat/delivery":
                acknowledge(user, required(data, "deliveryId"));
                return done();
            case "/app/chat/deliveryList":
                for (JsonElement deliveryId : data.getAsJsonArray("deliveryIdList")) {
                    acknowledge(user, deliveryId.getAsString());
                }
                return done();
            default:
                throw new Rejected(404, "unknown destination " + destination);
        }
    }

    private JsonObject requestMatch(String user, String name) {
        List<JsonObject> waiting = matchmaking.computeIfAbsent(name, key -> new ArrayList<>());
        for (JsonObject request : waiting) {
            if (user.equals(request.get("userId").getAsString())) {
                throw new Rejected(409, "already waiting for a match of " + name);
            }
        }
        JsonObject request = json("requestId", "request-" + (++ids), "userId", user);
        waiting.add(request);
        if (waiting.size() == MATCH_SIZE) {
            List<String> players = new ArrayList<>();
            for (JsonObject each : waiting) {
                players.add(each.get("userId").getAsString());
            }
            Match match = newMatch(players);
            for (JsonObject each : waiting) {
                pushOnline(each.get("userId").getAsString(), json("_type", ".MatchFoundMessage", "matchmakingName", name,
                        "requestId", each.get("requestId"), "matchId", match.id, "address", address(match)));
            }
            waiting.clear();
        } else {
            for (JsonObject each : waiting) {
                pushOnline(each.get("userId").getAsString(), json("_type", ".MatchUpdateMessage", "matchmakingName", name,
                        "requestId", each.get("requestId"), "waitingPlayers", waiting.size()));
            }
        }
        return json("_type", ".MatchmakingResponse", "requestId", request.get("requestId"), "matchmakingName", name);
    }

    private JsonObject challenge(String user, JsonObject data) {
        List<String> invited = new ArrayList<>();
        if (data.has("challengedUsers")) {
            for (JsonElement each : data.getAsJsonArray("challengedUsers")) {
                if (!each.getAsString().equals(user) && !invited.contains(each.getAsString())) {
                    invited.add(each.getAsString());
                }
            }
        }
        int minPlayers = data.has("minPlayer") ? data.get("minPlayer").getAsInt() : invited.size() + 1;
        if (invited.isEmpty() || minPlayers < 2 || minPlayers > invited.size() + 1) {
            throw new Rejected(400, "a challenge needs other users and from 2 to " + (invited.size() + 1) + " players");
        }
        final Challenge challenge = new Challenge("challenge-" + (++ids), user, invited, minPlayers);
        challenges.put(challenge.id, challenge);
        for (String each : invited) {
            pushOnline(each, json("_type", ".ChallengeInvitationMessage", "challengeId", challenge.id, "challengerId", user));
        }
        int waitTime = data.has("waitTime") ? data.get("waitTime").getAsInt() : 0;
        if (waitTime > 0) {
            timer.schedule(() -> {
                synchronized (RealtimeBackend.this) {
                    if (challenges.get(challenge.id) == challenge) {
                        endChallenge(challenge, ".ChallengeExpiredMessage");
                    }
                }
            }, waitTime, TimeUnit.SECONDS);
        }
        return json("_type", ".ChallengeResponse", "challengeId", challenge.id, "challengerId", user, "challengedUsers", invited);
    }

    private JsonObject answerChallenge(String user, String challengeId, boolean accept) {
        Challenge challenge = challenges.get(challengeId);
        if (challenge == null || !challenge.invited.contains(user)) {
            throw new Rejected(404, "no open challenge " + challengeId + " for you");
        }
        if (challenge.accepted.contains(user) || challenge.declined.contains(user)) {
            throw new Rejected(409, "you already answered challenge " + challengeId);
        }
        (accept ? challenge.accepted : challenge.declined).add(user);
        pushOnline(challenge.challengerId, json("_type", accept ? ".ChallengeAcceptedMessage" : ".ChallengeDeclinedMessage",
                "challengeId", challenge.id, "userId", user));
        if (challenge.accepted.size() >= challenge.minPlayers) {
            challenges.remove(challenge.id);
            Match match = newMatch(new ArrayList<>(challenge.accepted));
            for (String each : challenge.invited) {
                if (challenge.accepted.contains(each) || each.equals(challenge.challengerId)) {
                    continue;
                }
                if (!challenge.declined.contains(each)) {
                    pushOnline(each, json("_type", ".ChallengeReadyWithoutYou", "challengeId", challenge.id));
                }
            }
            for (String each : challenge.accepted) {
                pushOnline(each, json("_type", ".ChallengeReadyMessage", "challengeId", challenge.id,
                        "matchId", match.id, "address", address(match)));
            }
        } else if (challenge.invited.size() + 1 - challenge.declined.size() < challenge.minPlayers) {
            endChallenge(challenge, ".ChallengeImpossibleMessage");
        }
        return done();
    }

    /**
     * Drops the challenge and tells everyone still in it.
     */
    private void endChallenge(Challenge challenge, String type) {
        challenges.remove(challenge.id);
        Set<String> told = new LinkedHashSet<>(challenge.accepted);
        told.addAll(challenge.invited);
        told.removeAll(challenge.declined);
        for (String each : told) {
            pushOnline(each, json("_type", type, "challengeId", challenge.id));
        }
    }

    private JsonObject changeMembers(String user, String destination, Group group, String target) {
        boolean member = group.members.contains(target);
        if (destination.endsWith("addMember")) {
            if (member) {
                throw new Rejected(409, "already a member of the group");
            }
            group.members.add(target);
            groupEvent(group, json("_type", ".ChatGroupUserAddedMessage", "adderUserId", user, "addedUserId", target,
                    "groupId", group.id));
        } else if (!member) {
            throw new Rejected(404, "not a member of the group");
        } else if (destination.endsWith("addOwner")) {
            group.owners.add(target);
        } else {
            JsonObject event = json("_type", ".ChatGroupUserRemovedMessage", "removerUserId", user, "removedUserId", target,
                    "groupId", group.id);
            groupEvent(group, event);
            group.members.remove(target);
            group.owners.remove(target);
        }
        return done();
    }

    /**
     * The group of the request's groupId, checking that user is a member (when not null) and an
     * owner when asked.
     */
    private Group group(JsonObject data, String user, boolean owner) {
        Group group = groups.get(required(data, "groupId"));
        if (group == null) {
            throw new Rejected(404, "no chat group " + data.get("groupId").getAsString());
        }
        if (user != null && !(owner ? group.owners : group.members).contains(user)) {
            throw new Rejected(403, owner ? "only an owner of the group can do that" : "not a member of the group");
        }
        return group;
    }

    /**
     * Keeps the event in the group's history and delivers it to every member.
     */
    private void groupEvent(Group group, JsonObject event) {
        event.addProperty("date", System.currentTimeMillis());
        group.history.add(event);
        for (String member : group.members) {
            deliver(member, event);
        }
    }

    /**
     * Hands a chat message to the user with a new deliveryId, and keeps it as an offline message
     * until the user acknowledges it.
     */
    private void deliver(String userId, JsonObject message) {
        JsonObject copy = message.deepCopy();
        copy.addProperty("deliveryId", "delivery-" + (++ids));
        undelivered.computeIfAbsent(userId, key -> new LinkedHashMap<>()).put(copy.get("deliveryId").getAsString(), copy);
        pushOnline(userId, copy);
    }

    private void acknowledge(String user, String deliveryId) {
        Map<String, JsonObject> pending = undelivered.get(user);
        if (pending != null) {
            pending.remove(deliveryId);
        }
    }

    private JsonObject match(Session session, String destination, JsonObject data) {
        Match match = session.match;
        if (!match.joined.containsKey(session.userId)) {
            throw new Rejected(403, "not joined to the match");
        }
        if (match.ended) {
            throw new Rejected(409, "the match has ended");
        }
        if (destination.startsWith("/app/direct.")) {
            Session target = match.joined.get(destination.substring("/app/direct.".length()));
            if (target == null) {
                throw new Rejected(404, "no such player in the match");
            }
            target.push(json("_type", ".DirectChatMessage", "senderId", session.userId, "message", required(data, "message")));
            return done();
        }
        JsonObject message;
        if (destination.equals("/app/chat." + match.id)) {
            message = json("_type", ".MatchChatMessage", "senderId", session.userId, "message", required(data, "message"));
        } else if (destination.equals("/app/challenge." + match.id)) {
            message = json("_type", ".MatchEvent", "senderId", session.userId, "message", required(data, "message"),
                    "data", data.get("data"));
        } else if (destination.equals("/app/challenge.result." + match.id)) {
            List<String> winners = new ArrayList<>();
            for (JsonElement each : data.has("winners") ? data.getAsJsonArray("winners") : new JsonArray()) {
                if (!match.players.contains(each.getAsString())) {
                    throw new Rejected(400, each.getAsString() + " is not a player of the match");
                }
                winners.add(each.getAsString());
            }
            match.ended = true;
            message = json("_type", ".MatchEndedMessage", "winners", winners);
        } else {
            throw new Rejected(404, "unknown destination " + destination);
        }
        for (Session other : match.joined.values()) {
            if (other != session) {
                other.push(message);
            }
        }
        return done();
    }

    private Match newMatch(List<String> players) {
        Match match = new Match("match-" + (++ids), players);
        matches.put(match.id, match);
        return match;
    }

    private String address(Match match) {
        return server.webSocketUrl("/match/" + match.id);
    }

    private void pushOnline(String userId, JsonObject message) {
        Session session = online.get(userId);
        if (session != null) {
            session.push(message);
        }
    }

    private static JsonObject messages(String type, List<JsonObject> all, long since) {
        JsonArray list = new JsonArray();
        for (JsonObject message : all) {
            if (message.get("date").getAsLong() > since) {
                list.add(message);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("_type", type);
        reply.add("messages", list);
        return reply;
    }

    private static long since(JsonObject data) {
        return data.has("lastDate") ? data.get("lastDate").getAsLong() : 0;
    }

    private static String required(JsonObject data, String key) {
        if (!data.has(key) || data.get(key).isJsonNull()) {
            throw new Rejected(400, key + " is required");
        }
        return data.get(key).getAsString();
    }

    private JsonObject done() {
        return json("_type", ".SuccessResponse");
    }

    private JsonObject json(Object... keysAndValues) {
        JsonObject json = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            json.add((String) keysAndValues[i], value instanceof JsonElement ? (JsonElement) value : gson.toJsonTree(value));
        }
        return json;
    }
}
