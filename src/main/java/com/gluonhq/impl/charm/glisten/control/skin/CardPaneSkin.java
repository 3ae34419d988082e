/*
 * Builds one cell per item from the control's cell factory and stacks them in a VBox inside a
 * scroll pane that never scrolls sideways. Any change to items, the cell factory or the
 * placeholder runs updateCells, which also swaps between the scroll pane and the placeholder. A
 * scroll event filter totals upward scrolling done while at the top and calls onPullToRefresh when
 * that total first reaches PULL_THRESHOLD.
 */
package com.gluonhq.impl.charm.glisten.control.skin;

import com.gluonhq.charm.glisten.control.CardCell;
import com.gluonhq.charm.glisten.control.CardPane;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.ListChangeListener;
import javafx.event.ActionEvent;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SkinBase;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.VBox;

/**
 * Shows one card per item, top to bottom, in a vertical scroll pane; the placeholder takes their
 * place while there are no items. Scrolling further up while at the top (a pull) calls the
 * onPullToRefresh handler once per pull.
 */
public class CardPaneSkin<T> extends SkinBase<CardPane<T>> {

    private static final double PULL_THRESHOLD = 35;

    private final VBox container = new VBox();
    private final ScrollPane scrollPane = new ScrollPane(container);
    private final List<CardCell<T>> cells = new ArrayList<>();
    /**
     * Upward scroll accumulated while at the top; any event that does not count resets it to 0.
     */
    private double pullDistance;

    public CardPaneSkin(CardPane<T> control) {
        super(control);
        container.getStyleClass().add("container");
        scrollPane.setFitToWidth(true);
        scrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);

        scrollPane.addEventFilter(ScrollEvent.SCROLL, e -> {
            // A scroll down, a scroll while not at the top, or a missing handler ends the pull.
            // The event is not consumed, so the scroll pane still scrolls.
            if (control.getOnPullToRefresh() == null || e.getDeltaY() <= 0 || scrollPane.getVvalue() > scrollPane.getVmin()) {
                pullDistance = 0;
                return;
            }
            // Fires only on the step that crosses the threshold. Example: deltas 20, 20, 20 give
            // totals 20, 40, 60; the handler runs on the second event only, and again only after a
            // reset.
            boolean below = pullDistance < PULL_THRESHOLD;
            pullDistance += e.getDeltaY();
            if (below && pullDistance >= PULL_THRESHOLD) {
                control.getOnPullToRefresh().handle(new ActionEvent(control, control));
            }
        });

        control.getItems().addListener((ListChangeListener<T>) c -> updateCells());
        control.cellFactoryProperty().addListener((o, oldFactory, newFactory) -> {
            // Dropping the cells makes the next update build every cell from the new factory.
            cells.clear();
            updateCells();
        });
        control.placeholderProperty().addListener(o -> updateCells());
        updateCells();
    }

    /**
     * Keeps one cell per item, reusing the cells already made, and gives each its item again.
     */
    private void updateCells() {
        CardPane<T> control = getSkinnable();
        List<T> items = control.getItems();
        // The placeholder is shown only when there are no items and one is set; otherwise the
        // scroll pane stays, empty if need be.
        if (items.isEmpty() && control.getPlaceholder() != null) {
            getChildren().setAll(control.getPlaceholder());
        } else {
            getChildren().setAll(scrollPane);
        }
        while (cells.size() > items.size()) {
            // Extra cells are dropped from the end and told they are empty. Example: 5 cells and 3
            // items leave cells 0 to 2.
            cells.remove(cells.size() - 1).updateItem(null, true);
        }
        // Cells are only made while a cell factory is set.
        while (cells.size() < items.size() && control.getCellFactory() != null) {
            CardCell<T> cell = control.getCellFactory().call(control);
            cell.setMaxWidth(Double.MAX_VALUE);
            cells.add(cell);
        }
        for (int i = 0; i < cells.size(); i++) {
            // Every kept cell is given its item again by index, since a change may have moved
            // items.
            cells.get(i).updateItem(items.get(i), false);
        }
        container.getChildren().setAll(cells);
    }
}
