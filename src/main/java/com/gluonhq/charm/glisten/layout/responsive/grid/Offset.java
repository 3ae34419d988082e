/*
 * Lists the offsets 0 to 11 as constants, each holding its column count as an int for the grid
 * layout code.
 */
package com.gluonhq.charm.glisten.layout.responsive.grid;

/**
 * How many empty grid columns come before a {@link GridSpan}.
 */
public enum Offset {
    /**
     * Stops at 11, one below the twelve columns a Span can cover.
     */
    OFFSET_0(0), OFFSET_1(1), OFFSET_2(2), OFFSET_3(3), OFFSET_4(4), OFFSET_5(5),
    OFFSET_6(6), OFFSET_7(7), OFFSET_8(8), OFFSET_9(9), OFFSET_10(10), OFFSET_11(11);

    private final int offset;

    Offset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }
}
