/*
 * Checks the icon factory's Text and ToggleButton output, and the name comparator's order and its
 * handling of null. Factory calls go to the JavaFX thread through onFx, and the test thread waits
 * for their result. The comparator test runs on the test thread.
 */
package de.jensd.fx.glyphs.fontawesome.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import javafx.application.Platform;
import javafx.scene.control.ToggleButton;
import javafx.scene.text.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class IconFactoryAndComparatorTest {

    @BeforeAll
    static void startToolkit() {
        // Platform.startup throws IllegalStateException when the toolkit is already running, as
        // when another test class started it in the same JVM, so that case is ignored.
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
        }
    }

    private static <T> T onFx(Callable<T> work) throws Exception {
        // FutureTask lets the test thread block on a result computed inside Platform.runLater. get
        // rethrows a failure of the work wrapped in ExecutionException and gives up with
        // TimeoutException after 10 seconds.
        FutureTask<T> task = new FutureTask<>(work);
        Platform.runLater(task);
        return task.get(10, TimeUnit.SECONDS);
    }

    @Test
    void factoryBuildsIconAndToggleButton() throws Exception {
        Text icon = onFx(() -> FontAwesomeIconFactory.get().createIcon(FontAwesomeIcon.ANGELLIST, "3em"));
        // The Text holds the icon's unicode character, and its inline style carries the requested
        // size and a font family containing FontAwesome.
        assertEquals(FontAwesomeIcon.ANGELLIST.unicode(), icon.getText());
        assertTrue(icon.getStyle().contains("3em"), icon.getStyle());
        assertTrue(icon.getStyle().contains("FontAwesome"), icon.getStyle());

        // The button's graphic must be a Text showing the same character, styled with the 2em
        // size.
        ToggleButton button = onFx(() -> FontAwesomeIconFactory.get().createIconToggleButton(FontAwesomeIcon.ANGELLIST, "", "2em"));
        Text graphic = assertInstanceOf(Text.class, button.getGraphic());
        assertEquals(FontAwesomeIcon.ANGELLIST.unicode(), graphic.getText());
        assertTrue(graphic.getStyle().contains("2em"), graphic.getStyle());
    }

    @Test
    @SuppressWarnings("unchecked")
    void comparatorOrdersByNameAndTakesNullAsEqual() {
        // Sorting by name puts ADDRESS_BOOK before ANCHOR before FA_500PX. The two compare calls
        // below show that a null on either side gives 0.
        List<FontAwesomeIcon> icons = new ArrayList<>(List.of(FontAwesomeIcon.FA_500PX, FontAwesomeIcon.ANCHOR, FontAwesomeIcon.ADDRESS_BOOK));
        icons.sort(new FontAwesomeIconNameComparator());
        assertEquals(List.of(FontAwesomeIcon.ADDRESS_BOOK, FontAwesomeIcon.ANCHOR, FontAwesomeIcon.FA_500PX), icons);
        assertEquals(0, new FontAwesomeIconNameComparator().compare(null, FontAwesomeIcon.ADDRESS_BOOK));
        assertEquals(0, new FontAwesomeIconNameComparator().compare(FontAwesomeIcon.ADDRESS_BOOK, null));
    }
}
