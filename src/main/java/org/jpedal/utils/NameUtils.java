/*
 * Maps a name to letters, digits and underscores, character by character.
 */
package org.jpedal.utils;

public class NameUtils {

    /**
     * @return the name with every character other than a letter, a digit or '_' turned into '_',
     * so it can be used as a file, CSS or script name
     */
    public static String toSafeName(String name) {
        // For example "Roboto-Regular" becomes "Roboto_Regular".
        return name.replaceAll("[^A-Za-z0-9_]", "_");
    }
}
