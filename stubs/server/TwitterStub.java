/*
 * Stand-in for the Twitter API the sign-in and tweet code calls (https://api.twitter.com), for tests; not part of the
 * app. A TLS endpoint on 127.0.0.1:443 with the self-signed certificate in twitter.p12 (made with the JDK's keytool,
 * password "standin"). The app reaches it through settings alone: stubs/hosts maps api.twitter.com to 127.0.0.1 and
 * surefire's argLine names twitter.p12 as the JVM's trust store. OAuth 1.0a: request_token, authorize (the user is
 * signed in at once and sent on to the app's callback with a verifier), access_token, then statuses/update.xml
 * keeps each status posted with the access token. Signatures are not checked.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class TwitterStub {
    private static final String REQUEST_TOKEN = "request-1";
    private static final String VERIFIER = "verifier-1";
    private static final String ACCESS_TOKEN = "access-1";

    /** Starts the endpoint once per JVM; while another run holds port 443 it waits up to 90 s for it. */
    public static void ensureStarted() {
        if (System.getProperties().putIfAbsent(TwitterStub.class.getName(), "started") != null) {
            return;
        }
        try {
            char[] password = "standin".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("stub.dir", "stubs/server"), "twitter.p12"))) {
                keys.load(in, password);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), null, null);
            HttpsServer server = null;
            for (int tries = 0; server == null; tries++) {
                try {
                    server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
                } catch (BindException e) {
                    if (tries >= 180) throw e;
                    Thread.sleep(500);
                }
            }
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
            server.createContext("/", exchange -> {
                try {
                    handle(exchange);
                } finally {
                    exchange.close();
                }
            });
            server.start();
        } catch (Exception e) {
            throw new IllegalStateException("Twitter stand-in: " + e, e);
        }
    }

    /** The statuses posted so far, oldest first. */
    @SuppressWarnings("unchecked")
    public static List<String> statuses() {
        return (List<String>) System.getProperties().computeIfAbsent(TwitterStub.class.getName() + ".statuses",
                k -> new CopyOnWriteArrayList<String>());
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String auth = URLDecoder.decode(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")), StandardCharsets.UTF_8);
        String body = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), StandardCharsets.UTF_8);
        String answer = null;
        switch (exchange.getRequestURI().getPath()) {
        case "/oauth/request_token":
            String callback = auth.replaceFirst("(?s).*oauth_callback=\"([^\"]*)\".*", "$1");
            System.getProperties().put(TwitterStub.class.getName() + ".callback", callback);
            answer = "oauth_token=" + REQUEST_TOKEN + "&oauth_token_secret=request-secret&oauth_callback_confirmed=true";
            break;
        case "/oauth/authorize":
            String to = System.getProperty(TwitterStub.class.getName() + ".callback");
            if (to != null && ("oauth_token=" + REQUEST_TOKEN).equals(exchange.getRequestURI().getQuery())) {
                exchange.getResponseHeaders().set("Location", to + "?oauth_token=" + REQUEST_TOKEN + "&oauth_verifier=" + VERIFIER);
                exchange.sendResponseHeaders(302, -1);
                return;
            }
            break;
        case "/oauth/access_token":
            if (auth.contains("oauth_token=\"" + REQUEST_TOKEN + "\"") && auth.contains("oauth_verifier=\"" + VERIFIER + "\"")) {
                answer = "oauth_token=" + ACCESS_TOKEN + "&oauth_token_secret=access-secret&user_id=1&screen_name=fan";
            }
            break;
        case "/1/statuses/update.xml":
            if (auth.contains("oauth_token=\"" + ACCESS_TOKEN + "\"") && body.startsWith("status=")) {
                String status = body.substring("status=".length());
                statuses().add(status);
                answer = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><status><text>" + status.replace("&", "&amp;").replace("<", "&lt;") + "</text></status>";
            }
            break;
        default:
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] bytes = (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 401 : 200, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
