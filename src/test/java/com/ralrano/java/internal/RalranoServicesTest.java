/*
 * Drives cloud code, game events with leaderboards, and file storage from end to end against the
 * server that StandInSdk.start points the SDK at, once for the whole class. Each test first signs
 * up a fresh user through StandInSdk, so its calls go out as that user. It checks both the
 * blocking calls and their InBackground forms, which StandInSdk.await turns into blocking ones.
 * The leaderboard test depends on the order of sign-ins, because events are sent as whoever is
 * signed in at that moment and rank queries answer for the current user.
 */
package com.ralrano.java.internal;

import com.ralrano.java.annotation.EventName;
import com.ralrano.java.annotation.FieldName;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import static com.ralrano.java.internal.StandInSdk.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 18 to 20: cloud code, game events and leaderboards, and file storage, as a caller uses
 * them.
 */
public class RalranoServicesTest {

    @BeforeClass
    public static void start() throws Exception {
        // StandInSdk.start starts the server and initialises RalranoClient with a FileStorage
        // before any test here runs.
        StandInSdk.start();
    }

    /**
     * A plain body type that is sent to the echo function and read back as the same class, so both
     * fields must survive the round trip.
     */
    static class Greeting {
        String text;
        int count;
    }

    @Test
    public void cloudCodeRunsWithStringAndJsonBodies() throws Exception {
        StandInSdk.signUp("cloud");
        // With String.class the body comes back as the echoed text itself.
        assertEquals("salam", RalranoCloudCode.run("echo", "salam", String.class).body());
        Greeting greeting = new Greeting();
        greeting.text = "hi";
        greeting.count = 2;
        RalranoResponse<Greeting> answer = await(cb -> RalranoCloudCode.runInBackground("echo", greeting, Greeting.class, cb));
        // Both fields are checked in one string: "hi" and 2 give "hi 2".
        assertEquals("hi 2", answer.body().text + " " + answer.body().count);
    }

    static class WinEvent extends RalranoEvent {
        @EventName
        String eventName = "Win";
        @FieldName("points")
        int points;
        @FieldName("stars")
        int stars;

        WinEvent(int points, int stars) {
            this.points = points;
            this.stars = stars;
        }
    }

    @Test
    public void leaderBoardsRankPlayersByTheirEvents() throws Exception {
        RalranoUser first = StandInSdk.signUp("first");
        // Sent while first is signed in, so first scores 10 points and 1 star here and 5 and 2
        // next, which sum to the [15, 3] checked later.
        assertTrue(new WinEvent(10, 1).send().isSuccessful());
        assertTrue(StandInSdk.<Void>await(new WinEvent(5, 2)::sendInBackground).isSuccessful());
        RalranoUser second = StandInSdk.signUp("second");
        // Sent as second with points only, so the board reports second's scores as [20, 0].
        RalranoEvent plain = new RalranoEvent("Win", Collections.singletonList(new RalranoEvent.FieldValue("points", 20)));
        assertTrue(plain.send().isSuccessful());

        RalranoLeaderBoard board = new RalranoLeaderBoard("Win");
        // Still signed in as second, whose 20 points beat first's 15, so the rank is 1.
        RalranoLeaderBoard.LeaderBoardRank rank = board.getPlayerRank().body();
        assertEquals("1 [20, 0]", rank.getRank() + " " + rank.getScores());
        List<RalranoLeaderBoard.UserProfile> top = board.getTopPlayers(1).body().getUsersProfile();
        assertEquals(1, top.size());
        assertEquals(second.getUsername(), top.get(0).getUserBriefProfile().getUserName());
        // Signing in as first changes whose rank and neighbourhood the board reports.
        StandInSdk.logIn(first.getUsername());
        List<RalranoLeaderBoard.UserProfile> around =
                StandInSdk.<RalranoLeaderBoard.LeaderBoardResponse>await(cb -> board.getPlayersAroundMeInBackground(1, cb))
                        .body().getUsersProfile();
        // With a radius of 1 around first, the list runs from the higher-ranked second down to
        // first.
        assertEquals(second.getUserId() + " " + first.getUserId(),
                around.get(0).getUserBriefProfile().getUserId() + " " + around.get(1).getUserBriefProfile().getUserId());
        assertEquals("[15, 3]", around.get(1).getScores().toString());
        assertEquals(2, board.getPlayerRank().body().getRank());
    }

    /**
     * Each call gets its own new temp directory, so several files can share a name such as
     * note.txt without overwriting one another.
     */
    private static File file(String name, String text) throws Exception {
        File file = new File(Files.createTempDirectory("upload").toFile(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * The status and text a GET of the URL gets.
     */
    private static String download(String url) throws Exception {
        // Try-with-resources closes the response once its body has been read into the returned
        // "status text" string.
        try (Response response = new OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
            return response.code() + " " + response.body().string();
        }
    }

    @Test
    public void filesAreUploadedRenamedAndDeleted() throws Exception {
        StandInSdk.signUp("files");
        // A unique folder keeps this run's paths apart from any others on the server.
        String folder = "/" + StandInSdk.unique("docs") + "/";
        RalranoFile storage = new RalranoFile();
        File first = file("note.txt", "first");
        // commit answers with the stored file's URL as its body.
        String url = storage.beginUpload(first, folder).commit().body();
        assertEquals("200 first", download(url));
        // A second upload of the same name into the same folder is refused with 409 unless the
        // third argument is true; with true, the new content replaces the old at the same URL.
        assertEquals(409, storage.beginUpload(file("note.txt", "again"), folder).commit().code());
        assertEquals(url, storage.beginUpload(file("note.txt", "again"), folder, true).commit().body());
        assertEquals("200 again", download(url));

        // Both uploads, one of them into a subfolder, commit together, and the body lists their
        // URLs in the order the uploads were given, so index 0 is a.txt.
        RalranoResponse<List<String>> bulk = await(new BulkOperation.BulkUpload(
                storage.beginUpload(file("a.txt", "A"), folder + "sub"),
                storage.beginUpload(file("b.txt", "B"), folder))::commitInBackground);
        assertEquals(2, bulk.body().size());
        assertEquals("200 A", download(bulk.body().get(0)));

        // Renaming gives a new URL that serves the old content, and the old URL then answers 404.
        String renamed = storage.beginRename(url, "renamed.txt").commit().body();
        assertEquals("200 again", download(renamed));
        assertEquals(404, Integer.parseInt(download(url).substring(0, 3)));

        // Cutting the renamed URL at its last '/' leaves the URL of the folder that holds it.
        String folderUrl = renamed.substring(0, renamed.lastIndexOf('/'));
        // Deleting the folder while it still holds files is refused with 409. With true the delete
        // succeeds and also takes the subfolder, so a.txt then answers 404.
        assertEquals(409, storage.beginDelete(folderUrl, false).commit().code());
        assertTrue(StandInSdk.<Void>await(storage.beginDelete(folderUrl, true)::commitInBackground).isSuccessful());
        assertEquals(404, Integer.parseInt(download(bulk.body().get(0)).substring(0, 3)));
    }
}
