/*
 * Checks that the profile named in the bundled META-INF/config.properties initializes
 * GlobalVariable with its settings and derived URLs, and that a profile with no
 * config-<name>.properties file fails with a message naming that file.
 */
package id.vida.sign.desktop.types;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import id.vida.sign.desktop.App;

import org.junit.jupiter.api.Test;

class ConfigTest {

    @Test
    void shippedProfileLoadsItsSettings() {
        String profile = App.loadProperties("META-INF/config.properties").getProperty("profile");
        GlobalVariable.initialize(profile);
        assertEquals("50", GlobalVariable.getMaxFileUpload());
        // The upload URL is built on the e-stamp base, so only the fixed path after it is pinned
        // here, not the host.
        assertEquals(GlobalVariable.getUrlEstamp() + "/api/v1/stampgateway/upload/ansyc", GlobalVariable.getUrlUploadPDF());
        assertEquals(profile, GlobalVariable.getConfigEnvironment());
    }

    @Test
    void missingProfileFailsWithItsMessage() {
        RuntimeException e = assertThrows(RuntimeException.class, () -> new Config("nosuch"));
        assertEquals("Sorry, unable to find config-nosuch.properties", e.getMessage());
    }
}
