/*
 * Renders one item of a card list: updateItem picks text or graphic for the item, and
 * createDefaultSkin supplies a CellSkinBase to draw it.
 */
package com.gluonhq.charm.glisten.control;

import javafx.scene.Node;
import javafx.scene.control.Cell;
import javafx.scene.control.Skin;
import javafx.scene.control.skin.CellSkinBase;

/**
 * A card of {@link CardPane}, showing one item. This plain cell shows a Node item as its graphic
 * and any other item as text; subclasses override {@link #updateItem} to show more.
 */
public class CardCell<T> extends Cell<T> {

    public CardCell() {
        getStyleClass().add("card-cell");
    }

    @Override
    public void updateItem(T item, boolean empty) {
        super.updateItem(item, empty);
        // A null item is treated like an empty cell; each branch clears whichever of text and
        // graphic it does not use, because a cell is reused for different items.
        if (empty || item == null) {
            setText(null);
            setGraphic(null);
        } else if (item instanceof Node) {
            setText(null);
            setGraphic((Node) item);
        } else {
            setText(item.toString());
            setGraphic(null);
        }
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new CellSkinBase<>(this);
    }
}
