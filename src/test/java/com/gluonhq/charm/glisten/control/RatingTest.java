/*
 * Drives a Rating control through a styled scene and synthetic mouse events, then checks the value
 * it reports and how many symbols carry the strong style class. A shared stylesheet fixes every
 * symbol at 20 px with no gaps, so the event helper can aim at an x offset and know which symbol
 * lies under it. The toolkit is started once for the class, and each test hands its body to
 * GlistenFx.run.
 */
package com.gluonhq.charm.glisten.control;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.gluonhq.charm.glisten.GlistenFx;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RatingTest {

    @BeforeAll
    static void startToolkit() {
        GlistenFx.app();
    }

    /**
     * Fixing each symbol's width at 20 and the spacing at 0 puts symbol n (from 0) between x 20n
     * and 20n+20. The tests rely on this: 70 falls in the fourth symbol, 42 in the third, 2 in the
     * first and 90 in the fifth.
     */
    private static final String CSS = ".rating .button { -fx-min-width: 20; -fx-min-height: 20; -fx-max-width: 20; } "
            + ".rating .container { -fx-spacing: 0; }";

    /** Lays the rating out in a scene, each symbol 20 px wide, and returns its symbols. */
    private static List<Node> show(Rating rating) {
        Scene scene = new Scene(new Group(rating));
        // The stylesheet is attached as a base64 data URL, so no resource file is needed. It is
        // added before applyCss so that pass picks it up.
        scene.getStylesheets().add("data:text/css;base64,"
                + Base64.getEncoder().encodeToString(CSS.getBytes(StandardCharsets.UTF_8)));
        // CSS, sizing and layout run in this order so the symbols exist and have their final
        // positions before lookupAll collects them.
        rating.applyCss();
        rating.autosize();
        rating.layout();
        // The tests index this list by position and treat index i as the i-th symbol from the
        // left.
        return List.copyOf(rating.lookupAll(".button"));
    }

    /** Sends a click (or a move) at x px from the rating's left edge, over the given symbol. */
    private static void pointer(Rating rating, Node symbol, double x, boolean click) {
        // x is given in the rating's own coordinates and turned into scene coordinates. y 10 is
        // the middle of a 20 px symbol.
        double sceneX = rating.localToScene(x, 0).getX();
        double sceneY = rating.localToScene(0, 10).getY();
        // The event is fired straight at the given node, not hit-tested, so the node and x must
        // agree. The flag picks MOUSE_CLICKED or MOUSE_MOVED, with the primary button down and a
        // click count of 1.
        symbol.fireEvent(new MouseEvent(click ? MouseEvent.MOUSE_CLICKED : MouseEvent.MOUSE_MOVED,
                sceneX, sceneY, sceneX, sceneY, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, false, false, false, null));
    }

    @Test
    void clickingTheFourthSymbolRatesFour() {
        GlistenFx.run(() -> {
            Rating rating = new Rating();
            List<Node> symbols = show(rating);
            assertEquals(5, symbols.size());
            // x 70 lies between 60 and 80, inside the fourth symbol, so a whole rating fills
            // symbols 1 to 4 and four of them gain the strong class.
            pointer(rating, symbols.get(3), 70, true);
            assertEquals(4, rating.getRating());
            assertEquals(4, symbols.stream().filter(n -> n.getStyleClass().contains("strong")).count());
        });
    }

    @Test
    void ratingStaysWithinZeroAndMax() {
        GlistenFx.run(() -> {
            // Built with rating 5 and max 9. A value of -2 is then clamped to 0, and 4.5 is pulled
            // down to 3 once max drops below it.
            Rating rating = new Rating(5, 9);
            assertEquals(5, rating.getRating());
            rating.setRating(-2);
            assertEquals(0, rating.getRating());
            rating.setRating(4.5);
            rating.setMax(3);
            assertEquals(3, rating.getRating());
        });
    }

    @Test
    void wholeRatingsRoundUpWhilePartialRatingsFollowThePointer() {
        GlistenFx.run(() -> {
            Rating rating = new Rating();
            List<Node> symbols = show(rating);
            // x 42 is 2 px into the third symbol (40 to 60). Without partial rating the value
            // rounds up to that whole symbol, 3.
            pointer(rating, symbols.get(2), 42, true);
            assertEquals(3, rating.getRating());
            // x 2 lands in the first symbol and gives 1, so a click can also lower the rating.
            pointer(rating, symbols.get(0), 2, true);
            assertEquals(1, rating.getRating());
            // hovering changes nothing until updateOnHover is set
            pointer(rating, symbols.get(4), 90, false);
            assertEquals(1, rating.getRating());

            // show is called again after both flags change, so the symbol list and layout match
            // the new settings. The hover at x 42 then gives 2 full symbols plus 2 of 20 px, 2.1.
            rating.setPartialRating(true);
            rating.setUpdateOnHover(true);
            symbols = show(rating);
            pointer(rating, symbols.get(2), 42, false);
            assertEquals(2.1, rating.getRating(), 1e-9);
        });
    }
}
