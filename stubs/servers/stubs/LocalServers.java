/*
 * Starts the stand-ins for the three servers the client talks to (SignInServer for ssoUrl,
 * StampGatewayServer for urlESTAMP, WebPortalServer for urlWebPortal) on the localhost ports of
 * the profile's settings, and then the program. Also holds what the three share.
 */
package stubs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import id.vida.sign.desktop.App;
import id.vida.sign.desktop.types.Config;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

public class LocalServers {

    static final ObjectMapper MAPPER = new ObjectMapper();

    public static SignInServer signIn;
    public static StampGatewayServer gateway;
    public static WebPortalServer portal;

    /**
     * Starts the three stand-ins once per JVM; later calls do nothing.
     */
    public static synchronized void startAll(String profile) throws IOException {
        if (signIn != null) {
            return;
        }
        Config config = new Config(profile);
        Properties settings = settings();
        signIn = new SignInServer(port(config.getProperty("ssoUrl")), settings);
        gateway = new StampGatewayServer(port(config.getProperty("urlESTAMP")), settings, signIn::verifies);
        portal = new WebPortalServer(port(config.getProperty("urlWebPortal")));
    }

    public static void main(String[] args) throws IOException {
        startAll(App.loadProperties("META-INF/config.properties").getProperty("profile"));
        App.main(args);
    }

    static int port(String url) {
        return URI.create(url).getPort();
    }

    static Properties settings() throws IOException {
        Properties settings = new Properties();
        try (InputStream in = LocalServers.class.getResourceAsStream("stubs.properties")) {
            settings.load(in);
        }
        return settings;
    }

    /**
     * A server on the loopback address only, with threads that do not keep the JVM alive.
     */
    static HttpServer listen(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-" + port);
            t.setDaemon(true);
            return t;
        }));
        return server;
    }

    /**
     * Decodes "a=1&b=2" (a query or a form body); a name given twice keeps its first value.
     */
    static Map<String, String> form(String text) {
        Map<String, String> values = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                values.putIfAbsent(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    static void send(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = body instanceof byte[] ? (byte[]) body : MAPPER.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
