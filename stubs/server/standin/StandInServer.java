package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * STAND-IN for the servers the app and the Ralrano SDK talk to, which can't be had here: the
 * Ralrano backend (REST in {@link RestBackend}, the connectivity and match web sockets in
 * {@link RealtimeBackend}) and the shop's order e-mail endpoints (every POST to .../Email.php).
 * One okhttp3 MockWebServer on a free loopback port serves them all, with in-memory state.
 * {@link #start()} points the SDK at it (system properties ralrano.url and ralrano.ws) and sends
 * the app's plain-http Volley calls to it as a proxy (http.proxyHost, http.proxyPort), so the
 * URLs in the screens stay as they are.
 */
public final class StandInServer {
    private static StandInServer shared;

    private final MockWebServer server = new MockWebServer();
    public final RestBackend rest = new RestBackend();
    public final RealtimeBackend realtime = new RealtimeBackend(this);
    private final List<String> emails = new ArrayList<>();

    private StandInServer() {
    }

    /**
     * Starts the server once per class loader, and points the SDK and the app at it on every call
     * (the SDK reads its URLs when its classes load), so a class loader's calls reach its own
     * server.
     */
    public static synchronized StandInServer start() throws IOException {
        if (shared == null) {
            StandInServer standIn = new StandInServer();
            standIn.server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return standIn.dispatch(request);
                }
            });
            standIn.server.start(InetAddress.getByName("127.0.0.1"), 0);
            shared = standIn;
        }
        System.setProperty("ralrano.url", shared.baseUrl());
        System.setProperty("ralrano.ws", shared.webSocketUrl("/connectivity/ws"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(shared.server.getPort()));
        return shared;
    }

    private MockResponse dispatch(RecordedRequest request) {
        if ("websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) {
            return realtime.upgrade(request);
        }
        // Proxied calls name the whole URL in the request line; getPath() gives "/" for them.
        if (request.getRequestLine().contains("/Email.php ")) {
            return email(request);
        }
        return rest.dispatch(request);
    }

    /**
     * Keeps and prints the order e-mail, a form POST with one field, "message".
     */
    private MockResponse email(RecordedRequest request) {
        String message = null;
        for (String field : request.getBody().readUtf8().split("&")) {
            if (field.startsWith("message=")) {
                message = URLDecoder.decode(field.substring("message=".length()), StandardCharsets.UTF_8);
            }
        }
        if (!"POST".equals(request.getMethod()) || message == null) {
            return new MockResponse().setResponseCode(400).setBody("no message");
        }
        synchronized (emails) {
            emails.add(message);
        }
        System.out.println(request.getRequestLine() + ", order e-mail:\n" + message);
        return new MockResponse().setBody("sent");
    }

    /**
     * The order e-mails received so far, oldest first.
     */
    public List<String> emails() {
        synchronized (emails) {
            return new ArrayList<>(emails);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    public String webSocketUrl(String path) {
        return "ws://127.0.0.1:" + server.getPort() + path;
    }
}
