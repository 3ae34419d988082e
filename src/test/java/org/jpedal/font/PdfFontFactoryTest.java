/*
 * Feeds PdfFontFactory.create each of five font type ids and checks that each yields its font
 * class, while any other id, here 0 and 42, yields a plain PdfFont.
 */
package org.jpedal.font;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.jpedal.fonts.CIDFontType0;
import org.jpedal.fonts.CIDFontType2;
import org.jpedal.fonts.PdfFont;
import org.jpedal.fonts.TrueType;
import org.jpedal.fonts.Type1C;
import org.jpedal.fonts.Type3;
import org.jpedal.io.PdfObjectReader;
import org.junit.jupiter.api.Test;

class PdfFontFactoryTest {

    @Test
    void eachFontTypeIdGetsItsFontClassAndOthersAPlainFont() {
        PdfObjectReader reader = new PdfObjectReader();
        int[] ids = {1217103210, -1684566726, -1684566724, 1228944677, 1228944679, 0, 42};
        Class<?>[] types = {TrueType.class, CIDFontType0.class, CIDFontType2.class, Type1C.class, Type3.class, PdfFont.class, PdfFont.class};
        for (int i = 0; i < ids.length; i++) {
            // getClass is compared exactly, so a PdfFont subclass would fail the fallback cases.
            assertEquals(types[i], PdfFontFactory.create(ids[i], reader, "F1", false).getClass(), "id " + ids[i]);
        }
    }
}
