package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * STAND-IN for the servers the app and the Ralrano SDK talk to, which can't be had here: the
 * Ralrano backend (REST in {@link RestBackend}, the connectivity and match web sockets in
 * {@link RealtimeBackend}) and the shop's order e-mail endpoints (every POST to .../Email.php).
 * One okhttp3 MockWebServer on a free loopback port serves the backend, with in-memory state; a
 * second one takes the e-mails over HTTPS, with a certificate made for the screens' e-mail hosts.
 * {@link #start()} points the SDK at the first (system properties ralrano.url and ralrano.ws), and
 * sends the app's https Volley calls to the second as a tunnelling proxy (https.proxyHost,
 * https.proxyPort) that HttpsURLConnection trusts, so the URLs in the screens stay as they are.
 */
public final class StandInServer {
    private static StandInServer shared;

    private final MockWebServer server = new MockWebServer();
    private final MockWebServer mailServer = new MockWebServer();
    private HandshakeCertificates trustMailServer;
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
            HeldCertificate certificate = new HeldCertificate.Builder()
                    .addSubjectAlternativeName("backend.example").addSubjectAlternativeName("api.example").build();
            standIn.trustMailServer = new HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate()).build();
            standIn.mailServer.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), true);
            standIn.mailServer.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return "CONNECT".equals(request.getMethod()) ? peek() : standIn.email(request);
                }

                @Override
                public MockResponse peek() {
                    // Each connection opens with the proxy's CONNECT, after which TLS begins.
                    return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
                }
            });
            standIn.mailServer.start(InetAddress.getByName("127.0.0.1"), 0);
            shared = standIn;
        }
        System.setProperty("ralrano.url", shared.baseUrl());
        System.setProperty("ralrano.ws", shared.webSocketUrl("/connectivity/ws"));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(shared.mailServer.getPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(shared.trustMailServer.sslSocketFactory());
        return shared;
    }

    private MockResponse dispatch(RecordedRequest request) {
        if ("websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) {
            return realtime.upgrade(request);
        }
        return rest.dispatch(request);
    }

    /**
     * Keeps and prints the order e-mail, a form POST to .../Email.php with one field, "message".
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
