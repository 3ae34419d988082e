/*
 * Exposes one static rendering switch for the skins by passing straight through to CacheSettings,
 * so both always report the same value.
 */
package com.gluonhq.impl.charm.glisten.util;

/**
 * Rendering switches read by the skins.
 */
public class RenderSupport {

    private RenderSupport() { }

    /** Whether list cells are cached as bitmaps; follows {@link CacheSettings}. */
    public static boolean isCacheEnabled() {
        return CacheSettings.isCachingEnabled();
    }
}
