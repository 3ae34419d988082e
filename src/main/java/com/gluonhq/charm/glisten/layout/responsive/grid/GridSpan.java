/*
 * One cell of the grid. It fills its column span with a vertical stack of an optional content
 * node, an inline row of child spans, and any nested rows, each at full width. Span and offset are
 * fixed at construction and read by the parent GridRow for column placement. updateChildren keeps
 * the child list in that stacking order whenever the content or the nested rows change. Stacking
 * decisions travel up through parentRow and each row's parentSpan until a span with no parent row
 * compares its own width with the threshold.
 */
package com.gluonhq.charm.glisten.layout.responsive.grid;

import javafx.beans.DefaultProperty;
import javafx.beans.NamedArg;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.layout.Region;

@DefaultProperty("content")
public class GridSpan extends Region {

    public GridSpan(@NamedArg("span") Span span) {
        this(span, (Node)null);
    }

    public GridSpan(@NamedArg("span") Span span, Node content) {
        this(span, Offset.OFFSET_0, content);
    }

    public GridSpan(@NamedArg("span") Span span, @NamedArg("offset") Offset offset, @NamedArg("content") Node content) {
        this(span, offset, content, (GridSpan[])null);
    }
    public GridSpan(@NamedArg("span") Span span, @NamedArg("offset") Offset offset, Node content, GridSpan... elements) {
        getStyleClass().add("grid-span");

        // A null span falls back to one column, and a null offset falls back to no offset.
        this.span = span == null ? Span.SPAN_1 : span;
        this.offset = offset == null ? Offset.OFFSET_0 : offset;

        nestedRows = FXCollections.observableArrayList();
        nestedRows.addListener((ListChangeListener<GridRow>) c -> updateChildren());

        // Child spans passed here go into this inline row, not into nestedRows.
        this.spanRow = new GridRow(elements);
        spanRow.parentSpan = this;

        // Must come after spanRow and nestedRows are assigned, because the property's invalidation
        // calls updateChildren, which reads both.
        setContent(content);

        // Needed because setContent(null) leaves the property unchanged and never invalidates it,
        // which would otherwise leave the children list empty.
        updateChildren();
    }

    private final ObjectProperty<Node> contentProperty = new SimpleObjectProperty<Node>(this, "content") {
        @Override protected void invalidated() {
            updateChildren();
        }
    };
    public final ObjectProperty<Node> contentProperty() {
        return contentProperty;
    }
    public final Node getContent() {
        return contentProperty.get();
    }
    public final void setContent(Node value) {
        this.contentProperty.set(value);
    }


    private final Span span;
    public final Span getSpan() {
        return span;
    }

    private final Offset offset;
    public final Offset getOffset() {
        return offset;
    }

    private final GridRow spanRow;
    public final ObservableList<GridSpan> getSpans() {
        return spanRow.getSpans();
    }

    private final ObservableList<GridRow> nestedRows;
    public final ObservableList<GridRow> getNestedRows() {
        return nestedRows;
    }


    @Override protected void layoutChildren() {
        double w = getWidth() - (snappedLeftInset() + snappedRightInset());
        double h = getHeight() - (snappedTopInset() + snappedBottomInset());
        double x = snappedLeftInset();
        double y = snappedTopInset();

        Node content = getContent();
        if (content != null) {
            double minHeight = content.minHeight(w);
            // Content never gets less than its minimum height, even when its preferred height is
            // smaller.
            double contentHeight = Math.max(minHeight, content.prefHeight(w));
            content.resizeRelocate(x, y, w, contentHeight);
            y += contentHeight;
        }

        // Children are placed top to bottom in the same order updateChildren adds them.
        final double spanRowHeight = spanRow.prefHeight(w);
        spanRow.resizeRelocate(x, y, w, spanRowHeight);
        y += spanRowHeight;

        final int len = nestedRows.size();
        for (int i = 0; i < len; i++) {
            final GridRow row = nestedRows.get(i);
            final double rowHeight = row.prefHeight(w);
            row.resizeRelocate(x, y, w, rowHeight);
            y += rowHeight;
        }
    }

    @Override protected double computePrefHeight(double w) {
        double contentPrefHeight;
        double spanRowPrefHeight;
        double nestedPrefHeight = 0;

        // Content and rows are measured at the inner width, matching the w used in layoutChildren.
        w = w - (snappedLeftInset() + snappedRightInset());

        Node content = getContent();
        if (content == null) {
            contentPrefHeight = 0;
        } else {
            contentPrefHeight = Math.max(content.minHeight(w), content.prefHeight(w));
        }

        // Calls the row's computePrefHeight directly, which also refreshes its wrappedRowCount
        // before the next layout.
        spanRowPrefHeight = spanRow.computePrefHeight(w);

        final int len = nestedRows.size();
        for (int i = 0; i < len; i++) {
            nestedPrefHeight += nestedRows.get(i).prefHeight(w);
        }

        return contentPrefHeight + spanRowPrefHeight + nestedPrefHeight + snappedTopInset() + snappedBottomInset();
    }

    @Override protected double computeMaxHeight(double width) {
        // Same cap as GridRow: the span never grows taller than its preferred height.
        return computePrefHeight(width);
    }

    private void updateChildren() {
        // Clearing and re-adding keeps the order content, span row, nested rows that
        // layoutChildren assumes.
        getChildren().clear();
        if (getContent() != null) {
            getChildren().addAll(getContent());
        }
        getChildren().add(spanRow);
        getChildren().addAll(nestedRows);
        for (GridRow row : nestedRows) {
            // Lets each nested row resolve its stacking query through this span.
            row.parentSpan = this;
        }
    }

    GridRow parentRow;
    /**
     * Example: a root span 700 wide inside its insets reports stacking because 700 < 767, and
     * every descendant row and span then gets the same answer.
     */
    boolean isStackSpansVertically() {
        if (parentRow == null) {
            final double width = getWidth() - (snappedLeftInset() + snappedRightInset());
            return (width < GridLayout.MIN_WIDTH_BEFORE_STACKING);
        }
        return parentRow.isStackSpansVertically();
    }
}
