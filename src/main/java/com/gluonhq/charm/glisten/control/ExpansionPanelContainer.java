/*
 * Keeps an ordered, observable list of panels for ExpansionPanelContainerSkin to lay out; FXML
 * children land in items through the default property.
 */
package com.gluonhq.charm.glisten.control;

import com.gluonhq.impl.charm.glisten.control.skin.ExpansionPanelContainerSkin;

import javafx.beans.DefaultProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;

/**
 * Stacks {@link ExpansionPanel}s vertically.
 */
@DefaultProperty("items")
public class ExpansionPanelContainer extends Control {

    private final ObservableList<ExpansionPanel> items = FXCollections.observableArrayList();

    /**
     * Panels are appended in argument order, which is the order they appear in the list.
     */
    public ExpansionPanelContainer(ExpansionPanel... panels) {
        getStyleClass().add("expansion-panel-container");
        items.addAll(panels);
    }

    public final ObservableList<ExpansionPanel> getItems() { return items; }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new ExpansionPanelContainerSkin(this);
    }
}
