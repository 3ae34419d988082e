package org.jpedal.render.output;

import org.jpedal.fonts.PdfFont;

/**
 * provide an interface so we can add encoding of text
 */
public interface TextEncoder
{
    /**
     * TextRun applies this for HTML output before turning spaces into &nbsp;.
     */
    String encodeText(String s);

    String encodeFontText(String s, PdfFont currentPdfFontData);
}
