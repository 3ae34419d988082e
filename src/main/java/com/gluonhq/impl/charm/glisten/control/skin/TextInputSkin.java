/*
 * Skins a TextInput by putting a JavaFX TextInputControl inside it, bound to the TextInput's
 * prompt text, formatter and text, with an optional floating label and an optional error label.
 * updateChildren rebuilds the children when the float text or the error validator changes,
 * unbinding before it binds again. When the field gains focus, or its height changes while it
 * holds text, a 200 ms transition shrinks the float label and lifts it. An animationPlayed flag
 * stops layout from restarting that transition on every pass. On each text change the validator
 * result fills the error label and sets the error pseudo-class.
 */
package com.gluonhq.impl.charm.glisten.control.skin;

import com.gluonhq.charm.glisten.control.TextInput;

import javafx.animation.Transition;
import javafx.beans.value.ChangeListener;
import javafx.css.PseudoClass;
import javafx.scene.control.Label;
import javafx.scene.control.SkinBase;
import javafx.scene.control.TextInputControl;
import javafx.util.Duration;

public abstract class TextInputSkin extends SkinBase<TextInput> {
    static final int FLOAT_TEXT_OFFSET = 10;
    static final double ERROR_GAP = 5.0f;
    static final PseudoClass errorPseudoClass = PseudoClass.getPseudoClass("error");

    protected TextInput textInput = null;
    TextInputControl textInputControl;
    Label floatLabel;
    Label errorLabel;

    private double floatLabelX;
    private double floatLabelY;
    private boolean animationPlayed;
    private double horizontalOffset = 0.0f;

    private Transition floatTransition;

    /**
     * On a focus change the flag is cleared, so the next layout pass can play the float animation
     * again or reset the label.
     */
    private final ChangeListener<Boolean> focusListener = (observable, oldValue, newValue) -> {
        textInput.pseudoClassStateChanged(PseudoClass.getPseudoClass("focused"), newValue);
        clearAnimationFlag();
        textInput.requestLayout();
    };
    /**
     * The validator maps the new text to an error message; a null or empty result clears the error
     * state.
     */
    private final ChangeListener<String> textListener = (observable, oldValue, newValue) -> {
        if (getSkinnable().getErrorValidator() != null) {
            String errorText = getSkinnable().getErrorValidator().apply(newValue);
            errorLabel.setText(errorText);
            textInput.pseudoClassStateChanged(errorPseudoClass, !isNullOrEmpty(errorText));
        }

    };

    TextInputSkin(TextInput textInput, TextInputControl textInputControl, double offset) {
        super(textInput);

        // The transition must exist before updateChildren runs, because its no-float-text branch
        // stops the transition.
        this.floatTransition = new Transition() {
            {
                setCycleDuration(Duration.millis(200));
            }

            @Override
            protected void interpolate(double frac) {
                // The scale goes from 1 down to 0.77 at the end of the transition. The label rises
                // by FLOAT_TEXT_OFFSET·0.23·frac, which is 2.3 at the end, above its resting top
                // inset.
                final double textScaling = 1 - 0.23 * (frac);
                floatLabel.setScaleX(textScaling);
                floatLabel.setScaleY(textScaling);

                final double prefWidth = floatLabel.prefWidth(-1);
                final double prefHeight = floatLabel.prefHeight(-1);

                final double widthScaleDiff = prefWidth - prefWidth * (1 - textScaling);
                final double heightScaleDiff = prefHeight - prefHeight * (1 - textScaling);
                setFloatLabelX(snappedLeftInset() + TextInputSkin.this.textInputControl.getPadding().getLeft() + horizontalOffset, widthScaleDiff);

                setFloatLabelY(snappedTopInset() + TextInputSkin.this.textInputControl.getPadding().getTop() - FLOAT_TEXT_OFFSET * (0.23 * frac), heightScaleDiff);

                // Each frame requests layout, and layoutChildren applies the new floatLabelX and
                // floatLabelY.
                TextInputSkin.this.textInput.requestLayout();
            }
        };

        this.textInput = textInput;
        this.textInputControl = textInputControl;
        // Focus is meant to go to the inner control, not the wrapper.
        textInput.setFocusTraversable(false);
        this.horizontalOffset = offset;
        updateChildren();

        textInput.floatTextProperty().addListener(ov -> updateChildren());
        textInput.errorValidatorProperty().addListener(ov -> updateChildren());
    }

    void bindProperties() {
        textInputControl.promptTextProperty().bind(textInput.promptTextProperty());
        textInputControl.textFormatterProperty().bind(textInput.textFormatterProperty());
        textInputControl.textProperty().bindBidirectional(textInput.textProperty());
        textInputControl.focusedProperty().addListener(focusListener);
    }

    /**
     * Listeners are removed as well as bindings, so updateChildren can bind again without
     * listeners being added twice.
     */
    void unbindProperties() {
        if (textInputControl != null) {
            if (textInputControl.promptTextProperty().isBound()) {
                textInputControl.promptTextProperty().unbind();
            }
            if (textInputControl.textFormatterProperty().isBound()) {
                textInputControl.textFormatterProperty().unbind();
            }
            // isBound() is false for a bidirectional binding, and unbinding one not made does nothing.
            textInputControl.textProperty().unbindBidirectional(textInput.textProperty());
            textInputControl.focusedProperty().removeListener(focusListener);
            textInputControl.textProperty().removeListener(textListener);
            textInputControl.heightProperty().removeListener(heightListener);
        }
    }

