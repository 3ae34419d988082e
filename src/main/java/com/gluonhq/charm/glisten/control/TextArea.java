/*
 * A TextInput with the charm-text-area style class, which replaces any earlier classes, and drawn
 * by TextAreaSkin. The no-argument constructor starts with empty text.
 */
package com.gluonhq.charm.glisten.control;

import com.gluonhq.impl.charm.glisten.control.skin.TextAreaSkin;

import javafx.scene.control.Skin;

public class TextArea extends TextInput {

    public TextArea() {
        this("");
    }

    public TextArea(String text) {
        setText(text);
        getStyleClass().setAll("charm-text-area");
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new TextAreaSkin(this);
    }
}
