/*
 * Checks how TextRun builds one line from glyphs handed in one at a time. The gap before a glyph
 * becomes spaces, counted in space widths past a threshold. Another baseline or a gap of four
 * widths refuses the glyph, and another size or colour fails matchesStyle. SANS is a fixed set of
 * font attributes, also used by HtmlPageRendererTest.
 */
package org.jpedal.render.output;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;

import org.junit.jupiter.api.Test;

class TextRunTest {

    static final FontAttributes SANS = new FontAttributes() {
        public String getFamilyName(boolean full) {
            return full ? "Sans-Regular" : "Sans";
        }

        public String getWeight() {
            return "normal";
        }

        public String getStyle() {
            return "normal";
        }

        public int getFontSizeAdjustment() {
            return 0;
        }
    };

    static final float[][] TRM = {{10, 0, 0}, {0, 10, 0}, {10, 100, 1}};

    /** "Hello" at size 10 from x 10 on baseline 100, glyphs and spaces 5 wide, so it ends at 35 */
    static TextRun hello() {
        // Starts the run with H at x 10.
        TextRun run = new TextRun("H", 10, SANS, TRM, 10, 100, 5, 0, 5, new Rectangle(0, 0, 400, 300), TRM, -1, -1, 10, 100, 0);
        for (int i = 1; i < 5; i++) {
            // Appends e, l, l, o at x 15, 20, 25 and 30.
            assertTrue(run.tryAppend(String.valueOf("Hello".charAt(i)), 5, 10 + 5 * i, 100, true, false, 10 + 5 * i, 100));
        }
        return run;
    }

    @Test
    void glyphsMergeIntoOneLineWithTheSpacesTheGapsHold() {
        TextRun run = hello();
        float x = 40;
        for (char c : "world".toCharArray()) {
            assertTrue(run.matchesStyle(10, SANS, TRM, 0));
            // The first glyph at x 40 leaves a gap of 5, one space width after 35, giving one
            // space; the rest follow without gaps.
            assertTrue(run.tryAppend(String.valueOf(c), 5, x, 100, true, false, x, 100));
            x += 5;
        }
        assertEquals("Hello world", run.getDisplayText(false));
    }

    @Test
    void partOfASpaceCountsOnlyPastTheThreshold() {
        TextRun below = hello();
        // A gap of 1.4 widths gives one space and 1.6 gives two, so the fractional part counts
        // only past a threshold between .4 and .6.
        below.tryAppend("w", 5, 35 + 5 * 1.4f, 100, true, false, 42, 100);
        assertEquals("Hello w", below.getDisplayText(false));
        TextRun above = hello();
        above.tryAppend("w", 5, 35 + 5 * 1.6f, 100, true, false, 43, 100);
        assertEquals("Hello  w", above.getDisplayText(false));
    }

    @Test
    void otherLinesWideGapsAndOtherStylesStartANewRun() {
        TextRun run = hello();
        // Baseline 88 is another line, so the glyph is refused and the run is left unchanged.
        assertFalse(run.tryAppend("w", 5, 35, 88, true, false, 35, 88));
        // A gap of four space widths (x 55) is refused, while three (x 50) is joined with three
        // spaces.
        assertFalse(run.tryAppend("w", 5, 35 + 5 * 4, 100, true, false, 55, 100));
        assertTrue(run.tryAppend("w", 5, 35 + 5 * 3, 100, true, false, 50, 100));
        assertFalse(run.matchesStyle(12, SANS, TRM, 0));
        // The last argument differs (0xff0000 instead of 0), which is enough to fail matchesStyle.
        assertFalse(run.matchesStyle(10, SANS, TRM, 0xff0000));
        assertEquals("Hello   w", run.getDisplayText(false));
    }
}
