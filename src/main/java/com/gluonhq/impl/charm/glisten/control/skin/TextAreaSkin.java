/*
 * Uses a JavaFX TextArea with text wrapping as the inner field of TextInputSkin, with a
 * float-label offset of 7.
 */
package com.gluonhq.impl.charm.glisten.control.skin;

import com.gluonhq.charm.glisten.control.TextArea;

public class TextAreaSkin extends TextInputSkin {

    /**
     * Passed on as the float label's horizontal offset.
     */
    private static final int TEXT_AREA_OFFSET = 7;

    public TextAreaSkin(TextArea area) {
        super(area, new javafx.scene.control.TextArea(), TEXT_AREA_OFFSET);
        ((javafx.scene.control.TextArea)textInputControl).setWrapText(true);
    }

    @Override
    protected void layoutChildren(double x, double y, double w, double h) {
        super.layoutChildren(x, y, w, h);
    }


}
