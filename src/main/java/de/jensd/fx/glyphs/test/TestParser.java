/*
 * Parses a selector-less CSS block with JavaFX's CssParser and prints its first rule and that
 * rule's first parsed declaration value.
 */
package de.jensd.fx.glyphs.test;

import javafx.css.CssParser;
import javafx.css.Stylesheet;

public class TestParser {
    public static void main(String[] args) {
        CssParser parser = new CssParser();
        String styleSheetText = "{-fx-font-size: 3em;}";
        System.out.println("styleSheetText: " + styleSheetText);
        Stylesheet stylesheet = parser.parse(styleSheetText);
        System.out.println(stylesheet.getRules().get(0));
        System.out.println(stylesheet.getRules().get(0).getDeclarations().get(0).getParsedValue());
    }
}
