/*
 * Reads the flag afresh on each call, so changing the property later affects later calls;
 * Boolean.getBoolean also accepts "true" in any letter case.
 */
package com.gluonhq.impl.charm.glisten.util;

/**
 * Whether controls cache their rendering as bitmaps; off unless the system property
 * "charm.cache" is "true".
 */
public class CacheSettings {

    private CacheSettings() { }

    public static boolean isCachingEnabled() {
        return Boolean.getBoolean("charm.cache");
    }
}
