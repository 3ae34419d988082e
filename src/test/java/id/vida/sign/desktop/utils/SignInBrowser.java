package id.vida.sign.desktop.utils;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.output.TeeOutputStream;

import stubs.LocalServers;

/**
 * Plays the user's browser in the sign-in: starts the login as the login button does, reads the
 * sign-in URL the client logs, and follows it to the sign-in stand-in.
 */
public final class SignInBrowser {

    /**
     * A single client serves every request; an HttpClient built this way does not follow
     * redirects, which is what lets authorize read the Location header of the sign-in answer.
     */
    private static final HttpClient BROWSER = HttpClient.newHttpClient();

    /**
     * Returns the callback URL the sign-in server redirects the browser to (not yet visited).
     */
    public static URI authorize() throws Exception {
        // System.err is swapped for a tee so the log line still reaches the console while being
        // captured; the finally block restores the original stream even if startLoginProcess
        // throws.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(new TeeOutputStream(err, log), true));
        try {
            AuthenticationUtils.startLoginProcess();
        } finally {
            System.setErr(err);
        }
        // Only the first logged URL is used, taken up to the first whitespace.
        Matcher url = Pattern.compile("openUrlInBrowser - (\\S+)").matcher(log.toString());
        assertTrue(url.find(), "the client logs the sign-in URL");
        HttpResponse<Void> redirect = visit(URI.create(url.group(1)));
        // Without a Location header orElseThrow fails, so a sign-in answer that is not a redirect
        // shows up here.
        return URI.create(redirect.headers().firstValue("Location").orElseThrow());
    }

    public static HttpResponse<Void> visit(URI uri) throws Exception {
        return BROWSER.send(HttpRequest.newBuilder(uri).build(), HttpResponse.BodyHandlers.discarding());
    }

    /**
     * Waits for the token the callback handler fetches after it has answered the browser.
     */
    public static String awaitToken() throws InterruptedException {
        // Polls at most 100 times at 100 ms, about ten seconds in all, then returns whatever is
        // held, possibly null.
        for (int i = 0; i < 100 && AuthenticationUtils.getAccessToken() == null; i++) {
            Thread.sleep(100);
        }
        return AuthenticationUtils.getAccessToken();
    }

    /** Signed out, as at the program's start. */
    public static void signOut() throws Exception {
        // These fields are static, hence set(null, null); renaming one in AuthenticationUtils
        // makes this throw NoSuchFieldException.
        for (String name : new String[]{"accessToken", "refreshToken", "email"}) {
            Field field = AuthenticationUtils.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Signs in at the sign-in stand-in unless its token is already held. */
    public static void signIn() throws Exception {
        if (!LocalServers.signIn.verifies(AuthenticationUtils.getAccessToken())) {
            signOut();
            // The callback is visited at once; the token is fetched after the browser has been
            // answered, hence the wait.
            visit(authorize());
            assertNotNull(awaitToken());
        }
    }
}
