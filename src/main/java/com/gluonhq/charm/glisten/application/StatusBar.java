package com.gluonhq.charm.glisten.application;

import com.gluonhq.attach.statusbar.StatusBarService;

import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.css.PseudoClass;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;

/**
 * The status bar of this application. Its color follows the CSS background
 * of a hidden region with the style class "status-bar", and is passed on to
 * the {@link StatusBarService} when available.
 */
public class StatusBar {

    /**
     * Hidden, unmanaged and zero-size, so it never takes part in layout; it exists only to receive
     * CSS for the "status-bar" style class.
     */
    Region fakeStatusBar;

    StatusBar() {
        fakeStatusBar = new Region();
        fakeStatusBar.getStyleClass().add("status-bar");
        fakeStatusBar.setVisible(false);
        fakeStatusBar.setManaged(false);
        fakeStatusBar.setMaxSize(0, 0);
        // Any background change, including one caused by a pseudo-class switch, re-derives the
        // color from CSS.
        fakeStatusBar.backgroundProperty().addListener(o -> {
            updateStatusBarFromCSS();
        });
    }
    
    /**
     * Field initializers run before the constructor body, so this property exists before the
     * background listener can call setColor. A value equal to the current one causes no
     * invalidation and is not resent.
     */
    private ObjectProperty<Color> colorProperty = new SimpleObjectProperty<Color>(this, "color", Color.BLACK) {
        @Override
        protected void invalidated() {
            setStatusBarColor(getColor());
        }
    };

    /**
     * The status bar color of this application instance.
     *
     * @return the status color property of the application
     */
    public final ObjectProperty<Color> colorProperty() { return colorProperty; }

    /**
     * Sets the new status bar {@link javafx.scene.paint.Color} for this application.
     *
     * @param color the status bar color for this application instance
     */
    public final void setColor(Color color) { colorProperty.set(color); }

    /**
     * Returns the status bar color for this application instance.
     * @return the status bar color for this application instance
     */
    public final Color getColor() { return colorProperty.get(); }

    /**
     * Indicates a change in the state of any style that might affect the
     * status color.
     *
     * @param pseudoClass The style state class whose state changed.
     * @param active      The new state of that style state.
     */
    public final void pseudoClassStateChanged(PseudoClass pseudoClass, boolean active) {
        fakeStatusBar.pseudoClassStateChanged(pseudoClass, active);
    }

    /**
     * A null background, or one with no Color fill, gives black. With several Color fills the last
     * one wins, and non-Color paints such as gradients are skipped.
     */
    private void updateStatusBarFromCSS() {
        if (fakeStatusBar.getBackground() == null) {
            setColor(Color.BLACK);
        } else {
            List<BackgroundFill> fills = fakeStatusBar.getBackground().getFills();
            Color color = Color.BLACK;
            if (!fills.isEmpty()) {
                for (int i = 0; i < fills.size(); i++) {
                    Paint fill = fills.get(i).getFill();
                    if (fill instanceof Color) {
                        color = (Color)fill;
                    }
                }
            }
            setColor(color);
        }
    }

    private void setStatusBarColor(Color color) {
        // Where StatusBarService.create() yields nothing, the color is only kept in the property.
        StatusBarService.create().ifPresent(s -> {s.setColor(color); });
    }
}
