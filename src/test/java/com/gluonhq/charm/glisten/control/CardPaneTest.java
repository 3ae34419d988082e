/*
 * Tests CardPane on its own inside a Scene that is never shown: one card per item, cards that
 * follow inserts, removals and clearing, the placeholder when the list is empty, and
 * pull-to-refresh counted once per pull. Every step runs in a single FX-thread task. Because no
 * window is showing, CSS and layout are applied by hand.
 */
package com.gluonhq.charm.glisten.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gluonhq.charm.glisten.GlistenFx;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.StackPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CardPaneTest {

    @BeforeAll
    static void startToolkit() {
        // Called only so the JavaFX toolkit is running.
        GlistenFx.app();
    }

    private static List<String> cardTexts(CardPane<?> pane) {
        // Collects card texts in the order lookupAll returns the card cells.
        return pane.lookupAll(".card-cell").stream()
                .map(n -> ((CardCell<?>) n).getText()).collect(Collectors.toList());
    }

    @Test
    void showsOneCardPerItemFollowsTheItemsAndShowsThePlaceholderWhenEmpty() {
        GlistenFx.run(() -> {
            CardPane<String> pane = new CardPane<>();
            pane.getItems().addAll("one", "two");
            Label placeholder = new Label("nothing");
            pane.setPlaceholder(placeholder);
            // Attaching the pane to a Scene lets CSS and its skin apply. Nothing is shown, so
            // applyCss and layout are called explicitly.
            new Scene(new StackPane(pane), 300, 400);
            pane.applyCss();
            pane.layout();
            assertEquals(List.of("one", "two"), cardTexts(pane));
            assertTrue(pane.lookup(".card-cell").getLayoutBounds().getHeight() > 0);

            // The items go from one, two to one, between, two, and after the removal to between,
            // two.
            pane.getItems().add(1, "between");
            pane.getItems().remove("one");
            pane.applyCss();
            assertEquals(List.of("between", "two"), cardTexts(pane));

            pane.getItems().clear();
            pane.applyCss();
            assertTrue(cardTexts(pane).isEmpty());
            // Once the list is empty, the placeholder is part of the scene.
            assertTrue(placeholder.getScene() != null);
        });
    }

    @Test
    void pullingDownAtTheTopRefreshesOncePerPull() {
        GlistenFx.run(() -> {
            CardPane<String> pane = new CardPane<>();
            pane.getItems().add("one");
            int[] refreshes = {0};
            pane.setOnPullToRefresh(e -> refreshes[0]++);
            new Scene(new StackPane(pane), 300, 400);
            pane.applyCss();
            pane.layout();
            javafx.scene.Node scroller = pane.lookup(".scroll-pane");
            // Five downward scrolls of 20 make up a single pull and give one refresh.
            for (int i = 0; i < 5; i++) {
                scroller.fireEvent(scroll(20));
            }
            assertEquals(1, refreshes[0]);
            // Scrolling back up ends that pull, so the next downward scroll counts as a new one
            // and refreshes again.
            scroller.fireEvent(scroll(-20));
            scroller.fireEvent(scroll(40));
            assertEquals(2, refreshes[0]);
        });
    }

    private static ScrollEvent scroll(double deltaY) {
        // An indirect scroll with no touch points. Only the vertical delta is set, and a positive
        // delta pulls down.
        return new ScrollEvent(ScrollEvent.SCROLL, 10, 10, 10, 10, false, false, false, false, false, false,
                0, deltaY, 0, deltaY, ScrollEvent.HorizontalTextScrollUnits.NONE, 0,
                ScrollEvent.VerticalTextScrollUnits.NONE, 0, 0, null);
    }
}
