package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * STAND-IN for the Ralrano REST backend, which can't be had here. It keeps its state in memory and
 * computes every answer from what it was sent. Errors are JSON {"message": ...}.
 * <ul>
 * <li>auth/ (headers X-Ralrano-Auth-Id and X-Ralrano-Client-Key): POST users (register; 409 when
 * the username is taken), POST login (401 on a wrong password), POST token (new access token for a
 * refreshToken), POST logout (ends the refreshToken's session), GET and PUT user (profile of the
 * bearer), POST user/password (403 on a wrong currentPassword), POST forgot-password (404 for an
 * unknown username).</li>
 * <li>object-storage/ (header X-Ralrano-Object-Storage-Id): POST classes/{class} (insert), PUT and
 * DELETE classes/{class}/{id}, POST classes/{class}/query ({"where": {...}}, by equality). Inserts
 * and updates apply each field's {"__op": Set, Delete, Add, AddUnique or Remove}.</li>
 * <li>file-storage/ (header X-Ralrano-Storage-Id): POST files (multipart fileItems[i].path,
 * .fileToUpload, .replacing), POST files/rename, POST files/delete. Saved files are
 * served at GET files/{storage id}/{path}.</li>
 * <li>game/ (header X-Ralrano-Game-Id): POST events; GET leaderboards/{event name}/rank, /top and
 * /around-me (?count=N). A leaderboard ranks the users who sent that event by the sums of its
 * fields, in the order the fields were first sent.</li>
 * <li>cloud-code/{id}/{function}: answers with the body and content type it was sent.</li>
 * </ul>
 * Every call but register, login, token, logout and forgot-password needs "Authorization: Bearer"
 * with a known, unexpired access token, else 401.
 */
public final class RestBackend {
    /**
     * How long an access token lasts; {@link #expireAccessToken(String)} ends it sooner.
     */
    private static final long ACCESS_TOKEN_LIFETIME_MS = 60 * 60 * 1000;

    private static final class Session {
        final String userId;
        final String refreshToken;
        String accessToken;
        long accessExpiresAt;

        Session(String userId) {
            this.userId = userId;
            this.refreshToken = UUID.randomUUID().toString();
        }
    }

    private static final class LeaderBoard {
        final List<String> fieldNames = new ArrayList<>();
        final Map<String, List<Long>> sumsByUserId = new LinkedHashMap<>();
    }

    /**
     * Each user's profile, plus "password".
     */
    private final Map<String, JsonObject> usersById = new LinkedHashMap<>();
    private final Map<String, Session> sessionsByAccessToken = new HashMap<>();
    private final Map<String, Session> sessionsByRefreshToken = new HashMap<>();
    /**
     * By object storage id + "/" + class name, then object id.
     */
    private final Map<String, Map<String, JsonObject>> objectsByClass = new HashMap<>();
    /**
     * By path: "/files/{storage id}/{folders}/{name}".
     */
    private Map<String, byte[]> files = new LinkedHashMap<>();
    /**
     * By game id + "/" + event name.
     */
    private final Map<String, LeaderBoard> leaderBoards = new HashMap<>();

