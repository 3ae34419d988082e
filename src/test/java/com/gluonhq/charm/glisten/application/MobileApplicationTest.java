/*
 * Tests navigation on the shared application from GlistenFx. It covers switching views by name
 * with their lifecycle events, going back through the history, screen size, the Escape key closing
 * layers before going back, a drawer item opening its view, a splash view handing over to its next
 * view, and the status bar colour. Before each test the application returns to home. Each test
 * registers its own view names on the one shared application.
 */
package com.gluonhq.charm.glisten.application;

import static com.gluonhq.charm.glisten.GlistenFx.app;
import static com.gluonhq.charm.glisten.GlistenFx.fx;
import static com.gluonhq.charm.glisten.GlistenFx.run;
import static com.gluonhq.charm.glisten.GlistenFx.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gluonhq.charm.glisten.control.AppBar;
import com.gluonhq.charm.glisten.control.FloatingActionButton;
import com.gluonhq.charm.glisten.control.LifecycleEvent;
import com.gluonhq.charm.glisten.control.NavigationDrawer;
import com.gluonhq.charm.glisten.layout.layer.PopupView;
import com.gluonhq.charm.glisten.layout.layer.SidePopupView;
import com.gluonhq.charm.glisten.mvc.SplashView;
import com.gluonhq.charm.glisten.mvc.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.util.Duration;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MobileApplicationTest {

    private MobileApplication app;

    @BeforeEach
    void home() {
        app = app();
        // Every test starts from home, whatever view the test before it left showing.
        run(() -> app.goHome());
    }

    private static View titled(String title) {
        // Each titled view writes its title into the app bar, so title() tells which view is
        // current.
        return new View(new Label(title)) {
            @Override
            protected void updateAppBar(AppBar appBar) {
                appBar.setTitleText(title);
            }
        };
    }

    private String title() {
        return fx(this::titleNow);
    }

    private String titleNow() {
        // Returns null when the app bar title isn't a Label, as on the home view, whose app bar
        // stays cleared.
        return app.getAppBar().getTitle() instanceof Label ? ((Label) app.getAppBar().getTitle()).getText() : null;
    }

    @Test
    void switchesViewsByNameAndGoesBackThroughTheHistory() {
        List<String> events = new ArrayList<>();
        run(() -> {
            app.addViewFactory("a", () -> titled("A"));
            app.addViewFactory("b", () -> titled("B"));
            // The handler is attached to this retrieved instance. The events list therefore only
            // fills if switchView shows this same instance.
            View a = app.retrieveView("a").get();
            a.addEventHandler(LifecycleEvent.ANY, e -> events.add(e.getEventType().getName()));
            app.switchView("a");
            app.switchView("b");
        });
        // Switching to a gives a its showing and shown events; switching on to b gives its hiding
        // and hidden events. All four arrive within the single run block.
        assertEquals(List.of("LIFECYCLE_SHOWING", "LIFECYCLE_SHOWN", "LIFECYCLE_HIDING", "LIFECYCLE_HIDDEN"), events);
        assertEquals("B", title());
        // The history is home, then A, then B, so one step back returns A.
        assertEquals(Optional.of("A"), fx(() -> app.switchToPreviousView().map(v -> ((Label) v.getCenter()).getText())));
        assertEquals("A", title());
        run(() -> app.switchToPreviousView());
        assertEquals("home", fx(() -> ((Label) app.getView().getCenter()).getText()));
        assertNull(fx(() -> app.getAppBar().getTitle()), "the home view leaves the cleared app bar empty");
        assertFalse(fx(() -> app.switchToPreviousView().isPresent()), "no history before home");
        assertFalse(fx(() -> app.switchView("nothing").isPresent()));
        assertTrue(fx(() -> app.removeViewFactory("a")));
        assertFalse(fx(() -> app.isViewPresent("a")));
    }

    @Test
    void screenSizeIsTheScene() {
        assertEquals(360, fx(() -> app.getScreenWidth()));
        assertEquals(640, fx(() -> app.getScreenHeight()));
    }

    @Test
    void backKeyHidesTheTopLayerFirstThenGoesBack() {
        SidePopupView side = fx(() -> new SidePopupView(new Label("side")));
        FloatingActionButton fab = fx(FloatingActionButton::new);
        run(() -> {
            app.addViewFactory("c", () -> {
                View c = titled("C");
                // The floating button belongs to view c. It has to stay showing while Escape
                // closes the layers above it.
                fab.showOn(c);
                return c;
            });
            app.addLayerFactory("side", () -> side);
            app.switchView("c");
            app.showLayer("side");
        });
        // Escape is sent only after the side layer's fade has reached 0.5, the value this test
        // takes to mean the layer is fully shown.
        waitFor("side layer shown", () -> side.getBackgroundFade() == 0.5);
        // The Escape press is fired at the scene root and acts as the back key.
        Runnable escape = () -> app.getGlassPane().getScene().getRoot().fireEvent(
                new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ESCAPE, false, false, false, false));
        run(escape);
        waitFor("side layer hidden", () -> !side.isShowing());
        assertEquals("C", title());
        PopupView popup = fx(() -> new PopupView(app.getView().getCenter(), new Label("popup")));
        run(popup::show);
        // The popup counts as shown once its first child is fully opaque.
        waitFor("popup shown", () -> popup.getChildren().get(0).getOpacity() == 1);
        run(escape);
        waitFor("popup hidden", () -> !popup.isShowing());
        // The first two Escape presses each close one layer and leave view C in place.
        assertEquals("C", title());
        assertTrue(fx(fab::isShowing));
        // With no layer left, Escape goes back through the history to home.
        run(escape);
        assertEquals("home", fx(() -> ((Label) app.getView().getCenter()).getText()));
    }

    @Test
    void drawerViewItemSwitchesViewAndCloses() {
        NavigationDrawer.ViewItem item = new NavigationDrawer.ViewItem("D", null, "d");
        run(() -> {
            app.addViewFactory("d", () -> titled("D"));
            app.getDrawer().getItems().setAll(item);
            app.getDrawer().open();
        });
        // The open drawer sits inside a SidePopupView. The test waits for that popup's fade to
        // finish before clicking.
        waitFor("drawer shown", () -> app.getDrawer().getParent() instanceof SidePopupView
                && ((SidePopupView) app.getDrawer().getParent()).getBackgroundFade() == 0.5);
        run(() -> item.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 1, 1, 1, 1, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, false, null)));
        // The view switch has happened by the time the click returns. Closing the drawer is
        // animated, so that part is waited for below.
        assertEquals("D", title());
        assertEquals(item, fx(() -> app.getDrawer().getSelectedItem()));
        waitFor("drawer closed", () -> !((SidePopupView) app.getDrawer().getParent()).isShowing());
    }

    @Test
    void splashViewHidesTheAppBarThenShowsTheNextViewOnce() {
        run(() -> {
            // The splash names "e" as the view to show next and lasts 50 ms.
            app.addViewFactory(MobileApplication.SPLASH_VIEW, () -> new SplashView("e", new Label("splash"), Duration.millis(50)));
            app.addViewFactory("e", () -> titled("E"));
            app.switchView(MobileApplication.SPLASH_VIEW);
        });
        // While the splash is showing, the app bar is hidden.
        assertFalse(fx(() -> app.getAppBar().isVisible()));
        waitFor("next view", () -> "E".equals(titleNow()));
        assertTrue(fx(() -> app.getAppBar().isVisible()));
        assertFalse(fx(() -> app.isViewPresent(MobileApplication.SPLASH_VIEW)), "the splash is dropped once hidden");
    }

    @Test
    void statusBarTakesTheSwatchColourFromTheStylesheet() {
        // Polled instead of read once, since the colour can be set only after a later pulse.
        waitFor("status bar colour", () -> Color.web("#1565c0").equals(app.getStatusBar().getColor()));
    }
}
