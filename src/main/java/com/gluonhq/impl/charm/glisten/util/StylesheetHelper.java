/*
 * Turns a control's stylesheet file name into its URL through StyleUtil's resource lookup, giving
 * null when no such sheet exists.
 */
package com.gluonhq.impl.charm.glisten.util;

/**
 * The URL of a control's own stylesheet.
 */
public class StylesheetHelper {

    private StylesheetHelper() { }

    public static String getStylesheetUrl(String name) {
        return StyleUtil.loadResource(name);
    }
}
