/*
 * Drives the main window from its FXML loader and checks two things: the toolbar buttons replace
 * the single child of "pane" with the sign view or the settings view, and the settings' template
 * button is guarded by an administrator password. Each test loads its own main window. The
 * AfterEach closes every window, so a template window opened by one test cannot satisfy the
 * Fx.window lookup of the next. Node state is read through Fx.run so it runs on the JavaFX thread.
 */
package id.vida.sign.desktop.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import id.vida.sign.desktop.types.Config;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.layout.Pane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MainWindowTest {

    @BeforeAll
    static void startFx() {
        // Fx.start brings the JavaFX toolkit up once for the class; every later click and read
        // depends on it.
        Fx.start();
    }

    @AfterEach
    void close() throws Exception {
        Fx.closeAll();
    }

    @Test
    void buttonsSwapTheSignAndSettingsViewsIntoThePane() throws Exception {
        FXMLLoader main = Fx.show("FXML_Main.fxml");
        Pane pane = (Pane) main.getNamespace().get("pane");
        // A freshly loaded main window holds exactly one view in the pane, and the same count
        // after two switches shows that each switch replaces the view rather than adding a new
        // one.
        assertEquals(1, Fx.run(() -> pane.getChildren().size()));

        Fx.clickAndWait((Node) main.getNamespace().get("btnOpenEmaterai"));
        assertEquals("anchorPaneEmeteraiSign", Fx.run(() -> pane.getChildren().get(0).getId()));

        Fx.clickAndWait((Node) main.getNamespace().get("btnSettings"));
        // The settings view has no id to compare, so it is recognised by finding #btnTemplate
        // inside the pane's only child.
        assertNotNull(Fx.run(() -> pane.getChildren().get(0).lookup("#btnTemplate")));
        assertEquals(1, Fx.run(() -> pane.getChildren().size()));
    }

    @Test
    void administratorPasswordRefusesAWrongPassword() throws Exception {
        FXMLLoader main = Fx.show("FXML_Main.fxml");
        Fx.clickAndWait((Node) main.getNamespace().get("btnSettings"));
        Node settings = Fx.run(() -> ((Pane) main.getNamespace().get("pane")).getChildren().get(0));
        Node panePassword = settings.lookup("#panePassword");
        // The password pane starts hidden and only the template button reveals it.
        assertFalse(Fx.run(panePassword::isVisible));

        Fx.clickAndWait(settings.lookup("#btnTemplate"));
        assertTrue(Fx.run(panePassword::isVisible));
        Fx.run(() -> {
            ((PasswordField) settings.lookup("#inputPassword")).setText("wrong");
            return null;
        });
        Fx.clickAndWait(settings.lookup("#btnProceed"));

        assertEquals("Please contact your Administrator",
                Fx.run(() -> ((Label) settings.lookup("#lblErroPassword")).getText()));
        assertTrue(Fx.run(panePassword::isVisible));
        // A refused password leaves the password pane up and opens no template window, which is
        // the window holding a btnAdd node.
        assertNull(Fx.window("btnAdd"));
    }

    @Test
    void administratorPasswordOfTheSettingsOpensTheTemplates() throws Exception {
        FXMLLoader main = Fx.show("FXML_Main.fxml");
        Fx.clickAndWait((Node) main.getNamespace().get("btnSettings"));
        Node settings = Fx.run(() -> ((Pane) main.getNamespace().get("pane")).getChildren().get(0));
        Fx.clickAndWait(settings.lookup("#btnTemplate"));
        Fx.run(() -> {
            ((PasswordField) settings.lookup("#inputPassword")).setText(new Config("local").getProperty("adminPassword"));
            return null;
        });
        Fx.clickAndWait(settings.lookup("#btnProceed"));

        assertNotNull(Fx.window("btnAdd"));
        // An accepted password hides the password pane again.
        assertFalse(Fx.run(settings.lookup("#panePassword")::isVisible));
    }
}
