/*
 * Runs an OAuth authorization-code login through the system browser. startLoginProcess first
 * starts a local HTTP listener with a /callback context on a random high port. It then opens the
 * SSO authorization page with a fresh random state and a redirect_uri that points back at that
 * port. The redirect lands in CallbackHandler, which answers the browser, checks the state, and
 * posts the code to the SSO token endpoint. The returned access and refresh tokens are kept in
 * static fields that the getters read, and getEmail decodes the stored access token.
 */
package id.vida.sign.desktop.utils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import id.vida.sign.desktop.types.GlobalVariable;

import java.awt.Desktop;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.invoke.MethodHandles;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.ParseException;
import java.util.Base64;
import java.util.Random;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthenticationUtils
{
    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Picked from 49152..65535: nextInt(16384) gives 0..16383, plus 49152. It is drawn again each
     * time the listener is created, so a port already in use fails only that attempt. The
     * listener and both redirect_uri values use this same port, so they must stay in sync.
     */
    private static int port = getAvailablePort();
    /**
     * Null until the first startLoginProcess. Once set, the listener is never recreated, so port
     * stays fixed for later logins.
     */
    private static HttpServer server;
    /**
     * Set by the callback after a token exchange. startLoginProcess skips opening the browser
     * while this is non-null.
     */
    private static String accessToken;
    private static String refreshToken;
    /**
     * Filled by getEmail on its first successful parse.
     */
    private static String email;
    /**
     * One-time value sent with the authorization request and compared with the callback's state
     * parameter.
     */
    private static String state;

    /**
     * Order matters here: the listener must be up, and port settled, before the browser is sent to
     * a URL whose redirect_uri names that port. After a completed login both guards are false, so
     * a further call does nothing.
     */
    public static void startLoginProcess() throws IOException
    {
        if (server == null)
        {
            startHttpServer();
        }

        if (accessToken == null)
        {
            openBrowserForAuthorization();
        }
    }

    private static void startHttpServer() throws IOException
    {
        port = getAvailablePort();
        // Binds the wildcard address on the chosen port. A backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(port), 0);
        // Only request paths beginning with /callback reach the handler. Other paths get the
        // server's default 404.
        server.createContext("/callback", new CallbackHandler());
        server.setExecutor(null); // creates a default executor
        server.start();
        LOG.info("Server listening on port " + port);
    }

    /**
     * Builds an HTTPS listener without starting it, using keystore.jks from the classpath and the
     * configured password. Every failure, including a missing keystore or an empty password, is
     * logged and rethrown as an IOException that carries the cause.
     */
    private static HttpsServer createHttpsServer(int port) throws IOException
    {
        try
        {
            InputStream keystoreStream = AuthenticationUtils.class.getClassLoader().getResourceAsStream("keystore.jks");
            if (keystoreStream == null)
            {
                throw new IOException("Keystore not found");
            }

            String keystorePassword = GlobalVariable.getKeystorePassword();
            if (keystorePassword == null || keystorePassword.isEmpty())
            {
                throw new IOException("Keystore password not set in configuration file");
            }

            char[] passphrase = keystorePassword.toCharArray();
            KeyStore ks = KeyStore.getInstance("JKS");
            ks.load(keystoreStream, passphrase);

            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // The same passphrase unlocks both the store and the private keys inside it.
            kmf.init(ks, passphrase);

            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Passing null trust managers and a null random source makes the JDK use its defaults,
            // so only the server's key material is supplied here.
            sslContext.init(kmf.getKeyManagers(), null, null);

            HttpsServer server = HttpsServer.create(new InetSocketAddress(port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(sslContext)
            {
                @Override
                public void configure(HttpsParameters params)
                {
                    try
                    {
                        SSLContext context = SSLContext.getDefault();
                        SSLEngine engine = context.createSSLEngine();
                        params.setNeedClientAuth(false);
                        params.setCipherSuites(engine.getEnabledCipherSuites());
                        params.setProtocols(engine.getEnabledProtocols());
                        params.setSSLParameters(context.getDefaultSSLParameters());
                    } catch (Exception ex)
                    {
                        LOG.error(ex.getMessage());
                    }
                }
            });
            LOG.info("Success creating server.");
            return server;
        } catch (Exception e)
        {
            LOG.error(e.getMessage());
            throw new IOException("Error creating HTTPS server", e);
        }
    }

    private static int getAvailablePort()
    {
        return new Random().nextInt(65536 - 49152) + 49152;
    }

    /**
     * Handles the browser redirect. It answers with the fixed page first and closes the body, then
     * checks state, then exchanges the code, so the browser is not kept waiting on the token
     * request.
     */
    static class CallbackHandler implements HttpHandler
    {

        @Override
        public void handle(HttpExchange t) throws IOException
        {
            String query = t.getRequestURI().getQuery();
            LOG.info("Received callback");

            t.getResponseHeaders().set("Content-Type", "text/html");
            // The body comes from a fixed embedded Base64 string, decoded with the platform
            // charset. It is the same for every callback, whether valid or not.
            String html = new String(Base64.getDecoder().decode("PGh0bWw+PGhlYWQ+IDxsaW5rIGhyZWY9Imh0dHBzOi8vZm9udHMuZ29vZ2xlYXBpcy5jb20vY3NzP2ZhbWlseT1OdW5pdG8rU2Fuczo0MDAsNDAwaSw3MDAsOTAwJmRpc3BsYXk9c3dhcCIgcmVsPSJzdHlsZXNoZWV0Ij48L2hlYWQ+PHN0eWxlPiBib2R5IHsgdGV4dC1hbGlnbjogY2VudGVyOyBwYWRkaW5nOiA0MHB4IDA7IGJhY2tncm91bmQ6ICNFQkYwRjU7IH0gaDEgeyBjb2xvcjogIzg4QjA0QjsgZm9udC1mYW1pbHk6ICJOdW5pdG8gU2FucyIsICJIZWx2ZXRpY2EgTmV1ZSIsIHNhbnMtc2VyaWY7IGZvbnQtd2VpZ2h0OiA5MDA7IGZvbnQtc2l6ZTogNDBweDsgbWFyZ2luLWJvdHRvbTogMTBweDsgfSBwIHsgY29sb3I6ICM0MDRGNUU7IGZvbnQtZmFtaWx5OiAiTnVuaXRvIFNhbnMiLCAiSGVsdmV0aWNhIE5ldWUiLCBzYW5zLXNlcmlmOyBmb250LXNpemU6IDIwcHg7IG1hcmdpbjogMDsgfSBpIHsgY29sb3I6ICM5QUJDNjY7IGZvbnQtc2l6ZTogMTAwcHg7IGxpbmUtaGVpZ2h0OiAyMDBweDsgbWFyZ2luLWxlZnQ6IC0xNXB4OyB9IC5jYXJkIHsgYmFja2dyb3VuZDogd2hpdGU7IHBhZGRpbmc6IDYwcHg7IGJvcmRlci1yYWRpdXM6IDRweDsgYm94LXNoYWRvdzogMCAycHggM3B4ICNDOEQwRDg7IGRpc3BsYXk6IGlubGluZS1ibG9jazsgbWFyZ2luOiAwIGF1dG87IH08L3N0eWxlPjxzY3JpcHQ+IHNldFRpbWVvdXQoZnVuY3Rpb24gKCkgeyB3aW5kb3cuY2xvc2UoKSB9LCA1MDAwKTs8L3NjcmlwdD48Ym9keT4gPGRpdiBjbGFzcz0iY2FyZCI+IDxkaXYgc3R5bGU9ImJvcmRlci1yYWRpdXM6MjAwcHg7IGhlaWdodDoyMDBweDsgd2lkdGg6MjAwcHg7IGJhY2tncm91bmQ6ICNGOEZBRjU7IG1hcmdpbjowIGF1dG87Ij4gPGkgY2xhc3M9ImNoZWNrbWFyayI+JiMxMDAwNDs8L2k+IDwvZGl2PiA8aDE+U3VjY2VzczwvaDE+IDxwPkF1dGhvcml6YXRpb24gc3VjY2Vzc2Z1bC48YnIgLz5Zb3UgY2FuIGNsb3NlIHRoaXMgYnJvd3NlciB3aW5kb3cuPC9wPiA8L2Rpdj48L2JvZHk+PC9odG1sPg=="));
            t.sendResponseHeaders(200, html.length());
            OutputStream os = t.getResponseBody();
            os.write(html.getBytes());
            os.close();

            String expectedState = state;
            String receivedState = extractState(query);
            // A missing query, a missing state or a mismatch all stop here without touching the
            // tokens, so an unrelated request to /callback cannot trigger a token exchange.
            if (expectedState == null || !expectedState.equals(receivedState))
            {
                LOG.warn("Callback state does not match the authorization request");
                return;
            }
            // Cleared only after a match, so a second delivery of the same redirect fails the
            // check above.
            state = null;

            // Extract authorization code from callback request
            String authorizationCode = extractAuthorizationCode(query);
            // Logs only whether a code was present, never the code itself.
            LOG.info("authorizationCode received: {}", authorizationCode != null);
            try
            {
                accessToken = exchangeAuthorizationCodeForToken(authorizationCode);
            } catch (InterruptedException ex)
            {
                // This unchecked wrapper propagates out of handle to the server, and an
                // IOException from the exchange propagates unchanged. In either case accessToken
                // keeps its earlier value.
                throw new RuntimeException(ex);
            }
        }
    }

    /**
     * Returns the raw text after the first "code=" parameter, without URL decoding, or null if
     * there is none; for "code=abc&state=xyz" it gives "abc". It is reached only after the state
     * check, which has already rejected a null query.
     */
    private static String extractAuthorizationCode(String query)
    {
        String[] params = query.split("&");
        for (String param : params)
        {
            if (param.startsWith("code="))
            {
                return param.substring("code=".length());
            }
        }
        return null;
    }

    /**
     * Uses the same scan as extractAuthorizationCode but for "state=", and a null query gives
     * null. For "code=abc&state=xyz" it returns "xyz".
     */
    private static String extractState(String query)
    {
        if (query == null)
        {
            return null;
        }
        for (String param : query.split("&"))
        {
            if (param.startsWith("state="))
            {
                return param.substring("state=".length());
            }
        }
        return null;
    }

    /**
     * 32 bytes from SecureRandom, encoded as unpadded URL-safe Base64, give a 43-character token
     * (256 bits at 6 bits per character, rounded up). That token needs no escaping in a query
     * string.
     */
    private static String generateState()
    {
        byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String exchangeAuthorizationCodeForToken(String authorizationCode) throws IOException, InterruptedException
    {
        // Both SSO endpoints share the base URL and realm path, and only the last segment differs.
        String tokenEndpoint = GlobalVariable.getSsoUrl() + "/auth/realms/vida/protocol/openid-connect/token";
        String clientId = "vida-emeterai-service"; // Your client ID
        // Must match the redirect_uri sent in the authorization request exactly. Both are built
        // from the same port field, so they agree.
        String redirectUri = String.format("http://localhost:%d/callback", port);
        LOG.info("redirectUri - {}", redirectUri);
        try (CloseableHttpClient client = HttpClients.createDefault())
        {
            // Create the POST request
            HttpPost request = new HttpPost(URI.create(tokenEndpoint));
            request.setHeader("Content-Type", "application/x-www-form-urlencoded");

            // Add the authorization code along with client credentials to the request body
            String requestBody = String.format(
                    "grant_type=authorization_code&code=%s&client_id=%s&redirect_uri=%s",
                    authorizationCode, clientId, redirectUri);
            // The code is passed on exactly as it appeared in the callback query.
            request.setEntity(new org.apache.http.entity.StringEntity(requestBody));

            // Send the request and receive the response
            try (CloseableHttpResponse response = client.execute(request))
            {
                String responseBody = EntityUtils.toString(response.getEntity());
                LOG.debug("Response Code: " + response.getStatusLine().getStatusCode());
                // Any other status makes this method return null. refreshToken is then left
                // unchanged, and the caller sets accessToken to null.
                if (response.getStatusLine().getStatusCode() == 200)
                {
                    // Parse the JSON response to extract the access token and keep its refresh token
                    JsonNode reply = new ObjectMapper().readTree(responseBody);
                    // path(...).asText(null) yields null when the reply has no refresh_token,
                    // rather than throwing.
                    refreshToken = reply.path("refresh_token").asText(null);
                    return reply.get("access_token").asText();
                }
            }
        }

        return null; // Return null if unable to retrieve the token
    }

    private static void openBrowserForAuthorization()
    {
        LOG.info("openBrowserForAuthorization...");
        // The state is stored before the URL is built so the callback can compare against it. Each
        // new authorization request makes any earlier state stop matching.
        state = generateState();
        // Redirect the user to the SSO login page for authorization
        String authorizationUrl = GlobalVariable.getSsoUrl() + "/auth/realms/vida/protocol/openid-connect/auth"
                + "?response_type=code"
                + "&client_id=vida-emeterai-service"
                + "&redirect_uri=http://localhost:" + port + "/callback"
                + "&scope=openid" // The openid scope indicates that the application intends to use OIDC to verify user identity
                + "&state=" + state;
        openUrlInBrowser(authorizationUrl);
    }

    /**
     * Tries Desktop.browse first and falls back to checks on the OS name only when the Desktop API
     * is unavailable. Every failure is logged and swallowed, so the login then simply waits for a
     * callback.
     */
    private static void openUrlInBrowser(String url)
    {
        LOG.info("openUrlInBrowser - {}", url);
        String os = System.getProperty("os.name").toLowerCase();
        Runtime rt = Runtime.getRuntime();
        LOG.info("(Your operating system is: " + os + ")");

        try
        {
            if (Desktop.isDesktopSupported())
            {
                LOG.info(" -- Going with Desktop.browse ...");
                Desktop.getDesktop().browse(new URI(url));
            } else if (os.indexOf("win") >= 0)
            { // Probably Windows
                rt.exec("rundll32 url.dll,FileProtocolHandler " + url);

            } else if (os.indexOf("mac") >= 0)
            { // Probably Mac
                rt.exec("open " + url);

            } else if (os.indexOf("nix") >= 0 || os.indexOf("nux") >= 0)
            { // Probably *nix

                String[] browsers =
                {
                    "epiphany", "firefox", "mozilla", "konqueror",
                    "netscape", "opera", "links", "lynx"
                };

                StringBuffer cmd = new StringBuffer();
                for (int i = 0; i < browsers.length; i++)
                {
                    // Builds one shell command of the form: epiphany "URL" || firefox "URL" || ...
                    // . sh then runs each browser in turn until one exits with status 0.
                    cmd.append((i == 0 ? "" : " || ") + browsers[i] + " \"" + url + "\" ");
                }

                rt.exec(new String[]
                {
                    "sh", "-c", cmd.toString()
                });

            } else
            {
                LOG.info("I was unable/unwilling to launch a browser in your OS :( #SadFace");
            }

        } catch (IOException | URISyntaxException | UnsupportedOperationException e)
        {
            LOG.info("ERROR: " + e.getMessage());
        }
    }

    /**
     * Decodes the access token as a signed JWT and caches its email claim. Once the value is set,
     * it is returned without parsing again. A parse failure is logged and returns null, and the
     * next call tries again.
     */
    public static String getEmail()
    {
        if (email == null)
        {
            try
            {
                // Parse the JWT token and read the email claim
                email = (String) com.nimbusds.jwt.SignedJWT.parse(accessToken).getJWTClaimsSet().getClaim("email");
            } catch (ParseException ex)
            {
                LOG.error(ex.getMessage());
            }
        }
        return email;
    }

    public static String getAccessToken()
    {
        return accessToken;
    }

    public static String getRefreshToken()
    {
        return refreshToken;
    }
}
