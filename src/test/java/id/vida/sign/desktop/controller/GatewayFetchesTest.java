/*
 * Checks data the sign and settings windows load from LocalServers: the document type names in the
 * sign view's combo box and the quota shown in the settings view. Setup starts the toolkit,
 * connects the database in a temporary home, starts the servers with "local" and signs in through
 * SignInBrowser. Windows are closed after each test. Expected values are read from LocalServers'
 * doctype.json resource and the gateway's quota, not from fixed text.
 */
package id.vida.sign.desktop.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jfoenix.controls.JFXComboBox;

import id.vida.sign.desktop.App;
import id.vida.sign.desktop.utils.SignInBrowser;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.collections.ListChangeListener;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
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
        // get waits for the document type worker to finish before the combo box is read. A failure
        // of the worker comes back as ExecutionException.
        controller.getDocTypeWorker.get();

        List<String> served = new ArrayList<>();
        // The expected list is each element's nama value, in file order. The combo must hold the
        // same names in the same order.
        new ObjectMapper().readTree(LocalServers.class.getResource("doctype.json")).forEach(type -> served.add(type.get("nama").asText()));
        assertEquals(served, Fx.run(() -> new ArrayList<>(((JFXComboBox<String>) view.getNamespace().get("cbDocumentType")).getItems())));
    }

    @Test
    void settingsWindowShowsGatewayQuota() throws Exception {
        FXMLLoader view = Fx.show("FXML_Settings.fxml");
        Label balance = (Label) view.getNamespace().get("lblBalance");
        String shown = null;
        // Polls up to 200 times with 50 ms pauses, about 10 seconds, until the label shows the
        // quota. shown starts as null, so the loop always runs at least once.
        for (int i = 0; i < 200 && !String.valueOf(LocalServers.gateway.quota()).equals(shown); i++) {
            Thread.sleep(50);
            shown = Fx.run(balance::getText);
        }
        assertEquals(String.valueOf(LocalServers.gateway.quota()), shown);
    }

    @Test
    @SuppressWarnings("unchecked")
    void documentTypesAreListedOnTheFxThreadAndAReloadReplacesThem() throws Exception {
        List<Boolean> onFxThread = new ArrayList<>();
        // The view is loaded by hand, with no stage shown, and the listener is added in the same
        // FX task as load. Any item change posted by the worker therefore arrives after the
        // listener is in place.
        FXMLLoader view = Fx.run(() -> {
            FXMLLoader loader = new FXMLLoader(App.class.getResource("FXML_EmateraiSign.fxml"));
            loader.load();
            ((JFXComboBox<String>) loader.getNamespace().get("cbDocumentType")).getItems()
                    .addListener((ListChangeListener<String>) change -> onFxThread.add(Platform.isFxApplicationThread()));
            return loader;
        });
        FXML_EmateraiSignController controller = view.getController();
        controller.getDocTypeWorker.get();
        // The field is read again after the reload click, so a worker started by the reload is the
        // one waited on.
        Fx.clickAndWait((Node) view.getNamespace().get("btnReload"));
        controller.getDocTypeWorker.get();

        List<String> served = new ArrayList<>();
        new ObjectMapper().readTree(LocalServers.class.getResource("doctype.json")).forEach(type -> served.add(type.get("nama").asText()));
        // After the reload the list equals the served names exactly, so the reload replaced the
        // items rather than adding to them.
        assertEquals(served, Fx.run(() -> new ArrayList<>(((JFXComboBox<String>) view.getNamespace().get("cbDocumentType")).getItems())));
        // No change to the items, from the first load or the reload, was made off the FX thread.
        assertFalse(onFxThread.contains(false));
    }
}
