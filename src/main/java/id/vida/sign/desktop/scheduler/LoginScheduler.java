/*
 * Runs as a JavaFX ScheduledService, so each period builds a new task. On a background thread the
 * task checks the shared ParameterBean singleton for an access token. When the Keycloak adapter
 * has no refresh token of its own, it seeds the adapter from AuthenticationUtils. The service's
 * value is whatever isReconnectKC then reports.
 */
package id.vida.sign.desktop.scheduler;

import id.vida.sign.desktop.bean.ParameterBean;
import id.vida.sign.desktop.utils.AuthenticationUtils;

import java.io.IOException;
import java.lang.invoke.MethodHandles;

import javafx.concurrent.ScheduledService;
import javafx.concurrent.Task;

import org.keycloak.adapters.ServerRequest;
import org.keycloak.common.VerificationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the SSO session fresh while a user is logged in. A false result means nobody is logged
 * in or the refresh failed.
 */
public class LoginScheduler extends ScheduledService<Boolean> {

    /**
     * Shared singleton; each run reads the access token and the Keycloak adapter from it afresh.
     */
    private static final ParameterBean options = ParameterBean.getInstance();
    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    @Override
    protected Task<Boolean> createTask() {
        return new Task<>() {
            @Override
            protected Boolean call() {
                // With no access token the Keycloak steps are skipped entirely.
                if (options.getAccessToken() == null) {
                    LOG.info("User Not Login");
                    return false;
                }
                // Seeding happens only while the adapter lacks a refresh token; once it holds one,
                // later runs go straight to the reconnect check.
                if (options.getKeycloak().getRefreshToken() == null) {
                    try {
                        // Hands the Keycloak adapter the session of the login.
                        options.getKeycloak().refreshToken(AuthenticationUtils.getRefreshToken());
                    } catch (IOException | VerificationException | ServerRequest.HttpFailure e) {
                        // The adapter still holds no session, so isReconnectKC fails and clears the identity.
                    }
                }
                // This value becomes the service's last value for the period.
                boolean reconnected = options.isReconnectKC();
                LOG.info("Reconnect SSO : " + reconnected);
                return reconnected;
            }
        };
    }
}
