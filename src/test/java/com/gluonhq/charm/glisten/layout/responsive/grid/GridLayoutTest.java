/*
 * Lays out one GridRow of three spans in a GridLayout at two widths and checks each span's x, its
 * width and which line it sits on. Each span wraps a Region with a preferred height of 50, so
 * spans on different lines must be at least 50 px apart in y. The grid is resized and laid out
 * directly, with no scene.
 */
package com.gluonhq.charm.glisten.layout.responsive.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gluonhq.charm.glisten.GlistenFx;


import javafx.scene.layout.Region;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class GridLayoutTest {

    @BeforeAll
    static void startToolkit() {
        GlistenFx.app();
    }

    private static GridSpan span(Span span, Offset offset) {
        Region content = new Region();
        content.setPrefHeight(50);
        return new GridSpan(span, offset, content);
    }

    @Test
    void spansTakeTheirColumnsWrapPastTwelveAndStackWhenNarrow() {
        GlistenFx.run(() -> {
            GridSpan eight = span(Span.SPAN_8, Offset.OFFSET_0);
            GridSpan six = span(Span.SPAN_6, Offset.OFFSET_0);
            GridSpan four = span(Span.SPAN_4, Offset.OFFSET_2);
            GridLayout grid = new GridLayout(new GridRow(eight, six, four));

            grid.resize(1200, 400);
            grid.layout();
            // 100 px a column: 8 + 6 passes 12, so the 6 opens a second line; the 4 follows it
            // after 2 empty columns
            assertEquals(0, eight.getLayoutX());
            assertEquals(800, eight.getWidth());
            assertEquals(0, six.getLayoutX());
            assertEquals(600, six.getWidth());
            assertTrue(six.getLayoutY() >= eight.getLayoutY() + 50);
            // 800 is the 6's 600 px plus two offset columns of 100 px. Since 6 + 2 + 4 fills the
            // twelve columns exactly, the 4 stays on the 6's line.
            assertEquals(800, four.getLayoutX());
            assertEquals(400, four.getWidth());
            assertEquals(six.getLayoutY(), four.getLayoutY());

            // At 600 px, below 767, offsets are dropped too: the 4 starts at 0 rather than 200.
            grid.resize(600, 400);
            grid.layout();
            // narrower than 767: one span a line, full width
            for (GridSpan s : new GridSpan[] {eight, six, four}) {
                assertEquals(0, s.getLayoutX());
                assertEquals(600, s.getWidth());
            }
            // Each span sits at least its 50 px content height below the one before it.
            assertTrue(six.getLayoutY() >= eight.getLayoutY() + 50);
            assertTrue(four.getLayoutY() >= six.getLayoutY() + 50);
        });
    }
}
