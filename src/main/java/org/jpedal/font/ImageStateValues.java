/*
 * Lets ImageState.load read state through object and boolean lookups by integer key.
 */
package org.jpedal.font;

/**
 * Image decoding state as the decoder keeps it, read by key (see ImageState.load).
 */
public interface ImageStateValues {

    Object getObject(int key);

    boolean getBoolean(int key);
}
