/*
 * A single static, mutable setting; a change applies to every reader.
 */
package org.jpedal.text;

public class TextOptions {

    /**
     * Part of a space width beyond which the rest of a gap between glyphs counts as one more space.
     */
    public static float spaceThreshold = 0.5f;
}
