/*
 * Describes a font's family name, weight, style and size adjustment, plus numeric flags for bold,
 * italic, serif and fixed.
 */
package org.jpedal.render.output;

public interface FontAttributes
{
    int FLAG_BOLD=2;
    int FLAG_ITALIC=3;
    int FLAG_SERIF=6;
    int FLAG_FIXED=7;

    String getFamilyName(boolean full);
    String getWeight();
    String getStyle();
    int getFontSizeAdjustment();
}
