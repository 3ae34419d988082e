/*
 * Adds nothing to TextFieldSkin; it narrows the constructor to auto-complete fields, which
 * TextFieldSkin's constructor accepts as text fields.
 */
package com.gluonhq.impl.charm.glisten.control.skin;

import com.gluonhq.charm.glisten.control.AutoCompleteTextField;

/**
 * Base of the skins of {@link AutoCompleteTextField}: the text field skin, whose inner text
 * control the subclasses watch and fill in.
 */
public abstract class AutoCompleteSkinBase extends TextFieldSkin {

    protected AutoCompleteSkinBase(AutoCompleteTextField<?> control) {
        super(control);
    }
}
