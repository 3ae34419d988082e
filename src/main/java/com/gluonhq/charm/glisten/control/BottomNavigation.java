/*
 * Bottom navigation bar control made of a list of BottomNavigationButton action items and a FIXED
 * or SHIFTING type, with BottomNavigationSkin doing the display. The no-argument constructor picks
 * FIXED, and action items are the default property for FXML children.
 */
package com.gluonhq.charm.glisten.control;

import com.gluonhq.impl.charm.glisten.control.skin.BottomNavigationSkin;
import com.gluonhq.impl.charm.glisten.util.ControlSupport;

import javafx.beans.DefaultProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;

@DefaultProperty(value = "actionItems")
public class BottomNavigation extends Control {

    public enum Type {
        FIXED, SHIFTING;
    }

    public BottomNavigation() {
        this(Type.FIXED);
    }

    public BottomNavigation(Type type) {
        setType(type);
        // setAll replaces any default style classes with bottom-nav before ControlSupport.init is
        // given the control; a null type is accepted, as nothing checks it.
        getStyleClass().setAll(DEFAULT_STYLE_CLASS);
        ControlSupport.init(this);
    }

    /**
     * The list is created once and has no setter, so callers add and remove buttons on this same
     * instance.
     */
    public final ObservableList<BottomNavigationButton> getActionItems() {
        return actionItems;
    }

    private final ObservableList<BottomNavigationButton> actionItems = FXCollections.observableArrayList();

    private final ObjectProperty<Type> type = new SimpleObjectProperty<>(this, "type");
    public final ObjectProperty<Type> typeProperty() {
        return type;
    }
    public final Type getType() {
        return typeProperty().get();
    }
    public final void setType(Type type) {
        typeProperty().set(type);
    }

    private static final String DEFAULT_STYLE_CLASS = "bottom-nav";


    // ------------------------------------------------------------------------
    // Skin
    // ------------------------------------------------------------------------

    @Override
    protected Skin<?> createDefaultSkin() {
        return new BottomNavigationSkin(this);
    }
}
