package com.gluonhq.charm.glisten.visual;

import com.gluonhq.impl.charm.glisten.util.StyleUtil;

import javafx.scene.Node;

/**
 * List of the supported style classes. Application developers should refer
 * to the controls documentation to locate the supported style classes for a
 * given control. Note that this is only a partial list of the supported 
 * style classes.
 */
public final class GlistenStyleClasses {
    
    /**
     * The style class to be applied to content that is light themed.
     */
    public static final String LIGHT = "light";
    
    /**
     * The style class to be applied to content that is dark themed.
     */
    public static final String DARK = "dark";

    /**
     * The style class for content that shows an icon with text.
     */
    public static final String ICON_TEXT = "icon-text";
    
    /**
     * The style class to render buttons flat.
     */
    public static final String BUTTON_FLAT = "flat";
    
    /**
     * The style class to make a button have rounded corners.
     */
    public static final String BUTTON_ROUND = "round";
    
    /**
     * The style class for text input controls to make the text field span the full container width.
     */
    public static final String TEXT_INPUT_FULL_WIDTH = "full-width";
    
    /**
     * The style class to be applied to toggle buttons to render these as switches.
     */
    public static final String TOGGLE_BUTTON_SWITCH = "switch";
    
    /**
     * The style class to apply to the JavaFX {@link javafx.scene.control.TabPane} control to render the
     * tabs inverted.
     */
    public static final String TAB_PANE_INVERTED = "inverted";
    
    /**
     * Known style classes cannot be instantiated.
     */
    private GlistenStyleClasses() { }

    
    /**
     * Applies the given array of style classes to the Node n, skipping those it already has
     * @param n the Node to set the style classes on
     * @param styleClasses the styles to set on the node n
     */
    public static void applyStyleClass(Node n, String... styleClasses) {
        // A null or empty array returns before the node is touched, so in that case n may even be
        // null.
        if (styleClasses == null || styleClasses.length == 0) return;
        for (String s : styleClasses) {
            // The style class list is checked for each entry in turn, so a class that is already
            // on the node is skipped. A class repeated in the arguments is also added only once,
            // because the first copy is already in the list when the second is checked.
            if (!n.getStyleClass().contains(s)) {
                n.getStyleClass().add(s);
            }
        }
    }
    
    /**
     * @param stylesheet the stylesheet file name 
     * @return the path to the given stylesheet
     */
    public static String impl_loadResource(String stylesheet) {
        // The stylesheet name is passed straight to StyleUtil, and its result is returned
        // unchanged.
        return StyleUtil.loadResource(stylesheet);
    }
    
}
