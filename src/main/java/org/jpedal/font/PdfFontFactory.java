package org.jpedal.font;

import org.jpedal.fonts.CIDFontType0;
import org.jpedal.fonts.CIDFontType2;
import org.jpedal.fonts.PdfFont;
import org.jpedal.fonts.StandardFonts;
import org.jpedal.fonts.TrueType;
import org.jpedal.fonts.Type1C;
import org.jpedal.fonts.Type3;
import org.jpedal.io.PdfObjectReader;

/**
 * creates different forms of Font for access by other classes
 */
public class PdfFontFactory {

    /**
     * Holds no state; fonts are built through the static create method.
     */
    public PdfFontFactory() {
    }

    /**
     * create instance of PdfFont based on type
     * @param id - Specifies the type of the PDF Font to return
     * @param cache - reader handed to the font
     * @param name - specifies name of the font
     * @param cFF - only passed on to Type3 fonts
     * @return returns the PdfFont
     */
    public static PdfFont create(final int id, final PdfObjectReader cache, final String name, final boolean cFF) {

        PdfFont pdfFont;

        // Any id not matched below falls back to a plain PdfFont, so an unknown id never fails
        // here.
        switch (id) {

            case StandardFonts.TRUETYPE:
                pdfFont=new TrueType(cache,name);
                break;
            case StandardFonts.CIDTYPE0:
                pdfFont=new CIDFontType0(cache,name);
                break;
            case StandardFonts.CIDTYPE2:
                pdfFont=new CIDFontType2(cache,name);
                break;
            case StandardFonts.TYPE1:
                pdfFont=new Type1C(cache,name);
                break;

            // Type3 is the only case built without the name and the only one given cFF.
            case StandardFonts.TYPE3:
                pdfFont=new Type3(cache,cFF);
                break;

            default:
                pdfFont=new PdfFont(cache);
                break;
        }


        return pdfFont;
    }
}
