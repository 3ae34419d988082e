/*
 * Skins a glisten TextField by handing TextInputSkin a new JavaFX TextField as the inner control,
 * with no float label shift.
 */
package com.gluonhq.impl.charm.glisten.control.skin;

import com.gluonhq.charm.glisten.control.TextField;

public class TextFieldSkin extends TextInputSkin {

    /**
     * This is the horizontal shift of the float label, passed to TextInputSkin.
     */
    private static final int TEXT_FIELD_OFFSET = 0;

    public TextFieldSkin(TextField field) {
        super(field, new javafx.scene.control.TextField(), TEXT_FIELD_OFFSET);
    }
}
