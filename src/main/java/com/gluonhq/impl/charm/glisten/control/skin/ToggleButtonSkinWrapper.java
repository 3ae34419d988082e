/*
 * Extends the standard JavaFX toggle button skin and passes each new skin to RippleEffect.install
 * right after the superclass builds it.
 */
package com.gluonhq.impl.charm.glisten.control.skin;

import javafx.scene.control.ToggleButton;
import javafx.scene.control.skin.ToggleButtonSkin;

public class ToggleButtonSkinWrapper extends ToggleButtonSkin {

    public ToggleButtonSkinWrapper(ToggleButton toggleButton) {
        super(toggleButton);
        com.gluonhq.impl.charm.glisten.control.support.RippleEffect.install(this);
    }

}
