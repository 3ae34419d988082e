/*
 * Collects the steps the controller tests share: starting the toolkit and settings, running work
 * on the FX thread and waiting for it, firing clicks, answering alerts, opening FXML views in
 * stages and closing every window. It also prepares state the views read: a user.home inside a
 * temporary folder for the database, a signed JWT written straight into AuthenticationUtils, and
 * PDFs written with PDFBox. Most helpers go through run. A failure inside them reaches the test as
 * ExecutionException, and a stuck FX thread as TimeoutException after 20 seconds.
 */
package id.vida.sign.desktop.controller;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.MACSigner;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import id.vida.sign.desktop.App;
import id.vida.sign.desktop.repository.DatabaseRepository;
import id.vida.sign.desktop.types.GlobalVariable;
import id.vida.sign.desktop.utils.AuthenticationUtils;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.event.EventType;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

/**
 * Shared test steps: the JavaFX toolkit, work on its thread, clicks, alerts, a temporary home
 * with the seed database, a signed-in user and small PDFs.
 */
final class Fx {

    private Fx() {
    }

    /** Starts the toolkit once and loads the shipped local settings, as App.main does. */
    static void start() {
        try {
            // Platform.startup throws IllegalStateException when the toolkit is already running,
            // as when several test classes call start in one JVM, so that case is ignored.
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
        }
        // Without this, closing the last window in closeAll would make JavaFX exit, and later
        // tests could not run FX work.
        Platform.setImplicitExit(false);
        // Unlike the startup above, this runs on every call to start.
        GlobalVariable.initialize("local");
    }

    static <T> T run(Callable<T> work) throws Exception {
        // The calling thread blocks on get. An exception from work comes back wrapped in
        // ExecutionException, and a busy FX thread ends in TimeoutException after 20 seconds.
        FutureTask<T> task = new FutureTask<>(work);
        Platform.runLater(task);
        return task.get(20, TimeUnit.SECONDS);
    }

    /** Clicks without waiting, for handlers that stop in an alert. */
    static FutureTask<Void> click(Node node) {
        FutureTask<Void> task = new FutureTask<>(() -> {
            // fireEvent delivers straight to this node whatever the coordinates, so 0,0 is enough.
            node.fireEvent(mouse(MouseEvent.MOUSE_CLICKED, 0, 0));
            return null;
        });
        Platform.runLater(task);
        // The task is returned without waiting, so the caller can go on to dismissAlert while the
        // handler is still blocked.
        return task;
    }

    static void clickAndWait(Node node) throws Exception {
        click(node).get(20, TimeUnit.SECONDS);
    }

    static MouseEvent mouse(EventType<MouseEvent> type, double sceneX, double sceneY) {
        // Scene and screen coordinates are given the same values. The primary button is down, the
        // click count is 1 and stillSincePress is true.
        return new MouseEvent(type, sceneX, sceneY, sceneX, sceneY, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, false, false, true, null);
    }

    /** Waits for an alert, presses its OK button and returns its text. */
    static String dismissAlert() throws Exception {
        // Polls up to 200 times with 50 ms pauses, about 10 seconds, and checks on the FX thread
        // each time. If no dialog appears, AssertionError is thrown.
        for (int i = 0; i < 200; i++) {
            String text = run(() -> {
                // Window.getWindows is a live list, so the loop walks a copy.
                for (Window window : new ArrayList<>(Window.getWindows())) {
                    Node pane = window.getScene().getRoot().lookup(".dialog-pane");
                    // The first showing window whose root holds a DialogPane is answered. Its
                    // content text is read from the same pane after OK is fired.
                    if (window.isShowing() && pane instanceof DialogPane) {
                        ((Button) ((DialogPane) pane).lookupButton(ButtonType.OK)).fire();
                        return ((DialogPane) pane).getContentText();
                    }
                }
                return null;
            });
            if (text != null) {
                return text;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no alert shown");
    }

    /** Loads a view with its controller and shows it in a stage, as the program opens windows. */
    static FXMLLoader show(String fxml) throws Exception {
        return run(() -> {
            // getResource resolves fxml relative to App's package. The loader is returned so tests
            // can reach nodes by fx:id and get the controller.
            FXMLLoader loader = new FXMLLoader(App.class.getResource(fxml));
            Parent root = loader.load();
            // Each call opens a new stage, and closeAll hides them all.
            Stage stage = new Stage();
            stage.setScene(new Scene(root));
            stage.show();
            return loader;
        });
    }

    /** The root of a showing window that holds a node with this fx:id, or null. */
    static Parent window(String fxId) throws Exception {
        return run(() -> {
            for (Window window : new ArrayList<>(Window.getWindows())) {
                // lookup with # and the fx:id searches the window's whole scene graph. The root of
                // the first showing window that holds such a node is returned.
                if (window.isShowing() && window.getScene().getRoot().lookup("#" + fxId) != null) {
                    return window.getScene().getRoot();
                }
            }
            return null;
        });
    }

    static void closeAll() throws Exception {
        run(() -> {
            // Hiding a window removes it from Window.getWindows, so iterating the live list while
            // hiding would fail; a copy is walked instead.
            for (Window window : new ArrayList<>(Window.getWindows())) {
                window.hide();
            }
            return null;
        });
    }

    /** Points the home at an empty folder: connectDatabase then seeds it from the built schema. */
    static void connectDatabase(Path home) throws Exception {
        // user.home is set before connectDatabase runs, so it sees the temporary folder. The
        // assertion fails setup if connecting returns false.
        System.setProperty("user.home", home.toString());
        assertTrue(DatabaseRepository.getInstance().connectDatabase());
    }

    /** Stands in for the sign-in: the token the SSO login would have stored, carrying the email. */
    static void signIn(String email) throws Exception {
        // An HS256 token whose only claim is email, serialized to the compact form before it is
        // stored.
        SignedJWT jwt = new SignedJWT(new JWSHeader(JWSAlgorithm.HS256),
                new JWTClaimsSet.Builder().claim("email", email).build());
        jwt.sign(new MACSigner(new byte[32]));
        // The token goes into AuthenticationUtils' static field, and email is set to null next to
        // it, so no earlier value remains.
        setStatic("accessToken", jwt.serialize());
        setStatic("email", null);
    }

    private static void setStatic(String name, Object value) throws Exception {
        Field field = AuthenticationUtils.class.getDeclaredField(name);
        // setAccessible allows writing a non-public static field. A wrong name fails with
        // NoSuchFieldException.
        field.setAccessible(true);
        field.set(null, value);
    }

    /** A PDF of letter pages, 612 by 792 points. */
    static Path pdf(Path file, int pages) throws Exception {
        // Parent folders are created first, so nested paths such as out/signed/in.pdf can be
        // written. try-with-resources closes the document after it is saved.
        Files.createDirectories(file.getParent());
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                document.addPage(new PDPage(PDRectangle.LETTER));
            }
            document.save(file.toFile());
        }
        return file;
    }
}
