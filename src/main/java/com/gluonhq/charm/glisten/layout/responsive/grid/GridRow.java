/*
 * Lays out a row of GridSpans on a twelve-column grid, moving any span whose span plus offset
 * would pass column 12 onto a new line. computePrefHeight counts those lines into wrappedRowCount,
 * and layoutChildren uses that count to split its height, so layout relies on a preferred-height
 * query having run first. When the owning span tree reports stacking, each span instead takes the
 * full width at its own preferred height.
 */
package com.gluonhq.charm.glisten.layout.responsive.grid;

import javafx.beans.DefaultProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.layout.Region;

@DefaultProperty("spans")
public class GridRow extends Region {

    private static final int MAX_COLUMNS = 12;

    public GridRow() {
        this((GridSpan[])null);
    }

    public GridRow(GridSpan... elements) {
        getStyleClass().add("grid-row");

        spans = FXCollections.observableArrayList();
        // Any list change rebuilds the children in list order and points each span back at this
        // row, so the span's stacking query reaches this row's parent span.
        spans.addListener((ListChangeListener<GridSpan>) l -> {
            getChildren().setAll(spans);
            for (GridSpan span : spans) {
                span.parentRow = GridRow.this;
            }
        });
        if (elements != null) {
            spans.addAll(elements);
        }
    }

    private final ObservableList<GridSpan> spans;
    public final ObservableList<GridSpan> getSpans() {
        return spans;
    }

    /**
     * Number of wrapped lines found by the last computePrefHeight call; 1 until then.
     */
    private int wrappedRowCount = 1;

    @Override protected void layoutChildren() {
        double w = getWidth() - (snappedLeftInset() + snappedRightInset());
        double h = getHeight() - (snappedTopInset() + snappedBottomInset());
        double x = snappedLeftInset();
        double y = snappedTopInset();

        boolean stackSpansVertically = isStackSpansVertically();

        if (stackSpansVertically) {
            final int size = spans.size();
            for (int i = 0; i < size; i++) {
                final GridSpan columnLayout = spans.get(i);
                final double prefHeight = columnLayout.prefHeight(w);
                columnLayout.resizeRelocate(x, y, w, prefHeight);
                y += prefHeight;
            }
        } else {
            // Example at w = 1200: columnWidth is 100. Spans of 8 and then 6 columns give 8 + 6 =
            // 14 > 12, so the second span restarts at the left edge one rowHeight lower, 600 wide.
            double columnWidth = w / MAX_COLUMNS;
            double rowHeight = h / wrappedRowCount;

            int offsetSum = 0;

            int len = spans.size();
            for (int i = 0; i < len; i++) {
                GridSpan columnLayout = spans.get(i);
                int span = columnLayout.getSpan().getSpan();
                int offset = columnLayout.getOffset().getOffset();

                double currentX;
                if (offsetSum + span + offset > MAX_COLUMNS) {
                    // the span starts a new row and occupies its first columns
                    offsetSum = span + offset;
                    x = snappedLeftInset();
                    // The offset still counts as leading empty columns on the new line.
                    currentX = x + (offset * columnWidth);

                    y += rowHeight;
                } else {
                    offsetSum += (span + offset);
                    currentX = x + (offset * columnWidth);
                }

                double width = (span * columnWidth);
                columnLayout.resizeRelocate(currentX, y, width, rowHeight);

                x = currentX + width;
            }
        }
    }

    @Override protected double computePrefHeight(double w) {
        final boolean stackSpansVertically = isStackSpansVertically();
        final double columnWidth = w / MAX_COLUMNS;
        double prefHeight = 0;
        int offsetSum = 0;
        // Reset here because layoutChildren divides the row height by this count.
        wrappedRowCount = 1;

        final int len = spans.size();
        for (int i = 0; i < len; i++) {
            final GridSpan columnLayout = spans.get(i);
            final int span = columnLayout.getSpan().getSpan();
            final int offset = columnLayout.getOffset().getOffset();

            // Each span is measured at the width it will get: the full row width when stacked,
            // span * columnWidth otherwise.
            final double layoutPref = columnLayout.prefHeight(stackSpansVertically ? w : (span * columnWidth));
            if (stackSpansVertically) {
                prefHeight += layoutPref;
            } else {
                if (offsetSum + span + offset > MAX_COLUMNS) {
                    offsetSum = span + offset;
                    wrappedRowCount++;
                    prefHeight = Math.max(prefHeight, layoutPref);
                } else {
                    offsetSum += (span + offset);
                    prefHeight = Math.max(prefHeight, layoutPref);
                }
            }
        }

        // Every line gets the tallest span's height: heights of 40 and 60 on two lines give 60 * 2
        // = 120 plus insets. When stacked, the count stays 1 and the sum is kept.
        prefHeight = prefHeight * wrappedRowCount + snappedTopInset() + snappedBottomInset();
        return prefHeight;
    }

    @Override protected double computeMaxHeight(double width) {
        // Caps the row at its preferred height so a parent cannot stretch it.
        return computePrefHeight(width);
    }

    GridSpan parentSpan;
    /**
     * Delegates to the owning span; a row never attached to a GridSpan throws here.
     */
    boolean isStackSpansVertically() {
        if (parentSpan == null) {
            throw new IllegalStateException("parentSpan should never be null");
        }
        return parentSpan.isStackSpansVertically();
    }

}
