package com.gluonhq.charm.glisten.visual;

import com.gluonhq.impl.charm.glisten.util.StyleUtil;

import javafx.scene.Scene;

/**
 * Glisten provides two themes, a light and a dark theme.
 */
public enum Theme {
    /**
     * The light theme
     */
    LIGHT,
    
    /**
     * The dark theme
     */
    DARK;
    
    private static final String THEME_PREFIX = "theme_";

    /**
     * Apply the given theme to the Scene
     * @param scene Scene to set the Styles on
     */
    public void assignTo(Scene scene) {
        // The prefix and the constant name are passed separately, so renaming a constant changes
        // the theme name StyleUtil receives.
        StyleUtil.assignTheme(scene, THEME_PREFIX, name());
    }

    
    /**
     * @return {@link #LIGHT} as default
     */
    public static Theme getDefault() {
        return LIGHT;
    }
}
