package id.vida.sign.desktop.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import id.vida.sign.desktop.types.GlobalVariable;

import java.net.URI;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.LocalServers;

/**
 * Logging in against the sign-in stand-in, the test playing the browser.
 */
class AuthenticationUtilsTest {

    @BeforeAll
    static void signedOut() throws Exception {
        GlobalVariable.initialize("local");
        LocalServers.startAll("local");
        // An earlier test class may have signed in.
        SignInBrowser.signOut();
    }

    @Test
    void callbackWithPendingStateEndsWithTokenAndEmail() throws Exception {
        URI callback = SignInBrowser.authorize();
        // The same code under another state is refused; had it been exchanged, the code would be
        // used up and the genuine callback below could get no token.
        SignInBrowser.visit(URI.create(callback.toString().replaceFirst("state=[^&]*", "state=forged")));
        SignInBrowser.visit(callback);

        // awaitToken returns null after about ten seconds without a token, so a stalled login
        // fails here instead of hanging.
        assertNotNull(SignInBrowser.awaitToken());
        assertEquals("user@example.com", AuthenticationUtils.getEmail());
    }
}
