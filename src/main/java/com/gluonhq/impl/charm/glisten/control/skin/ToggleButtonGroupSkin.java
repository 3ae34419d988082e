/*
 * Skin for ToggleButtonGroup that shows its toggles in one horizontal row, each at its preferred
 * width and all at the first toggle's preferred height. Style classes mark position: the first
 * toggle gets left, the last gets right and those between get center. The group itself gets
 * no-selection when no toggle is selected. applyStyleClasses sets these once at construction.
 * After that, a list listener first fixes the edge styles, then rewinds the same change to mirror
 * adds and removes into the children and into buttonListeners.
 */
package com.gluonhq.impl.charm.glisten.control.skin;

import com.gluonhq.charm.glisten.control.ToggleButtonGroup;

import java.util.HashMap;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.SkinBase;
import javafx.scene.control.ToggleButton;

public class ToggleButtonGroupSkin extends SkinBase<ToggleButtonGroup> {

    private static final String noSelectionStyleClass = "no-selection";
    private static final String leftStyleClass = "left";
    private static final String rightStyleClass = "right";
    private static final String centerStyleClass = "center";

    /**
     * Holds one selection listener per toggle, keyed by toggle, so updateChildren can find and
     * detach the exact listener it attached.
     */
    private HashMap<ToggleButton, ButtonListener> buttonListeners = new HashMap<>();

    /**
     * The toggles that currently carry left and right. updateEdgeStyles compares them with the
     * ends of the list to detect a change of edge.
     */
    private ToggleButton firstButton;
    private ToggleButton lastButton;

    public ToggleButtonGroupSkin(ToggleButtonGroup control) {
        super(control);

        // Watch for changes to the children
        control.getToggles().addListener((ListChangeListener<Object>) c -> {
            updateEdgeStyles((ListChangeListener.Change<? extends ToggleButton>) c);
            // The change was consumed above, rewind it for the second pass
            c.reset();
            updateChildren((ListChangeListener.Change<? extends ToggleButton>) c);
        });

        // Copy in children
        for (ToggleButton button : control.getToggles()) {
            // Toggles present at construction are added directly, because the list listener sees
            // only later changes.
            getChildren().add(button);

            ButtonListener listener = new ButtonListener(button);
            buttonListeners.put(button, listener);
            button.selectedProperty().addListener(listener);
        }

        applyStyleClasses();
    }

    private void updateChildren(final ListChangeListener.Change<? extends ToggleButton> change) {
        while (change.next()) {
            // Removals first, so a button that is both removed and added stays a child with one
            // listener.
            if (change.wasRemoved()) {
                getChildren().removeAll(change.getRemoved());

                for (ToggleButton button : change.getRemoved()) {
                    ButtonListener listener = buttonListeners.get(button);
                    button.selectedProperty().removeListener(listener);
                    // Dropping the entry keeps the map limited to toggles still in the group. A
                    // toggle added back later gets a fresh listener.
                    buttonListeners.remove(button);
                }
            }
            if (change.wasAdded()) {
                getChildren().addAll(change.getAddedSubList());

                for (ToggleButton button : change.getAddedSubList()) {
                    ButtonListener listener = new ButtonListener(button);
                    buttonListeners.put(button, listener);
                    button.selectedProperty().addListener(listener);
                }
            }
        }
    }

    private void applyStyleClasses() {
        boolean aButtonIsSelected = false;

        ToggleButtonGroup buttonGroup = getSkinnable();

        // Adds the styles, and checks to see if a button starts selected
        for (int i = 0; i < buttonGroup.getToggles().size(); i++) {
            ToggleButton button = buttonGroup.getToggles().get(i);

            if (button.isSelected()) {
                aButtonIsSelected = true;
            }

            // Index decides the edge class; three toggles get left, center and right. A single
            // toggle matches only index 0, so it gets left and lastButton stays null.
            if (i == 0) {
                button.getStyleClass().add(leftStyleClass);
                firstButton = button;
            } else if (i == buttonGroup.getToggles().size() - 1) {
                button.getStyleClass().add(rightStyleClass);
                lastButton = button;
            } else {
                button.getStyleClass().add(centerStyleClass);
            }
        }

        // Set the initial no selection state
        if (!aButtonIsSelected) {
            // Added only when no toggle starts selected. Later changes go through
            // updateNoSelectionStyle.
            buttonGroup.getStyleClass().add(noSelectionStyleClass);
        }
    }

