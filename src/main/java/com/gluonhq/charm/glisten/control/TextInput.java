/*
 * Holds the state shared by the library's text controls as JavaFX properties, with no behaviour of
 * its own; subclasses pick a skin that binds these to an inner text control. Text and prompt start
 * as empty strings, floatText can never hold null, and the formatter and error validator stay null
 * until set.
 */
package com.gluonhq.charm.glisten.control;

import java.util.function.Function;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.Control;
import javafx.scene.control.TextFormatter;

/**
 * Base of the glisten text controls: the text, prompt, formatter, float label text and error
 * validator that TextInputSkin binds to its inner JavaFX text control.
 */
public abstract class TextInput extends Control {

    /**
     * Defaults to "" so getText returns an empty string on a new control; a later setText(null) is
     * stored as null, unlike floatText.
     */
    private final StringProperty text = new SimpleStringProperty(this, "text", "");
    public final StringProperty textProperty() { return text; }
    public final String getText() { return text.get(); }
    public final void setText(String value) { text.set(value); }

    private final StringProperty promptText = new SimpleStringProperty(this, "promptText", "");
    public final StringProperty promptTextProperty() { return promptText; }
    public final String getPromptText() { return promptText.get(); }
    public final void setPromptText(String value) { promptText.set(value); }

    /**
     * Null unless set; the wildcard lets a formatter of any value type be stored.
     */
    private final ObjectProperty<TextFormatter<?>> textFormatter = new SimpleObjectProperty<>(this, "textFormatter");
    public final ObjectProperty<TextFormatter<?>> textFormatterProperty() { return textFormatter; }
    public final TextFormatter<?> getTextFormatter() { return textFormatter.get(); }
    public final void setTextFormatter(TextFormatter<?> value) { textFormatter.set(value); }

    /**
     * Never null: the skin asks whether it is empty to decide on a float label.
     */
    private final StringProperty floatText = new SimpleStringProperty(this, "floatText", "") {
        @Override
        public void set(String newValue) {
            // Turns null into "", so clearing the float text with null has the same effect as
            // setting "".
            super.set(newValue == null ? "" : newValue);
        }
    };
    public final StringProperty floatTextProperty() { return floatText; }
    public final String getFloatText() { return floatText.get(); }
    public final void setFloatText(String value) { floatText.set(value); }

    /**
     * Takes the text and returns a string; null until set.
     */
    private final ObjectProperty<Function<String, String>> errorValidator = new SimpleObjectProperty<>(this, "errorValidator");
    public final ObjectProperty<Function<String, String>> errorValidatorProperty() { return errorValidator; }
    public final Function<String, String> getErrorValidator() { return errorValidator.get(); }
    public final void setErrorValidator(Function<String, String> value) { errorValidator.set(value); }
}
