package id.vida.sign.desktop.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jfoenix.controls.JFXComboBox;

import id.vida.sign.desktop.utils.SignInBrowser;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXMLLoader;
import javafx.scene.control.Label;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.LocalServers;

/**
 * What the windows fetch from the stamp gateway stand-in: the document types and the quota.
 */
class GatewayFetchesTest {

    @TempDir
    static Path home;

    @BeforeAll
    static void setUp() throws Exception {
        Fx.start();
        Fx.connectDatabase(home);
        LocalServers.startAll("local");
        SignInBrowser.signIn();
    }

    @AfterEach
    void close() throws Exception {
        Fx.closeAll();
    }

    @Test
    @SuppressWarnings("unchecked")
    void signWindowOffersGatewayDocumentTypes() throws Exception {
        FXMLLoader view = Fx.show("FXML_EmateraiSign.fxml");
        FXML_EmateraiSignController controller = view.getController();
        controller.getDocTypeWorker.get();

        List<String> served = new ArrayList<>();
        new ObjectMapper().readTree(LocalServers.class.getResource("doctype.json")).forEach(type -> served.add(type.get("nama").asText()));
        assertEquals(served, Fx.run(() -> new ArrayList<>(((JFXComboBox<String>) view.getNamespace().get("cbDocumentType")).getItems())));
    }

    @Test
    void settingsWindowShowsGatewayQuota() throws Exception {
        FXMLLoader view = Fx.show("FXML_Settings.fxml");
        Label balance = (Label) view.getNamespace().get("lblBalance");
        String shown = null;
        for (int i = 0; i < 200 && !String.valueOf(LocalServers.gateway.quota()).equals(shown); i++) {
            Thread.sleep(50);
            shown = Fx.run(balance::getText);
        }
        assertEquals(String.valueOf(LocalServers.gateway.quota()), shown);
    }
}