    private void updateEdgeStyles(final ListChangeListener.Change<? extends ToggleButton> change) {
        final ToggleButtonGroup buttonGroup = getSkinnable();

        while (change.next()) {
            if (change.wasAdded()) {
                for (ToggleButton button : change.getAddedSubList()) {
                    // Added toggles at neither end get center. An added toggle at an end is
                    // handled by the edge checks below.
                    if (button != buttonGroup.getToggles().get(0) && button != buttonGroup.getToggles().get(buttonGroup.getToggles().size() - 1)) {
                        button.getStyleClass().add(centerStyleClass);
                    }
                }
            }
        }

        // With no buttons left there are no edges; the next added buttons set them again.
        if (buttonGroup.getToggles().isEmpty()) {
            if (firstButton != null) {
                firstButton.getStyleClass().remove(leftStyleClass);
            }
            if (lastButton != null) {
                lastButton.getStyleClass().remove(rightStyleClass);
            }
            firstButton = null;
            lastButton = null;
            return;
        }

        // Fixes changes in the left button. It is null while the group had no buttons.
        if (firstButton != buttonGroup.getToggles().get(0)) {
            if (firstButton != null) {
                firstButton.getStyleClass().remove(leftStyleClass);
            }

            // Make sure that the button is still part of the buttons
            if (buttonGroup.getToggles().contains(firstButton)) {
                // The old first toggle becomes center, or right if it is now the last one.
                if (firstButton != buttonGroup.getToggles().get(buttonGroup.getToggles().size() - 1)) {
                    firstButton.getStyleClass().add(centerStyleClass);
                } else {
                    firstButton.getStyleClass().add(rightStyleClass);
                }
            }

            // Update the new first button
            firstButton = buttonGroup.getToggles().get(0);
            // Removes any center or right the new first toggle carried from its old position
            // before marking it left.
            firstButton.getStyleClass().removeAll(centerStyleClass, rightStyleClass);
            firstButton.getStyleClass().add(leftStyleClass);
        }

        // Fixes changes in the right button. It is null while the group had fewer than two
        // buttons.
        if (lastButton != buttonGroup.getToggles().get(buttonGroup.getToggles().size() - 1)) {
            if (lastButton != null) {
                lastButton.getStyleClass().remove(rightStyleClass);
            }

            // Make sure that the button is still part of the buttons
            if (buttonGroup.getToggles().contains(lastButton)) {
                if (lastButton != buttonGroup.getToggles().get(0)) {
                    lastButton.getStyleClass().add(centerStyleClass);
                } else {
                    lastButton.getStyleClass().add(leftStyleClass);
                }
            }

            // Update the new last button
            lastButton = buttonGroup.getToggles().get(buttonGroup.getToggles().size() - 1);
            // For example, appending D to A, B, C: D is last, so the loop gives it nothing, and
            // firstButton A still matches. This block moves C from right to center and marks D
            // right, giving left, center, center, right.
            lastButton.getStyleClass().removeAll(centerStyleClass, leftStyleClass);
            lastButton.getStyleClass().add(rightStyleClass);
        }
    }

    private void updateNoSelectionStyle(ToggleButton button) {
        final ToggleButtonGroup buttonGroup = getSkinnable();

        // Remove the no-selection style if a button is selected
        if (button.isSelected() && buttonGroup.getStyleClass().contains(noSelectionStyleClass)) {
            buttonGroup.getStyleClass().remove(noSelectionStyleClass);
        }
        // If no buttons are selected add back the style
        else {
            boolean aButtonIsSelected = false;

            for (final ToggleButton toggle : buttonGroup.getToggles()) {
                if (toggle.isSelected()) {
                    aButtonIsSelected = true;
                }
            }

            if (!aButtonIsSelected) {
                buttonGroup.getStyleClass().add(noSelectionStyleClass);
            }
        }
    }

    @Override
    protected double computeMinWidth(double h, double ti, double ri, double bi, double li) {
        // Minimum equals preferred, so the group reports no smaller size than its toggles need.
        return computePrefWidth(h, ti, ri, bi, li);
    }

    @Override
    protected double computeMinHeight(double w, double ti, double ri, double bi, double li) {
        return computePrefHeight(w, ti, ri, bi, li);
    }

    @Override
    protected double computePrefWidth(double h, double ti, double ri, double bi, double li) {
        double prefWidth = li + ri;

        for (final ToggleButton button : getSkinnable().getToggles()) {
            // Adds each toggle's preferred width to the horizontal insets with no spacing, so
            // toggles sit edge to edge. For example, toggles 60, 80 and 60 wide with insets of 2
            // give 204.
            prefWidth += button.prefWidth(-1);
        }

        return prefWidth;
    }

    @Override
    protected double computePrefHeight(double w, double ti, double ri, double bi, double li) {
        final ObservableList<ToggleButton> items = getSkinnable().getToggles();

        if (items.size() == 0) {
            // An empty group reports zero height, with no insets.
            return 0;
        }

        return ti + bi + items.get(0).prefHeight(-1);
    }

    @Override
    protected void layoutChildren(double contentX, double contentY, double contentWidth, double contentHeight) {
        double x = contentX;

        ObservableList<ToggleButton> buttons = getSkinnable().getToggles();

        if (buttons.size() == 0) {
            return;
        }

        // Every toggle takes this height, so one taller or shorter than the first is resized to
        // match it.
        double height = buttons.get(0).prefHeight(-1);

        for (ToggleButton button : getSkinnable().getToggles()) {
            button.setLayoutX(x);
            button.setLayoutY(contentY);
            // Each toggle follows the previous one at its preferred width. contentWidth is not
            // read, so a narrow area does not shrink the toggles.
            button.resize(button.prefWidth(-1), height);

            x += button.prefWidth(-1);
        }
    }

    // A helper class to attach when adding the buttons
    private class ButtonListener implements InvalidationListener {

        private ToggleButton toggleButton;

        public ButtonListener(ToggleButton toggleButton) {
            this.toggleButton = toggleButton;
        }

        @Override
        public void invalidated(Observable observable) {
            // Passes the stored toggle rather than the observable, so the style check knows which
            // toggle changed.
            updateNoSelectionStyle(toggleButton);
        }
    }
}
