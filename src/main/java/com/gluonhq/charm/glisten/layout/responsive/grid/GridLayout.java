/*
 * Root container of a twelve-column responsive grid. It wraps one full-width GridSpan whose nested
 * rows are the layout's rows, and sizes that span to fill its inset area. Because the root span
 * has no parent row, its inner width decides whether the whole grid stacks.
 */
package com.gluonhq.charm.glisten.layout.responsive.grid;

import javafx.beans.DefaultProperty;
import javafx.collections.ObservableList;
import javafx.scene.layout.Region;

@DefaultProperty("rows")
public class GridLayout extends Region {

    /**
     * A root span whose inner width is below this value makes every span in its tree stack
     * vertically.
     */
    static final int MIN_WIDTH_BEFORE_STACKING = 767;

    public GridLayout() {
        this((GridRow[])null);
    }

    private GridSpan root;

    public GridLayout(GridRow... rows) {
        getStyleClass().add("grid-layout");

        root = new GridSpan(Span.SPAN_12);
        getChildren().add(root);
        if (rows != null) {
            root.getNestedRows().addAll(rows);
        }
    }

    public final ObservableList<GridRow> getRows() {
        return root.getNestedRows();
    }

    @Override protected void layoutChildren() {
        double w = getWidth() - (snappedLeftInset() + snappedRightInset());
        double h = getHeight() - (snappedTopInset() + snappedBottomInset());
        double x = snappedLeftInset();
        double y = snappedTopInset();

        root.resizeRelocate(x, y, w, h);
    }
}
