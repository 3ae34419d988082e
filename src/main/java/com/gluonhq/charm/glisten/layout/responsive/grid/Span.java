/*
 * Lists the spans 1 to 12 as constants, each holding its column count as an int.
 */
package com.gluonhq.charm.glisten.layout.responsive.grid;

/**
 * How many of the 12 grid columns a {@link GridSpan} covers.
 */
public enum Span {
    /**
     * There is no zero span, so every GridSpan covers at least one column.
     */
    SPAN_1(1), SPAN_2(2), SPAN_3(3), SPAN_4(4), SPAN_5(5), SPAN_6(6),
    SPAN_7(7), SPAN_8(8), SPAN_9(9), SPAN_10(10), SPAN_11(11), SPAN_12(12);

    private final int span;

    Span(int span) {
        this.span = span;
    }

    public int getSpan() {
        return span;
    }
}
