/*
 * Tests whether text contains a decimal, hexadecimal or named character reference.
 */
package org.jpedal.fonts;

import java.util.regex.Pattern;

public class FontTextUtils {

    /**
     * A named reference must start with a letter and end in ';', so a bare '&' or '& b;' does not
     * match.
     */
    private static final Pattern REFERENCE = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|[A-Za-z][A-Za-z0-9]*);");

    /**
     * @return true when the text already holds a character reference such as &amp;#233; or
     * &amp;amp;, so it must not be encoded again
     */
    public static boolean isEncoded(String text) {
        return REFERENCE.matcher(text).find();
    }
}
