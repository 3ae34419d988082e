/*
 * Turns stylesheet file names into URL strings from the library's resource folder, and swaps
 * themed sheets on a scene. After a change the base sheet comes first and there is at most one
 * sheet per prefix.
 */
package com.gluonhq.impl.charm.glisten.util;

import java.net.URL;

import javafx.scene.Scene;

/**
 * Finds the library's stylesheets and puts theme and swatch sheets on a scene.
 */
public class StyleUtil {

    private StyleUtil() { }

    /**
     * Puts the sheet named prefix + name (lower case) on the scene, after the base sheet, in place
     * of any other sheet of the same prefix.
     */
    public static void assignTheme(Scene scene, String prefix, String name) {
        String base = loadResource("glisten.css");
        if (!scene.getStylesheets().contains(base)) {
            scene.getStylesheets().add(0, base);
        }
        // Only the file name after the last slash is tested, so an older sheet of this prefix is
        // removed whatever folder its URL points into.
        scene.getStylesheets().removeIf(s -> s.substring(s.lastIndexOf('/') + 1).startsWith(prefix));
        String sheet = loadResource(prefix + name.toLowerCase() + ".css");
        // If the resource is missing, the scene is left with no sheet of this prefix, because the
        // old ones were already removed above.
        if (sheet == null) {
            throw new IllegalArgumentException("No stylesheet for " + prefix + name);
        }
        scene.getStylesheets().add(sheet);
    }

    /**
     * @param stylesheet a file name of the library's stylesheets
     * @return its URL, or null if there is no such sheet
     */
    public static String loadResource(String stylesheet) {
        URL url = StyleUtil.class.getResource("/com/gluonhq/charm/glisten/" + stylesheet);
        return url == null ? null : url.toExternalForm();
    }
}
