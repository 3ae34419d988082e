/*
 * Probes for the JAI classes by name, with no compile-time reference to them.
 */
package org.jpedal.io;

public class JAIHelper {

    /**
     * @return true when the JAI classes can be loaded
     */
    public static boolean useJAI() {
        try {
            // LinkageError is caught too, so a class that is present but cannot be loaded also
            // gives false.
            Class.forName("javax.media.jai.JAI");
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