    public synchronized MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        List<String> segments = url.pathSegments();
        String route = request.getMethod() + " " + join(segments.subList(1, segments.size()));
        try {
            switch (segments.get(0)) {
                case "auth":
                    return auth(request, route);
                case "object-storage":
                    return objectStorage(request, segments);
                case "file-storage":
                    return fileStorage(request, route);
                case "files":
                    byte[] bytes = files.get("/" + join(segments));
                    return "GET".equals(request.getMethod()) && bytes != null
                            ? new MockResponse().setBody(new Buffer().write(bytes))
                            : message(404, "no file at " + url.encodedPath());
                case "game":
                    return game(request, segments);
                case "cloud-code":
                    if (userOf(request) == null) {
                        return message(401, "unknown or expired access token");
                    }
                    MockResponse echo = new MockResponse().setBody(request.getBody());
                    if (request.getHeader("Content-Type") != null) {
                        echo.setHeader("Content-Type", request.getHeader("Content-Type"));
                    }
                    return echo;
                default:
                    return message(404, "no service at " + url.encodedPath());
            }
        } catch (RuntimeException e) {
            return message(400, "bad request: " + e);
        }
    }

    /**
     * @return {username, userId} of a known, unexpired access token, else null.
     */
    public synchronized String[] userForToken(String accessToken) {
        Session session = sessionsByAccessToken.get(accessToken);
        if (session == null || session.accessExpiresAt <= System.currentTimeMillis()) {
            return null;
        }
        return new String[]{usersById.get(session.userId).get("username").getAsString(), session.userId};
    }

    /**
     * Test hook: ends the current access tokens of the user, so the next call with one gets 401
     * and the SDK has to refresh it.
     */
    public synchronized void expireAccessToken(String username) {
        for (Session session : sessionsByAccessToken.values()) {
            if (username.equals(usersById.get(session.userId).get("username").getAsString())) {
                session.accessExpiresAt = 0;
            }
        }
    }

    //region auth

    private MockResponse auth(RecordedRequest request, String route) {
        if (request.getHeader("X-Ralrano-Auth-Id") == null || request.getHeader("X-Ralrano-Client-Key") == null) {
            return message(400, "the auth id and client key headers are required");
        }
        JsonObject body = "GET".equals(request.getMethod()) ? new JsonObject() : bodyOf(request);
        switch (route) {
            case "POST users":
                return register(body);
            case "POST login":
                JsonObject user = userNamed(text(body, "username"));
                if (user == null || !user.get("password").getAsString().equals(text(body, "password"))) {
                    return message(401, "wrong username or password");
                }
                return tokens(newSession(user.get("userId").getAsString()));
            case "POST token":
                Session session = sessionsByRefreshToken.get(text(body, "refreshToken"));
                if (session == null) {
                    return message(401, "unknown refresh token");
                }
                sessionsByAccessToken.remove(session.accessToken);
                return tokens(renewAccessToken(session));
            case "POST logout":
                Session ended = sessionsByRefreshToken.remove(text(body, "refreshToken"));
                if (ended == null) {
                    return message(401, "unknown refresh token");
                }
                sessionsByAccessToken.remove(ended.accessToken);
                return json(200, new JsonObject());
            case "POST forgot-password":
                JsonObject forgetful = userNamed(text(body, "username"));
                if (forgetful == null) {
                    return message(404, "no user is named '" + text(body, "username") + "'");
                }
                return message(200, "a reset link went to " + forgetful.get("email").getAsString());
            default:
                break;
        }
        JsonObject user = userOf(request);
        if (user == null) {
            return message(401, "unknown or expired access token");
        }
        switch (route) {
            case "GET user":
                return json(200, profileOf(user));
            case "PUT user":
                return updateProfile(user, body);
            case "POST user/password":
                if (!user.get("password").getAsString().equals(text(body, "currentPassword"))) {
                    return message(403, "the current password is wrong");
                }
                if (text(body, "newPassword").isEmpty()) {
                    return message(400, "the new password is empty");
                }
                user.addProperty("password", text(body, "newPassword"));
                return json(200, new JsonObject());
            default:
                return message(404, "no auth call " + route);
        }
    }

    private MockResponse register(JsonObject body) {
        String username = text(body, "username");
        if (username.isEmpty() || text(body, "password").isEmpty()) {
            return message(400, "a username and a password are required");
        }
        if (userNamed(username) != null) {
            return message(409, "the username '" + username + "' is taken");
        }
        JsonObject user = new JsonObject();
        user.addProperty("userId", UUID.randomUUID().toString().replace("-", ""));
        user.addProperty("guest", false);
        for (String field : new String[]{"username", "password", "firstName", "lastName", "email", "phoneNumber"}) {
            user.addProperty(field, text(body, field));
        }
        usersById.put(user.get("userId").getAsString(), user);
        return json(201, profileOf(user));
    }

    private MockResponse updateProfile(JsonObject user, JsonObject body) {
        String username = body.has("username") ? text(body, "username") : user.get("username").getAsString();
        if (username.isEmpty()) {
            return message(400, "the username is empty");
        }
        JsonObject holder = userNamed(username);
        if (holder != null && holder != user) {
            return message(409, "the username '" + username + "' is taken");
        }
        for (String field : new String[]{"username", "firstName", "lastName", "email", "phoneNumber"}) {
            if (body.has(field) && !body.get(field).isJsonNull()) {
                user.addProperty(field, text(body, field));
            }
        }
        return json(200, profileOf(user));
    }

    private Session newSession(String userId) {
        Session session = new Session(userId);
        sessionsByRefreshToken.put(session.refreshToken, session);
        return renewAccessToken(session);
    }

    private Session renewAccessToken(Session session) {
        session.accessToken = UUID.randomUUID().toString();
        session.accessExpiresAt = System.currentTimeMillis() + ACCESS_TOKEN_LIFETIME_MS;
        sessionsByAccessToken.put(session.accessToken, session);
        return session;
    }

    private static MockResponse tokens(Session session) {
        JsonObject tokens = new JsonObject();
        tokens.addProperty("accessToken", session.accessToken);
        tokens.addProperty("refreshToken", session.refreshToken);
        return json(200, tokens);
    }

    private JsonObject userNamed(String username) {
        for (JsonObject user : usersById.values()) {
            if (user.get("username").getAsString().equals(username)) {
                return user;
            }
        }
        return null;
    }

    /**
     * The user of the request's bearer token, or null when it is missing, unknown or expired.
     */
    private JsonObject userOf(RecordedRequest request) {
        String authorization = request.getHeader("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        String[] user = userForToken(authorization.substring("Bearer ".length()));
        return user == null ? null : usersById.get(user[1]);
    }

    private static JsonObject profileOf(JsonObject user) {
        JsonObject profile = user.deepCopy();
        profile.remove("password");
        return profile;
    }
    //endregion

    //region object storage

    private MockResponse objectStorage(RecordedRequest request, List<String> segments) {
        String storageId = request.getHeader("X-Ralrano-Object-Storage-Id");
        if (storageId == null) {
            return message(400, "the object storage id header is required");
        }
        if (userOf(request) == null) {
            return message(401, "unknown or expired access token");
        }
        if (segments.size() < 3 || !"classes".equals(segments.get(1))) {
            return message(404, "no object storage call " + request.getPath());
        }
        String className = segments.get(2);
        Map<String, JsonObject> objects = objectsByClass.get(storageId + "/" + className);
        if (objects == null) {
            objects = new LinkedHashMap<>();
            objectsByClass.put(storageId + "/" + className, objects);
        }
        String now = Instant.now().toString();
        JsonObject reply = new JsonObject();
        if (segments.size() == 3 && "POST".equals(request.getMethod())) {
            JsonObject object = new JsonObject();
            applyOperations(object, bodyOf(request));
            object.addProperty("_id", UUID.randomUUID().toString().replace("-", ""));
            object.addProperty("createdAt", now);
            objects.put(object.get("_id").getAsString(), object);
            reply.add("_id", object.get("_id"));
            reply.addProperty("createdAt", now);
            return json(201, reply);
        }
        if (segments.size() == 4 && "query".equals(segments.get(3)) && "POST".equals(request.getMethod())) {
            JsonObject where = bodyOf(request).getAsJsonObject("where");
            JsonArray found = new JsonArray();
            for (JsonObject object : objects.values()) {
                boolean matches = true;
                for (Map.Entry<String, JsonElement> condition : where.entrySet()) {
                    matches &= condition.getValue().equals(object.get(condition.getKey()));
                }
                if (matches) {
                    found.add(object);
                }
            }
            return json(200, found);
        }
        JsonObject object = segments.size() == 4 ? objects.get(segments.get(3)) : null;
        if (object == null) {
            return message(404, "no " + className + " object at " + request.getPath());
        }
        if ("PUT".equals(request.getMethod())) {
            JsonObject updated = object.deepCopy();
            applyOperations(updated, bodyOf(request));
            updated.addProperty("updatedAt", now);
            objects.put(segments.get(3), updated);
            reply.addProperty("updatedAt", now);
            return json(200, reply);
        } else if ("DELETE".equals(request.getMethod())) {
            objects.remove(segments.get(3));
            return json(200, reply);
        }
        return message(405, request.getMethod() + " is not allowed on an object");
    }

    /**
     * Applies each field's {"__op": ...}; a plain value is set as it is. Throws on an operation
     * that can't be done, which leaves the stored object as it was.
     */
    private static void applyOperations(JsonObject object, JsonObject operations) {
        for (Map.Entry<String, JsonElement> entry : operations.entrySet()) {
            String key = entry.getKey();
            if (!entry.getValue().isJsonObject() || !entry.getValue().getAsJsonObject().has("__op")) {
                object.add(key, entry.getValue());
                continue;
            }
            JsonObject operation = entry.getValue().getAsJsonObject();
            String op = operation.get("__op").getAsString();
            if ("Set".equals(op)) {
                object.add(key, operation.get("value"));
            } else if ("Delete".equals(op)) {
                object.remove(key);
            } else if ("Add".equals(op) || "AddUnique".equals(op) || "Remove".equals(op)) {
                JsonElement old = object.get(key);
                if (old != null && !old.isJsonArray()) {
                    throw new IllegalArgumentException(key + " is not an array");
                }
                JsonArray array = old == null ? new JsonArray() : old.getAsJsonArray().deepCopy();
                for (JsonElement item : operation.getAsJsonArray("objects")) {
                    if ("Remove".equals(op)) {
                        while (array.remove(item)) {
                            // every occurrence goes
                        }
                    } else if ("Add".equals(op) || !array.contains(item)) {
                        array.add(item);
                    }
                }
                object.add(key, array);
            } else {
                throw new IllegalArgumentException("unknown operation " + op);
            }
        }
    }
    //endregion

    //region file storage

    private MockResponse fileStorage(RecordedRequest request, String route) {
        String storageId = request.getHeader("X-Ralrano-Storage-Id");
        if (storageId == null) {
            return message(400, "the storage id header is required");
        }
        if (userOf(request) == null) {
            return message(401, "unknown or expired access token");
        }
        HttpUrl base = request.getRequestUrl();
        // Works on a copy, so a batch with a failing item changes nothing.
        Map<String, byte[]> after = new LinkedHashMap<>(files);
        JsonArray urls = new JsonArray();
        switch (route) {
            case "POST files":
                Map<String, String> fields = new HashMap<>();
                Map<String, byte[]> uploads = new HashMap<>();
                readMultipart(request, fields, uploads);
                for (int i = 0; fields.containsKey("fileItems[" + i + "].path"); i++) {
                    String item = "fileItems[" + i + "]";
                    String folder = ("/files/" + storageId + "/" + fields.get(item + ".path") + "/").replaceAll("/+", "/");
                    String path = folder + fields.get(item + ".fileToUpload");
                    if (after.containsKey(path) && !Boolean.parseBoolean(fields.get(item + ".replacing"))) {
                        return message(409, path + " exists and replacing is false");
                    }
                    after.put(path, uploads.get(item + ".fileToUpload"));
                    urls.add(urlOf(base, path));
                }
                files = after;
                JsonObject savedUrls = new JsonObject();
                savedUrls.add("savedUrlsList", urls);
                return json(200, savedUrls);
            case "POST files/rename":
                for (JsonElement element : bodyOf(request).getAsJsonArray("items")) {
                    String path = pathOf(element.getAsJsonObject().get("url").getAsString());
                    String newPath = path.substring(0, path.lastIndexOf('/') + 1)
                            + element.getAsJsonObject().get("newName").getAsString();
                    boolean found = false;
                    for (String old : new ArrayList<>(after.keySet())) {
                        if (old.equals(path) || old.startsWith(path + "/")) {
                            String moved = newPath + old.substring(path.length());
                            if (after.containsKey(moved)) {
                                return message(409, moved + " exists");
                            }
                            after.put(moved, after.remove(old));
                            found = true;
                        }
                    }
                    if (!found) {
                        return message(404, "nothing at " + path);
                    }
                    urls.add(urlOf(base, newPath));
                }
                files = after;
                JsonObject renamed = new JsonObject();
                renamed.add("newPaths", urls);
                return json(200, renamed);
            case "POST files/delete":
                for (JsonElement element : bodyOf(request).getAsJsonArray("items")) {
                    String path = pathOf(element.getAsJsonObject().get("url").getAsString());
                    if (after.remove(path) != null) {
                        continue;
                    }
                    List<String> contents = new ArrayList<>();
                    for (String file : after.keySet()) {
                        if (file.startsWith(path + "/")) {
                            contents.add(file);
                        }
                    }
                    if (contents.isEmpty()) {
                        return message(404, "nothing at " + path);
                    }
                    if (!element.getAsJsonObject().get("deleteFolderContents").getAsBoolean()) {
                        return message(409, "the folder " + path + " is not empty");
                    }
                    after.keySet().removeAll(contents);
                }
                files = after;
                return json(200, new JsonObject());
            default:
                return message(404, "no file storage call " + route);
        }
    }

    /**
     * Splits a multipart/form-data body: text parts go to fields by name; a file part's bytes go
     * to uploads and its file name to fields.
     */
    private static void readMultipart(RecordedRequest request, Map<String, String> fields, Map<String, byte[]> uploads) {
        String contentType = request.getHeader("Content-Type");
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        // ISO-8859-1 maps each byte to one char and back, so file bytes survive the string work.
        String body = new String(request.getBody().readByteArray(), StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0) {
                continue;
            }
            String headers = new String(part.substring(0, headersEnd).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            String content = part.substring(headersEnd + 4, part.length() - 2);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName == null) {
                fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else {
                fields.put(name, fileName);
                uploads.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
    }

    private static String attribute(String headers, String attribute) {
        String marker = " " + attribute + "=\"";
        int start = headers.indexOf(marker);
        return start < 0 ? null : headers.substring(start + marker.length(), headers.indexOf('"', start + marker.length()));
    }

    private static String urlOf(HttpUrl base, String path) {
        return base.newBuilder().encodedPath("/").addPathSegments(path.substring(1)).query(null).build().toString();
    }

    /**
     * The stored path a saved URL names, without a trailing "/".
     */
    private static String pathOf(String url) {
        return ("/" + join(HttpUrl.get(url).pathSegments())).replaceAll("(.)/$", "$1");
    }
    //endregion

    //region game

    private MockResponse game(RecordedRequest request, List<String> segments) {
        String gameId = request.getHeader("X-Ralrano-Game-Id");
        if (gameId == null) {
            return message(400, "the game id header is required");
        }
        JsonObject user = userOf(request);
        if (user == null) {
            return message(401, "unknown or expired access token");
        }
        String userId = user.get("userId").getAsString();
        if (segments.size() == 2 && "events".equals(segments.get(1)) && "POST".equals(request.getMethod())) {
            JsonObject event = bodyOf(request);
            String key = gameId + "/" + event.get("eventName").getAsString();
            LeaderBoard board = leaderBoards.get(key);
            if (board == null) {
                board = new LeaderBoard();
                leaderBoards.put(key, board);
            }
            List<Long> sums = board.sumsByUserId.get(userId);
            if (sums == null) {
                sums = new ArrayList<>();
                board.sumsByUserId.put(userId, sums);
            }
            if (event.has("fieldsAndValues")) {
                for (JsonElement element : event.getAsJsonArray("fieldsAndValues")) {
                    String fieldName = element.getAsJsonObject().get("fieldName").getAsString();
                    if (!board.fieldNames.contains(fieldName)) {
                        board.fieldNames.add(fieldName);
                    }
                    int index = board.fieldNames.indexOf(fieldName);
                    while (sums.size() <= index) {
                        sums.add(0L);
                    }
                    sums.set(index, sums.get(index) + element.getAsJsonObject().get("value").getAsLong());
                }
            }
            return json(200, new JsonObject());
        }
        if (segments.size() != 4 || !"leaderboards".equals(segments.get(1)) || !"GET".equals(request.getMethod())) {
            return message(404, "no game call " + request.getPath());
        }
        LeaderBoard board = leaderBoards.get(gameId + "/" + segments.get(2));
        List<String> ranked = board == null ? new ArrayList<String>() : new ArrayList<>(board.sumsByUserId.keySet());
        final LeaderBoard scored = board;
        // Highest sums first, the first field deciding; ties keep the order users first scored in.
        Collections.sort(ranked, (a, b) -> {
            List<Long> x = scored.sumsByUserId.get(a);
            List<Long> y = scored.sumsByUserId.get(b);
            for (int i = 0; i < Math.max(x.size(), y.size()); i++) {
                int order = Long.compare(i < y.size() ? y.get(i) : 0, i < x.size() ? x.get(i) : 0);
                if (order != 0) {
                    return order;
                }
            }
            return 0;
        });
        int myIndex = ranked.indexOf(userId);
        String count = request.getRequestUrl().queryParameter("count");
        int from;
        int to;
        switch (segments.get(3)) {
            case "rank":
                if (myIndex < 0) {
                    return message(404, "you have no score on " + segments.get(2));
                }
                JsonObject rank = new JsonObject();
                rank.addProperty("rank", myIndex + 1);
                rank.add("scores", scoresOf(board, userId));
                return json(200, rank);
            case "top":
                from = 0;
                to = Math.min(ranked.size(), Integer.parseInt(count));
                break;
            case "around-me":
                if (myIndex < 0) {
                    return message(404, "you have no score on " + segments.get(2));
                }
                from = Math.max(0, myIndex - Integer.parseInt(count));
                to = Math.min(ranked.size(), myIndex + Integer.parseInt(count) + 1);
                break;
            default:
                return message(404, "no leaderboard call " + segments.get(3));
        }
        JsonArray profiles = new JsonArray();
        for (String id : ranked.subList(from, to)) {
            JsonObject brief = new JsonObject();
            brief.add("firstName", usersById.get(id).get("firstName"));
            brief.add("userName", usersById.get(id).get("username"));
            brief.addProperty("userId", id);
            JsonObject profile = new JsonObject();
            profile.add("userBriefProfile", brief);
            profile.add("scores", scoresOf(board, id));
            profiles.add(profile);
        }
        JsonObject response = new JsonObject();
        response.add("usersProfile", profiles);
        response.addProperty("message", "ranks " + (from + 1) + " to " + to + " of " + ranked.size());
        return json(200, response);
    }

    private static JsonArray scoresOf(LeaderBoard board, String userId) {
        JsonArray scores = new JsonArray();
        List<Long> sums = board.sumsByUserId.get(userId);
        for (int i = 0; i < board.fieldNames.size(); i++) {
            scores.add(i < sums.size() ? sums.get(i) : 0L);
        }
        return scores;
    }
    //endregion

    private static JsonObject bodyOf(RecordedRequest request) {
        return JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
    }

    /**
     * A field of the body as text; a missing or null field gives "".
     */
    private static String text(JsonObject body, String field) {
        JsonElement value = body.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String join(List<String> segments) {
        return String.join("/", segments);
    }

    private static MockResponse json(int code, JsonElement body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(body.toString());
    }

    /**
     * {"message": message}: the form of every error, and of the forgot-password answer.
     */
    private static MockResponse message(int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        return json(code, body);
    }
}