    void updateChildren() {
        // The inner control is always the first child; labels are added after it.
        getChildren().clear();
        unbindProperties();
        getChildren().add(textInputControl);
        bindProperties();

        // getFloatText must not be null here.
        if (!textInput.getFloatText().isEmpty()) {
            createFloatLabel();
            textInputControl.heightProperty().addListener(heightListener);
        } else {
            // No float label any more: layout and height leave no room for it.
            floatTransition.stop();
            unbindFloatLabelFont();
            floatLabel = null;
        }

        if (textInput.getErrorValidator() != null) {
            createErrorLabel();
        } else {
            // No validator any more: no error label, and no error state from the old one.
            errorLabel = null;
            textInput.pseudoClassStateChanged(errorPseudoClass, false);
        }
    }
    
    @Override
    protected void layoutChildren(double x, double y, double w, double h) {
        // The inner control spans the whole skin width, insets included, and is placed at x 0.
        double width = w + snappedLeftInset() + snappedRightInset();
        // When there is a float label, the control is pushed down by FLOAT_TEXT_OFFSET to leave
        // room for the raised label.
        double offset = floatLabel == null ? snapPosition(y) : (snapPosition(y) + FLOAT_TEXT_OFFSET) ;
        double textInputControlHeight = textInputControl.prefHeight(w);
            
        textInputControl.resizeRelocate(0, offset, width, textInputControlHeight);
        
        if (floatLabel != null) {
            if (!animationPlayed) {
                // A scale of 1 means the label is at rest. It floats when focused, and otherwise
                // sits inside the field, FLOAT_TEXT_OFFSET below the top padding.
                if (floatLabel.getScaleX() == 1) {
                    if (textInputControl.isFocused()) {
                        floatTransition.playFromStart();
                        animationPlayed = true;
                    } else {
                        floatLabelX = snappedLeftInset() + textInputControl.getPadding().getLeft() + horizontalOffset;
                        floatLabelY = snappedTopInset() + textInputControl.getPadding().getTop() + FLOAT_TEXT_OFFSET;
                    }
                } else if (!textInputControl.isFocused() && textInputControl.getText().isEmpty()) {
                    floatLabel.setScaleX(1);
                    floatLabel.setScaleY(1);
                    floatLabelX = snappedLeftInset() + textInputControl.getPadding().getLeft() + horizontalOffset;
                    floatLabelY = snappedTopInset() + textInputControl.getPadding().getTop() + FLOAT_TEXT_OFFSET;
                }
            }
            floatLabel.resizeRelocate(floatLabelX, floatLabelY, floatLabel.prefWidth(-1), floatLabel.prefHeight(-1));
        }

        if (errorLabel != null) {
            // The error label goes ERROR_GAP below the inner control, at the content's x.
            errorLabel.resizeRelocate(x, offset + textInputControlHeight + ERROR_GAP, errorLabel.prefWidth(-1), errorLabel.prefHeight(-1));
        }
    }

    @Override
    protected double computePrefHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        final double floatLabelOffset = floatLabel == null ? 0 : FLOAT_TEXT_OFFSET;
        final double errorLabelOffset = errorLabel == null ? 0 : errorLabel.prefHeight(-1) + ERROR_GAP;

        // This sum matches layoutChildren, which adds the float offset above and the error label
        // with its gap below the inner control.
        return topInset + textInputControl.prefHeight(width) + floatLabelOffset + errorLabelOffset + bottomInset;
    }

    private void clearAnimationFlag() {
        animationPlayed = false;
    }

    private void setFloatLabelX(double x, double w) {
        // Scaling is about the node's centre, so moving back half the lost width keeps the visible
        // left edge at x. For example, a prefWidth of 100 at scale 0.77 shifts the label by 11.5.
        floatLabelX = x - (floatLabel.prefWidth(-1) - w) / 2;
    }

    private void setFloatLabelY(double y, double h) {
        // Subtracting the full lost height lifts the visible top half of the shrink above y.
        floatLabelY = y - (floatLabel.prefHeight(-1) - h);
    }

    private void createFloatLabel() {
        unbindFloatLabelFont();
        floatLabel = new Label(textInput.getFloatText());
        floatLabel.getStyleClass().setAll("float");
        floatLabel.setFocusTraversable(false);
        floatLabel.setMouseTransparent(true);
        // The label takes the inner control's font, so it matches the typed text at scale 1.
        floatLabel.fontProperty().bind(textInputControl.fontProperty());

        getChildren().add(floatLabel);
    }

    private void unbindFloatLabelFont() {
        if (floatLabel != null && floatLabel.fontProperty().isBound()) {
            floatLabel.fontProperty().unbind();
        }
    }

    private void createErrorLabel() {
        errorLabel = new Label();
        errorLabel.setFocusTraversable(false);
        errorLabel.getStyleClass().setAll("error");
        textInputControl.textProperty().addListener(textListener);
        getChildren().add(errorLabel);
    }

    private boolean isNullOrEmpty(String string) {
        return string == null || string.isEmpty();
    }

    /**
     * A height change while the field holds text floats the label, for example at first layout
     * with preset text.
     */
    private final ChangeListener<Number> heightListener = (observable, oldValue, newValue) -> {
        if (!textInputControl.getText().isEmpty()) {
            floatTransition.playFromStart();
            animationPlayed = true;
        }
    };
}
