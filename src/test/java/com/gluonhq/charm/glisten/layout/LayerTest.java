/*
 * Checks how layers show and hide on a running mobile application: the lifecycle events they fire,
 * auto-hide on a press outside, and menu popups that follow their Menu. Before each test every
 * layer is hidden and the home view shown, and that view's center becomes the owner node. Popups
 * attach to the owner, and pressing it counts as a press outside them. Tests record LifecycleEvent
 * names on the layer, start a show or hide, and then poll with waitFor for the end state rather
 * than asserting right after the call.
 */
package com.gluonhq.charm.glisten.layout;

import static com.gluonhq.charm.glisten.GlistenFx.app;
import static com.gluonhq.charm.glisten.GlistenFx.fx;
import static com.gluonhq.charm.glisten.GlistenFx.press;
import static com.gluonhq.charm.glisten.GlistenFx.run;
import static com.gluonhq.charm.glisten.GlistenFx.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gluonhq.charm.glisten.application.MobileApplication;
import com.gluonhq.charm.glisten.control.LifecycleEvent;
import com.gluonhq.charm.glisten.layout.layer.MenuPopupView;
import com.gluonhq.charm.glisten.layout.layer.MenuSidePopupView;
import com.gluonhq.charm.glisten.layout.layer.PopupView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LayerTest {

    private MobileApplication app;
    private Node owner;

    @BeforeEach
    void home() {
        app = app();
        run(() -> {
            // Clears layers left showing by an earlier test, so each test starts with none.
            app.hideAllLayers(false);
            app.goHome();
        });
        // This is read after goHome has run, so the owner is the home view's center.
        owner = fx(() -> app.getView().getCenter());
    }

    private static List<String> events(Layer layer) {
        // A copy-on-write list, because the handler adds to it from the event thread while the
        // test thread reads it.
        List<String> events = new CopyOnWriteArrayList<>();
        // LifecycleEvent.ANY catches every lifecycle type, so the list keeps them in the order
        // they fired.
        layer.addEventHandler(LifecycleEvent.ANY, e -> events.add(e.getEventType().getName()));
        return events;
    }

    @Test
    void popupShowsAndAutoHidesOnAPressOutsideOnly() {
        Label content = new Label("popup");
        PopupView popup = fx(() -> new PopupView(owner, content));
        List<String> events = events(popup);
        run(popup::show);
        waitFor("popup shown", () -> events.contains("LIFECYCLE_SHOWN"));
        // Once SHOWN has fired, the popup's first child is expected at full opacity.
        assertEquals(1.0, fx(() -> popup.getChildren().get(0).getOpacity()), 1e-9);
        // A press on the content inside the popup must leave it showing. The press on the owner
        // below, outside it, must hide it.
        press(content);
        assertTrue(fx(popup::isShowing), "a press inside keeps it");
        press(owner);
        waitFor("popup hidden", () -> !popup.isShowing());
        // Exactly one of each event, show before hide. A repeated show or a second hide would add
        // entries and fail this.
        assertEquals(List.of("LIFECYCLE_SHOWING", "LIFECYCLE_SHOWN", "LIFECYCLE_HIDING", "LIFECYCLE_HIDDEN"), events);
    }

    @Test
    void layerThatIsNotAutoHideStaysOnAnOutsidePress() {
        Layer layer = fx(Layer::new);
        List<String> events = events(layer);
        run(() -> {
            // Auto-hide is off before show, so the outside press below is ignored.
            // hideAllLayers(true) still closes the layer.
            layer.setAutoHide(false);
            layer.show();
        });
        waitFor("layer shown", () -> events.contains("LIFECYCLE_SHOWN"));
        press(owner);
        assertTrue(fx(layer::isShowing));
        run(() -> app.hideAllLayers(true));
        waitFor("layer hidden by hideAllLayers", () -> !layer.isShowing());
    }

    @Test
    void menuPopupHidesWhenItsMenuCloses() {
        Menu menu = new Menu();
        menu.getItems().add(new MenuItem("one"));
        MenuPopupView popup = fx(() -> new MenuPopupView(owner, menu));
        List<String> events = events(popup);
        run(popup::show);
        // Showing the popup opens its Menu at once, before the popup's SHOWN event is awaited.
        assertTrue(fx(menu::isShowing));
        waitFor("menu popup shown", () -> events.contains("LIFECYCLE_SHOWN"));
        // Closing the Menu by itself is enough to hide the popup.
        run(menu::hide);
        waitFor("menu popup hidden", () -> !popup.isShowing());
    }

    @Test
    void sideMenuFadesTheBackgroundInAndHidesOnAnItemAction() {
        Menu menu = new Menu();
        MenuItem item = new MenuItem("one");
        menu.getItems().add(item);
        MenuSidePopupView side = fx(() -> new MenuSidePopupView(menu));
        run(side::show);
        // The background fade reaches 0.5 while shown and is back to 0 after an item's action
        // hides the side menu.
        waitFor("background faded in", () -> side.getBackgroundFade() == 0.5);
        run(item::fire);
        waitFor("side menu hidden", () -> !side.isShowing());
        assertEquals(0, fx(side::getBackgroundFade), 1e-9);
    }
}
