/*
 * Places each action item in one HBox, growing to share the width, and keeps the skin's listeners
 * in step with the item list. Every button's selected property carries the same listener, which
 * deselects the other buttons when one becomes selected and then recomputes how each button shows
 * its content. Changes to the item list move that listener on and off buttons and rebuild the
 * HBox; type changes only recompute the content display.
 */
package com.gluonhq.impl.charm.glisten.control.skin;

import com.gluonhq.charm.glisten.control.BottomNavigation;
import com.gluonhq.charm.glisten.control.BottomNavigationButton;

import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.collections.ListChangeListener;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

/**
 * Lays the action items out side by side, sharing the width. One item is selected at a time:
 * selecting one deselects the others. With the SHIFTING type only the selected item shows its
 * text; the others show only their graphic.
 */
public class BottomNavigationSkin extends SkinBase<BottomNavigation> {

    private final HBox container = new HBox();

    private final InvalidationListener selectionListener = o -> {
        // The one listener serves every button, so the property's bean, cast to its button, tells
        // which one changed.
        BottomNavigationButton source = (BottomNavigationButton) ((BooleanProperty) o).getBean();
        if (source.isSelected()) {
            for (BottomNavigationButton button : getSkinnable().getActionItems()) {
                // Deselecting a button fires this listener again for it; as it is now unselected,
                // that nested call skips the loop and only refreshes the display. Example: with B
                // selected, selecting C makes C's call deselect B, B's call refresh, then C's call
                // refresh.
                if (button != source) {
                    button.setSelected(false);
                }
            }
        }
        updateContentDisplay();
    };

    public BottomNavigationSkin(BottomNavigation control) {
        super(control);
        container.getStyleClass().add("container");
        getChildren().add(container);

        // Removed buttons lose the listener so they stop deselecting the others; added buttons
        // gain it.
        control.getActionItems().addListener((ListChangeListener<BottomNavigationButton>) c -> {
            while (c.next()) {
                for (BottomNavigationButton button : c.getRemoved()) {
                    button.selectedProperty().removeListener(selectionListener);
                }
                for (BottomNavigationButton button : c.getAddedSubList()) {
                    button.selectedProperty().addListener(selectionListener);
                }
            }
            updateItems();
        });
        // The list listener only sees later changes, so buttons already present are wired here.
        for (BottomNavigationButton button : control.getActionItems()) {
            button.selectedProperty().addListener(selectionListener);
        }
        control.typeProperty().addListener(o -> updateContentDisplay());
        updateItems();
    }

    private void updateItems() {
        for (BottomNavigationButton button : getSkinnable().getActionItems()) {
            button.setMaxWidth(Double.MAX_VALUE);
            HBox.setHgrow(button, Priority.ALWAYS);
        }
        // setAll keeps the HBox children in the same order as the action items.
        container.getChildren().setAll(getSkinnable().getActionItems());
        updateContentDisplay();
    }

    private void updateContentDisplay() {
        boolean shifting = getSkinnable().getType() == BottomNavigation.Type.SHIFTING;
        for (BottomNavigationButton button : getSkinnable().getActionItems()) {
            // Only unselected buttons under SHIFTING show their graphic alone; all others put the
            // graphic above the text.
            button.setContentDisplay(shifting && !button.isSelected() ? ContentDisplay.GRAPHIC_ONLY : ContentDisplay.TOP);
        }
    }
}
