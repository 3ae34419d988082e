/*
 * Adds to the JavaFX progress indicator a radius that can be set from code or from CSS as
 * -fx-radius, and draws it with ProgressIndicatorSkin. The radius property is tied to the static
 * RADIUS metadata, which the CSS engine reaches through getControlCssMetaData. RADIUS in turn
 * hands the engine the node's property and refuses to style it while it is bound. Both default to
 * 12.0, so an unstyled indicator gets that radius.
 */
package com.gluonhq.charm.glisten.control;

import com.gluonhq.impl.charm.glisten.control.skin.ProgressIndicatorSkin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.css.CssMetaData;
import javafx.css.SimpleStyleableDoubleProperty;
import javafx.css.Styleable;
import javafx.css.StyleableDoubleProperty;
import javafx.css.StyleableProperty;
import javafx.css.converter.SizeConverter;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;

/**
 *
 * <p>
 * Progress indicators, when added to a scene, display the progress of some
 * work. By default this control will be indeterminate. The inherited
 * property {@code progress} is used to set the current progress for this
 * control.</p>
 * <p>
 * Below is an example of how to create an indeterminate ProgressIndicator and
 * then bind its progress to some background task:</p>
 * <pre>
 * {@code
 * ProgressIndicator p1 = new ProgressIndicator();
 * Task worker = createWorker();
 * p1.progressProperty().bind(worker.progressProperty());
 * 
 *  }
 * </pre>
 */
public class ProgressIndicator extends javafx.scene.control.ProgressIndicator {

    private static final String DEFAULT_STYLE_CLASS = "progress-indicator";

    public ProgressIndicator() {
        getStyleClass().setAll(DEFAULT_STYLE_CLASS);
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new ProgressIndicatorSkin(this);
    }

    /**
     * Passing RADIUS links this property to -fx-radius. The field can refer to RADIUS before its
     * declaration because static fields are initialized when the class loads, before any instance
     * exists.
     */
    private StyleableDoubleProperty radius = new SimpleStyleableDoubleProperty(RADIUS, this, "radius", 12.0);

    /**
     * Sets the radius of the ProgressIndicator
     *
     * @param value The size of the ProgressIndicator
     */
    public final void setRadius(double value) {
        radiusProperty().set(value);
    }

    public final double getRadius() {
        return radius.get();
    }

    public final StyleableDoubleProperty radiusProperty() {
        return radius;
    }

    private static final CssMetaData<ProgressIndicator, Number> RADIUS
            = new CssMetaData<ProgressIndicator, Number>("-fx-radius",
                    SizeConverter.getInstance(), 12.0) {
        @Override
        public boolean isSettable(ProgressIndicator node) {
            // A bound radius is reported as not settable, so a stylesheet never overrides a value
            // the application has bound.
            return node.radius == null
                    || !node.radius.isBound();
        }

        @Override
        public StyleableProperty<Number> getStyleableProperty(ProgressIndicator node) {
            return node.radiusProperty();
        }
    };

    private static final List<CssMetaData<? extends Styleable, ?>> STYLEABLES;

    static {
        // Starts from Control's class metadata and appends RADIUS. The list is wrapped
        // unmodifiable so callers cannot change this shared static copy.
        final List<CssMetaData<? extends Styleable, ?>> styleables
                = new ArrayList<>(Control.getClassCssMetaData());
        styleables.add(RADIUS);
        STYLEABLES = Collections.unmodifiableList(styleables);
    }

    public static List<CssMetaData<? extends Styleable, ?>> getClassCssMetaData() {
        return STYLEABLES;
    }

    @Override
    public List<CssMetaData<? extends Styleable, ?>> getControlCssMetaData() {
        return getClassCssMetaData();
    }

}
