/*
 * Checks the STOMP 1.2 frame helpers and the WebSocket client against an OkHttp MockWebServer. The
 * first test sends text through StompMessage.marshall and then fromString. It covers header
 * escaping, CRLF line endings, leading blank lines, null and empty bodies, repeated headers and
 * text that is not a frame. The second test runs RalranoStompWebSocket against a scripted server
 * that answers CONNECT and DISCONNECT. It checks the order of callbacks, the heartbeats the client
 * sends, how an oversized frame is split into several messages, and how a frame that arrives in
 * two messages is rebuilt.
 */
package com.ralrano.java.realtime.android.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.net.URI;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * STOMP 1.2 frames: how they are written and read, and how the client splits, joins and beats.
 */
public class StompFrameTest {

    @Test
    public void framesAreMarshalledAndParsed() {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("destination", "/app/chat");
        headers.put("note", "a:b\nc\\d");
        // The header value holds a colon, a newline and a backslash, so all three escapes are
        // exercised in one frame.
        String frame = StompMessage.marshall("SEND", headers, "{\"k\":1}");
        // Tracing the note header: ":" becomes "\c", the newline becomes "\n" and "\" becomes
        // "\\". So a:b⏎c\d is written as a\cb\nc\\d. The header block ends with a blank line, and
        // the body ends with a NUL.
        assertEquals("SEND\ndestination:/app/chat\nnote:a\\cb\\nc\\\\d\n\n{\"k\":1}\0", frame);

        // Two leading line breaks, one LF and one CRLF, plus CRLF line endings throughout, must
        // still parse. The escapes must also decode back to the original header map.
        StompMessage parsed = StompMessage.fromString("\n\r\n" + frame.replace("\n", "\r\n"));
        assertEquals("SEND", parsed.getCommand());
        assertEquals(headers, parsed.getHeaders());
        assertEquals("{\"k\":1}", parsed.getBody());

        // The CONNECT header value h:1 is written as is, with no \c. A null body gives nothing
        // between the blank line and the NUL.
        assertEquals("CONNECT\nhost:h:1\n\n\0", StompMessage.marshall("CONNECT", Collections.singletonMap("host", "h:1"), null));
        // The CONNECTED header keeps \c literally, as the assertion below shows. Of the two
        // user-name headers, the first one is the value that is kept.
        StompMessage connected = StompMessage.fromString("CONNECTED\nuser-name:a\\cb\nuser-name:other\n\n\0");
        assertEquals("a\\cb", connected.getHeaders().get("user-name"));
        assertEquals("", connected.getBody());
        // Text with no header/body break and no NUL yields null instead of a frame.
        assertNull(StompMessage.fromString("no frame"));
    }

    @Test
    public void clientSplitsLongFramesJoinsPartsAndSendsHeartbeats() throws Exception {
        // Collects every text message the server receives, in order. This includes the single-"\n"
        // heartbeats.
        final BlockingQueue<String> atServer = new LinkedBlockingQueue<>();
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                atServer.add(text);
                if (text.startsWith("CONNECT\n")) {
                    // heart-beat:0,50 tells the client to send a heartbeat every 50 ms. The
                    // MESSAGE frame that follows is split across two WebSocket messages, and only
                    // the second one has the NUL.
                    webSocket.send("CONNECTED\nheart-beat:0,50\nuser-name:sara\nuser-id:u-1\n\n\0");
                    webSocket.send("MESSAGE\ndestination:/user/queue\n\n{\"part\":");
                    webSocket.send("\"two\"}\0");
                } else if (text.startsWith("DISCONNECT\n")) {
                    // The answer to DISCONNECT is a RECEIPT carrying the receipt-id
                    // disconnect-ack.
                    webSocket.send("RECEIPT\nreceipt-id:disconnect-ack\n\n\0");
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Returns the close handshake so that the connection finishes closing after the
                // client starts it.
                webSocket.close(1000, null);
            }
        }));
        server.start();
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();
        RalranoStompWebSocket client = new RalranoStompWebSocket(URI.create(server.url("/ws").toString().replace("http", "ws")),
                null, new StompWebSocketEventHandler() {
            @Override
            public void onMessage(String message) {
                events.add("message " + message);
            }

            @Override
            public void onConnected(String username, String userId) {
                events.add("connected " + username + " " + userId);
            }

            @Override
            public void onDisconnected() {
                events.add("disconnected");
            }

            @Override
            public void onError(Exception exception) {
                events.add("error " + exception);
            }
        }) {
            @Override
            public Map<String, String> getExtraHeaders() {
                return Collections.singletonMap("X-Test", "1");
            }
        };
        client.connect();
        assertEquals("connected sara u-1", events.poll(5, TimeUnit.SECONDS));
        // The two halves, {"part": and "two"}, reach onMessage as one body, so the client buffers
        // text until it sees the NUL.
        assertEquals("message {\"part\":\"two\"}", events.poll(5, TimeUnit.SECONDS));
        assertEquals("CONNECT\nX-Test:1\n\n\0", atServer.poll(5, TimeUnit.SECONDS));
        // Two bare "\n" messages follow within the 5 s polls. They are the heartbeats that the 50
        // ms interval asked for.
        assertEquals("\n", atServer.poll(5, TimeUnit.SECONDS));
        assertEquals("\n", atServer.poll(5, TimeUnit.SECONDS));

        // Builds a 40000-character run of 'x': a new char array is all NULs, and each one is
        // replaced.
        String body = new String(new char[40000]).replace('\0', 'x');
        client.send("/app/long", null, body);
        StringBuilder joined = new StringBuilder();
        int parts = 0;
        // Reassembles the frame until it ends with the NUL. Heartbeats sent meanwhile arrive in
        // between and are skipped.
        while (!joined.toString().endsWith("\0")) {
            String part = atServer.poll(5, TimeUnit.SECONDS);
            if (!part.equals("\n")) {
                joined.append(part);
                parts++;
            }
        }
        // The large SEND frame must leave the client as exactly three messages. Joined together,
        // they must equal what marshall produces for the same frame.
        assertEquals(3, parts);
        assertEquals(StompMessage.marshall("SEND", Collections.singletonMap("destination", "/app/long"), body), joined.toString());

        client.disconnect();
        assertEquals("disconnected", events.poll(5, TimeUnit.SECONDS));
        // After the disconnect callback, the client reports itself as no longer alive.
        assertTrue(!client.isAlive());
        server.shutdown();
    }
}
