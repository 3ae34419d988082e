/*
 * Extends the standard JavaFX button skin and passes each new skin to RippleEffect.install right
 * after the superclass builds it.
 */
package com.gluonhq.impl.charm.glisten.control.skin;

import javafx.scene.control.Button;
import javafx.scene.control.skin.ButtonSkin;

public class ButtonSkinWrapper extends ButtonSkin {

    public ButtonSkinWrapper(Button button) {
        super(button);
        com.gluonhq.impl.charm.glisten.control.support.RippleEffect.install(this);
    }


}
