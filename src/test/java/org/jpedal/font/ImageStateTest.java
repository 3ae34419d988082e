/*
 * Checks that ImageState.load copies the values from an ImageStateValues source under their keys,
 * and that the extra flag, read under key -1, is replaced only when the load is full. A fake
 * source answers objects only for keys 1 and 4 and true only for the keys it is given.
 */
package org.jpedal.font;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ImageStateTest {

    static ImageStateValues values(Set<Integer> trueKeys) {
        return new ImageStateValues() {
            public Object getObject(int key) {
                // Key 1 yields a fresh iterator over Im1 on each call and key 4 the stream name;
                // every other key gives null.
                return key == 1 ? List.of("Im1").iterator() : key == 4 ? "Im1 stream" : null;
            }

            public boolean getBoolean(int key) {
                return trueKeys.contains(key);
            }
        };
    }

    @Test
    void loadCopiesEachFlagToItsKey() {
        ImageState state = new ImageState();
        // True for keys 1, 8, 32 and -1; every other key reads false.
        state.load(values(Set.of(1, 8, 32, -1)), true);
        assertTrue(state.getFlag(1));
        assertFalse(state.getFlag(2));
        assertFalse(state.getImagesProcessedFully());
        assertFalse(state.getFlag(4));
        assertTrue(state.getFlag(8));
        assertFalse(state.getFlag(16));
        assertTrue(state.getFlag(32));
        assertTrue(state.getExtraFlag());
        assertEquals("Im1 stream", state.getStreamName(4));
        assertEquals("Im1", state.getIterator(1).next());
        // 3 is not among the keys loaded, and asking for it throws rather than returning false.
        assertThrows(RuntimeException.class, () -> state.getFlag(3));
    }

    @Test
    void extraFlagIsKeptUnlessTheLoadIsFull() {
        ImageState state = new ImageState();
        state.load(values(Set.of(-1)), true);
        // A load that is not full leaves the extra flag from the previous load in place, even
        // though this source reports it false.
        state.load(values(Set.of()), false);
        assertTrue(state.getExtraFlag());
        state.load(values(Set.of()), true);
        assertFalse(state.getExtraFlag());
    }
}
