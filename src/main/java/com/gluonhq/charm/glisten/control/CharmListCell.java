/*
 * Adds nothing to ListCell; updateItem is overridden only to widen it from protected to public, so
 * the list skin can call it.
 */
package com.gluonhq.charm.glisten.control;

import javafx.scene.control.ListCell;

/**
 * A cell of {@link CharmListView}. Its skin calls {@link #updateItem} on it and copies what the
 * cell shows (text, graphic, style) onto the rows of its list.
 */
public class CharmListCell<T> extends ListCell<T> {

    @Override
    public void updateItem(T item, boolean empty) {
        super.updateItem(item, empty);
    }
}
