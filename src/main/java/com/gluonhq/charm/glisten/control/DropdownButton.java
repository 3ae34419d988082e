/*
 * Holds the list of menu items and the one currently selected as a plain model; DropdownButtonSkin
 * draws the button and its menu from them and writes selectedItem back. Because of the default
 * property, children declared in FXML go into items.
 */
package com.gluonhq.charm.glisten.control;

import com.gluonhq.impl.charm.glisten.control.skin.DropdownButtonSkin;

import javafx.beans.DefaultProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Control;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Skin;

/**
 * Shows the selected one of its menu items; pressing it opens a menu of all items, and picking one
 * makes it the selected item. The first item is selected when none is.
 */
@DefaultProperty("items")
public class DropdownButton extends Control {

    private final ObservableList<MenuItem> items = FXCollections.observableArrayList();

    /**
     * Items given here are added in argument order; with no arguments the list starts empty and
     * selectedItem stays null.
     */
    public DropdownButton(MenuItem... menuItems) {
        getStyleClass().add("dropdown-button");
        items.addAll(menuItems);
    }

    public final ObservableList<MenuItem> getItems() { return items; }

    /**
     * Null until set; setting it does not add the item to items.
     */
    private final ObjectProperty<MenuItem> selectedItem = new SimpleObjectProperty<>(this, "selectedItem");
    public final ObjectProperty<MenuItem> selectedItemProperty() { return selectedItem; }
    public final MenuItem getSelectedItem() { return selectedItem.get(); }
    public final void setSelectedItem(MenuItem value) { selectedItem.set(value); }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new DropdownButtonSkin(this);
    }
}
