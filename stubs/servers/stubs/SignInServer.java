/*
 * Stand-in for the sign-in server at ssoUrl (OpenID Connect, realm "vida"), with only what the
 * client calls: the browser's authorization request and the code exchange of AuthenticationUtils,
 * and the OpenID configuration, certs and refresh grant that the Keycloak adapter uses
 * (LoginScheduler, ParameterBean.isReconnectKC). It signs in the one user of stubs.properties
 * without asking for a password, and signs its access tokens (RS256 JWTs) with a key made at start.
 */
package stubs;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jose.crypto.RSASSAVerifier;
import com.nimbusds.jose.jwk.JWKSet;
import com.nimbusds.jose.jwk.KeyUse;
import com.nimbusds.jose.jwk.RSAKey;
import com.nimbusds.jose.jwk.gen.RSAKeyGenerator;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SignInServer {

    private static final String REALM = "/auth/realms/vida";
    private static final String OIDC = REALM + "/protocol/openid-connect/";

    private final HttpServer server;
    private final Properties settings;
    private final String issuer;
    private final RSAKey key;
    /** Codes not yet exchanged, each with the redirect_uri it was given for. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Set<String> refreshTokens = ConcurrentHashMap.newKeySet();

    public SignInServer(int port, Properties settings) throws IOException {
        this.settings = settings;
        this.issuer = "http://localhost:" + port + REALM;
        try {
            // A new key is made at each start, so tokens from an earlier run fail to verify,
            // whereas Keycloak keeps a realm's keys across restarts.
            key = new RSAKeyGenerator(2048).keyID(UUID.randomUUID().toString()).keyUse(KeyUse.SIGNATURE).generate();
        } catch (JOSEException e) {
            throw new IOException(e);
        }
        server = LocalServers.listen(port);
        server.createContext("/", this::handle);
        server.start();
        System.out.println("Sign-in stand-in listening on http://localhost:" + port);
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * True for an unexpired access token signed by this server.
     */
    public boolean verifies(String token) {
        try {
            SignedJWT jwt = SignedJWT.parse(token);
            return jwt.verify(new RSASSAVerifier(key)) && jwt.getJWTClaimsSet().getExpirationTime().after(new Date());
        } catch (Exception e) {
            return false;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (method.equals("GET") && path.equals(OIDC + "auth")) {
            authorize(exchange, LocalServers.form(exchange.getRequestURI().getRawQuery()));
        } else if (method.equals("POST") && path.equals(OIDC + "token")) {
            token(exchange, LocalServers.form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        } else if (method.equals("GET") && path.equals(REALM + "/.well-known/openid-configuration")) {
            Map<String, Object> config = new LinkedHashMap<>();
            config.put("issuer", issuer);
            config.put("authorization_endpoint", issuer + "/protocol/openid-connect/auth");
            config.put("token_endpoint", issuer + "/protocol/openid-connect/token");
            // The logout endpoint named here is not served and falls through to 404; Keycloak's
            // document also lists more entries, such as userinfo_endpoint.
            config.put("end_session_endpoint", issuer + "/protocol/openid-connect/logout");
            config.put("jwks_uri", issuer + "/protocol/openid-connect/certs");
            LocalServers.send(exchange, 200, config);
        } else if (method.equals("GET") && path.equals(OIDC + "certs")) {
            LocalServers.send(exchange, 200, new JWKSet(key.toPublicJWK()).toJSONObject());
        } else {
            LocalServers.send(exchange, 404, Map.of("error", "not_found"));
        }
    }

    /**
     * Signs the user in at once and sends the browser back to redirect_uri with a one-time code
     * and the caller's state.
     */
    private void authorize(HttpExchange exchange, Map<String, String> query) throws IOException {
        String redirectUri = query.get("redirect_uri");
        if (!"code".equals(query.get("response_type")) || !settings.getProperty("sso.clientId").equals(query.get("client_id"))
                || redirectUri == null || !redirectUri.startsWith("http://localhost:")) {
            LocalServers.send(exchange, 400, Map.of("error", "invalid_request"));
            return;
        }
        // scope, nonce and a PKCE code_challenge are not read, so the code exchange never checks a
        // code_verifier as Keycloak would.
        String code = UUID.randomUUID().toString();
        codes.put(code, redirectUri);
        String location = redirectUri + (redirectUri.contains("?") ? "&" : "?") + "code=" + code;
        if (query.containsKey("state")) {
            location += "&state=" + URLEncoder.encode(query.get("state"), StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private void token(HttpExchange exchange, Map<String, String> form) throws IOException {
        boolean granted;
        if ("authorization_code".equals(form.get("grant_type"))) {
            // Codes never expire here, unlike Keycloak's short-lived codes.
            String redirectUri = form.get("code") == null ? null : codes.remove(form.get("code"));
            granted = redirectUri != null && redirectUri.equals(form.get("redirect_uri"))
                    && settings.getProperty("sso.clientId").equals(form.get("client_id"));
        } else if ("refresh_token".equals(form.get("grant_type"))) {
            // Refresh tokens here are random UUIDs, each good once, never expiring and not tied to
            // a client, unlike Keycloak's signed ones.
            granted = form.get("refresh_token") != null && refreshTokens.remove(form.get("refresh_token"));
        } else {
            LocalServers.send(exchange, 400, Map.of("error", "unsupported_grant_type"));
            return;
        }
        if (!granted) {
            LocalServers.send(exchange, 400, Map.of("error", "invalid_grant"));
            return;
        }
        int seconds = Integer.parseInt(settings.getProperty("sso.tokenSeconds"));
        Date now = new Date();
        JWTClaimsSet claims = new JWTClaimsSet.Builder()
                .issuer(issuer)
                .subject(settings.getProperty("user.preferred_username"))
                .jwtID(UUID.randomUUID().toString())
                .issueTime(now)
                .expirationTime(new Date(now.getTime() + seconds * 1000L))
                .claim("typ", "Bearer")
                .claim("azp", settings.getProperty("sso.clientId"))
                .claim("email", settings.getProperty("user.email"))
                .claim("preferred_username", settings.getProperty("user.preferred_username"))
                .claim("partnerGroupName", settings.getProperty("user.partnerGroupName"))
                .build();
        SignedJWT jwt = new SignedJWT(new JWSHeader.Builder(JWSAlgorithm.RS256).keyID(key.getKeyID()).build(), claims);
        try {
            jwt.sign(new RSASSASigner(key));
        } catch (JOSEException e) {
            throw new IOException(e);
        }
        String refreshToken = UUID.randomUUID().toString();
        refreshTokens.add(refreshToken);
        Map<String, Object> body = new LinkedHashMap<>();
        // No id_token or refresh_expires_in is returned, unlike Keycloak's reply to an openid
        // request.
        body.put("access_token", jwt.serialize());
        body.put("token_type", "Bearer");
        body.put("expires_in", seconds);
        body.put("refresh_token", refreshToken);
        LocalServers.send(exchange, 200, body);
    }
}
