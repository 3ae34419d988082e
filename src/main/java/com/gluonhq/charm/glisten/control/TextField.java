/*
 * A single-line text input built from TextInput's properties, with TextFieldSkin as its default
 * look.
 */
package com.gluonhq.charm.glisten.control;

import com.gluonhq.impl.charm.glisten.control.skin.TextFieldSkin;

import javafx.scene.control.Skin;

public class TextField extends TextInput {

    public TextField() {
        // Starts with empty text rather than null.
        this("");
    }

    public TextField(String text) {
        setText(text);
        // setAll replaces the whole style class list instead of adding, so the control carries
        // only "charm-text-field".
        getStyleClass().setAll("charm-text-field");
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new TextFieldSkin(this);
    }
}
