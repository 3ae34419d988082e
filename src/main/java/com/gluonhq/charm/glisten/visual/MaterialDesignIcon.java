/*
 * Enumerates icons as one-character strings and builds nodes that show them. graphic and button
 * each make a fresh control, call ControlSupport.install so the icon font is loaded, and add the
 * icon style class so the text renders as the glyph; every call returns a new node.
 */
package com.gluonhq.charm.glisten.visual;

import com.gluonhq.impl.charm.glisten.util.ControlSupport;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

/**
 * Icons of the icon font. Each constant holds its glyph as {@link #text}, which shows as the icon
 * in any node with the style class "icon-text" (see {@link GlistenStyleClasses#ICON_TEXT}).
 * The codepoints are those the font maps the icon names to.
 */
public enum MaterialDesignIcon {
    ADD('\ue145'),
    CLEAR('\ue14c'),
    EMPTY((char) 0),
    CHEVRON_LEFT('\ue5cb'),
    CHEVRON_RIGHT('\ue5cc'),
    KEYBOARD_ARROW_DOWN('\ue313'),
    KEYBOARD_ARROW_UP('\ue316'),
    MENU('\ue5d2'),
    MORE_VERT('\ue5d4');

    /** The glyph of this icon; empty for EMPTY. */
    public final String text;

    MaterialDesignIcon(char glyph) {
        this.text = glyph == 0 ? "" : String.valueOf(glyph);
    }

    /**
     * @param styleClass an extra style class for the label, or null
     * @return a new Label showing this icon
     */
    public Node graphic(String styleClass) {
        Label label = new Label(text);
        // Runs before the style classes are added so the font is in place by the time the label is
        // styled.
        ControlSupport.install(label);
        label.getStyleClass().add(GlistenStyleClasses.ICON_TEXT);
        // With null only the icon class is added.
        if (styleClass != null) {
            label.getStyleClass().add(styleClass);
        }
        return label;
    }

    /** @return a new flat Button showing this icon */
    public Button button() {
        Button button = new Button(text);
        ControlSupport.install(button);
        button.getStyleClass().addAll(GlistenStyleClasses.ICON_TEXT, GlistenStyleClasses.BUTTON_FLAT);
        return button;
    }

    /** @return a new flat Button showing this icon, running the handler on action */
    public Button button(EventHandler<ActionEvent> handler) {
        // Builds the same flat button as button() and only adds the action handler.
        Button button = button();
        button.setOnAction(handler);
        return button;
    }
}
