/*
 * A control that holds a progress value, a pull progress, a mode of PULLING or REFRESHING, and a
 * radius that CSS can set through -fx-radius. RefreshIndicatorSkin, created as the default skin,
 * draws it. The radius reaches CSS through a static CssMetaData entry, and the class metadata list
 * appends that entry to Control's own entries.
 */
package com.gluonhq.impl.charm.glisten.control;

import com.gluonhq.impl.charm.glisten.control.skin.RefreshIndicatorSkin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.css.CssMetaData;
import javafx.css.SimpleStyleableDoubleProperty;
import javafx.css.Styleable;
import javafx.css.StyleableDoubleProperty;
import javafx.css.StyleableProperty;
import javafx.css.converter.SizeConverter;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;

public class RefreshIndicator extends Control {

    public RefreshIndicator() {
        // setAll leaves refresh-indicator as the only style class at construction.
        getStyleClass().setAll(styleClassName);
    }

    /**
     * Starts at -1. This class only stores the value and reads it nowhere else.
     */
    private DoubleProperty progress = new SimpleDoubleProperty(this, "progress", -1) ;
    public final void setProgress(double value) { progress.set(value); }
    public final double getProgress() { return progress.get(); }
    public final DoubleProperty progressProperty() { return progress; }

    // To be used in case of pull to refresh
    private DoubleProperty pullProgress = new SimpleDoubleProperty(this, "pullProgress", 0.f) ;
    public double getPullProgress() {return pullProgress.get();}
    public DoubleProperty pullProgressProperty() {return pullProgress;}
    public void setPullProgress(double pullProgress) {this.pullProgress.set(pullProgress);}

    /**
     * Starts in PULLING. Unlike the other properties, it is created without a bean or a name.
     */
    private final ObjectProperty<Mode> mode = new SimpleObjectProperty<>(Mode.PULLING);
    public final Mode getMode() { return mode.get(); }
    public final void setMode(Mode value) { mode.set(value); }
    public final ObjectProperty<Mode> modeProperty() { return mode; }

    private static final String styleClassName = "refresh-indicator";

    @Override
    protected Skin<?> createDefaultSkin() {
        return new RefreshIndicatorSkin(this);
    }

    public static enum Mode {
        PULLING,
        REFRESHING
    }

    /**
     * Defaults to 12, which matches the CSS initial value. It is tied to radiusCssMetaData so that
     * a -fx-radius style can set it.
     */
    private StyleableDoubleProperty radius = new SimpleStyleableDoubleProperty(radiusCssMetaData, this,
            "radius", 12d);
    public final void setRadius(double value) {radiusProperty().set(value);}
    public final double getRadius() {return radius.get();}
    public final StyleableDoubleProperty radiusProperty() { return radius; }

    private static final CssMetaData<RefreshIndicator,Number> radiusCssMetaData =
            new CssMetaData<RefreshIndicator,Number>("-fx-radius",
                    SizeConverter.getInstance(), 12d) {
                @Override
                public boolean isSettable(RefreshIndicator control) {
                    // CSS may write the radius only while it is not bound, so a binding made in
                    // code wins over a stylesheet.
                    return control.radius == null || !control.radius.isBound();
                }
                @Override
                public StyleableProperty<Number> getStyleableProperty(RefreshIndicator control) {
                    return (StyleableProperty) control.radiusProperty();
                }
            };

    private static final List<CssMetaData<? extends Styleable, ?>> classCssMetaData;
    static {
        // Static initializers run in textual order, so this block sees radiusCssMetaData already
        // set; placed above that field, it would add a null entry. Control's list is copied into a
        // new ArrayList, so the parent list is left untouched.
        final List<CssMetaData<? extends Styleable, ?>> styleables =
                new ArrayList<>(Control.getClassCssMetaData());
        styleables.add(radiusCssMetaData);
        classCssMetaData = Collections.unmodifiableList(styleables);
    }

    public static List<CssMetaData<? extends Styleable, ?>> getClassCssMetaData() {
        return classCssMetaData;
    }

    @Override
    public List<CssMetaData<? extends Styleable, ?>> getControlCssMetaData() {
        // Returns the one static list, so every instance reports the same CSS properties.
        return getClassCssMetaData();
    }
}
