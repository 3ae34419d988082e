/*
 * Gives every test one shared MobileApplication and a way to drive it from the test thread. app()
 * starts the JavaFX toolkit once and builds the application with its home view on the FX thread
 * through fx(), then keeps it in a static field. fx() runs a task on the FX thread and blocks
 * until it returns, run() wraps fx() for tasks with no result, and waitFor() polls a condition
 * through fx() until it holds. press() builds and fires a mouse press directly on a node.
 */
package com.gluonhq.charm.glisten;

import static org.junit.jupiter.api.Assertions.fail;

import com.gluonhq.charm.glisten.application.MobileApplication;
import com.gluonhq.charm.glisten.mvc.View;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.PickResult;
import javafx.stage.Stage;

/**
 * Test support: one running application for the whole test run (the library keeps it in static
 * state), and ways to run code on the FX thread and wait for it.
 */
public final class GlistenFx {

    /**
     * Set only inside the synchronized app(), so two first calls arriving together still build a
     * single application.
     */
    private static MobileApplication app;

    private GlistenFx() { }

    /** @return the running application, started on first use with a "home" view */
    public static synchronized MobileApplication app() {
        if (app == null) {
            try {
                // startup throws IllegalStateException when the toolkit is already running. That
                // case is swallowed so whichever test class comes first starts it.
                Platform.startup(() -> { });
            } catch (IllegalStateException alreadyStarted) {
                // started by another test class
            }
            // Turned off so the toolkit keeps running when tests hide the last window they opened.
            Platform.setImplicitExit(false);
            app = fx(() -> {
                MobileApplication a = new MobileApplication() { };
                a.addViewFactory(MobileApplication.HOME_VIEW, () -> new View(new Label("home")));
                // Creating and starting a Stage has to happen on the FX thread, which is why this
                // runs inside fx().
                a.start(new Stage());
                return a;
            });
        }
        return app;
    }

    /** Runs the task on the FX thread (at once when called there) and returns its result. */
    public static <T> T fx(Callable<T> task) {
        // On the FX thread the task runs straight away. Queuing it and then waiting would block
        // the very thread that has to run it.
        if (Platform.isFxApplicationThread()) {
            try {
                return task.call();
            } catch (Exception e) {
                // Checked exceptions are wrapped in AssertionError so the calling test fails.
                throw new AssertionError(e);
            }
        }
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(task.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        try {
            // Waits at most 10 seconds. A timeout is turned into an AssertionError below.
            return result.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            // An ExecutionException is unwrapped so the failure shows the task's own exception.
            throw new AssertionError(e.getCause() != null ? e.getCause() : e);
        }
    }

    public static void run(Runnable task) {
        fx(() -> {
            task.run();
            return null;
        });
    }

    /** Waits, letting pulses and animations run, until the condition holds on the FX thread. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Polls every 20 ms for up to 5 seconds. The condition is always evaluated on the FX
        // thread, while the sleep between checks happens on the caller's thread, leaving the FX
        // thread free to run pulses and animations.
        long end = System.currentTimeMillis() + 5000;
        while (!fx(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Puts the interrupt flag back, and polling carries on until the condition holds
                // or time runs out.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** A primary-button press on the node, as the scene delivers it. */
    public static void press(Node node) {
        // No modifier keys are down and the primary button is down. The pick result names this
        // node at 1,1, so handlers that read the picked node see the node itself.
        run(() -> node.fireEvent(new MouseEvent(MouseEvent.MOUSE_PRESSED, 1, 1, 1, 1, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, false, new PickResult(node, 1, 1))));
    }
}
