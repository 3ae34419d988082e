/*
 * Builds a Keycloak installed-application client from a JSON resource on the classpath, chosen by
 * profile name. A null or empty profile falls back to "default"; for example, profile "dev" reads
 * keycloak-dev.json.
 */
package id.vida.sign.desktop.config;

import java.io.InputStream;

import org.keycloak.adapters.KeycloakDeployment;
import org.keycloak.adapters.KeycloakDeploymentBuilder;
import org.keycloak.adapters.installed.KeycloakInstalled;

public class KeycloakConfigLoader {
    public static KeycloakInstalled loadConfig(String profile) {
        if (profile == null || profile.isEmpty()) {
            profile = "default";
        }

        String configFileName = "keycloak-" + profile + ".json";

        try (InputStream configStream = KeycloakConfigLoader.class.getClassLoader()
                .getResourceAsStream(configFileName)) {

            // This exception is thrown inside the try, so the catch below rewraps it; callers
            // always see "Failed to load Keycloak config" with the original error as its cause.
            if (configStream == null) {
                throw new RuntimeException("Keycloak config file not found: " + configFileName);
            }

            KeycloakDeployment deployment = KeycloakDeploymentBuilder.build(configStream);
            return new KeycloakInstalled(deployment);
        } catch (Exception e) {
            throw new RuntimeException("Failed to load Keycloak config", e);
        }
    }
}
