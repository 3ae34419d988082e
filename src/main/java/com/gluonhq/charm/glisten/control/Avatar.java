/*
 * Circular avatar control that holds an optional Image and a radius, and leaves the drawing to
 * AvatarSkin, which is created when a skin is first needed. The radius is a styleable property
 * tied to the -charm-radius CSS key through RADIUS_META_DATA. The static block appends that entry
 * to Control's metadata, and getControlCssMetaData hands the list to the CSS engine so stylesheets
 * can set the radius. The image is a plain property and is the default property for FXML children.
 */
package com.gluonhq.charm.glisten.control;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.gluonhq.impl.charm.glisten.control.skin.AvatarSkin;

import javafx.beans.DefaultProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.css.CssMetaData;
import javafx.css.StyleConverter;
import javafx.css.Styleable;
import javafx.css.StyleableDoubleProperty;
import javafx.css.StyleableProperty;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;
import javafx.scene.image.Image;

@DefaultProperty(value = "image")
public class Avatar extends Control {
    
    /**
     * Radius used by the no-argument constructor, and also the starting and CSS default value of
     * the radius property.
     */
    private static final int DEFAULT_RADIUS = 18;
    
    public Avatar() {
        this(DEFAULT_RADIUS);
    }

    public Avatar(double radius) {
        this(radius, null);
    }

    /**
     * Field initializers run before this body, so both properties already exist when they are set
     * here; setAll replaces any style classes with the single avatar class that stylesheets match.
     */
    public Avatar(double radius, Image image) {
        setRadius(radius);
        setImage(image);
        getStyleClass().setAll("avatar");
    }

    @Override protected Skin<?> createDefaultSkin() {
        return new AvatarSkin(this);
    }

    public final DoubleProperty radiusProperty() {
        return radiusProperty;
    }

    public final double getRadius() {
        return radiusProperty().get();
    }

    public final void setRadius(double radius) {
        radiusProperty().set(radius);
    }

    /**
     * Reports RADIUS_META_DATA, this Avatar as bean and the name radius, so the CSS engine can
     * link -charm-radius to this property.
     */
    private final DoubleProperty radiusProperty = new StyleableDoubleProperty(DEFAULT_RADIUS) {

        @Override
        public CssMetaData<? extends Styleable, Number> getCssMetaData() {
            return RADIUS_META_DATA;
        }

        @Override
        public Object getBean() {
            return Avatar.this;
        }

        @Override
        public String getName() {
            return "radius";
        }
    };

    /*
     * public properties
     */
    
    public final ObjectProperty<Image> imageProperty() {
        return imageProperty;
    }

    public final void setImage(Image image) {
        imageProperty.set(image);
    }

    public final Image getImage() {
        return imageProperty.get();
    }

    private final ObjectProperty<Image> imageProperty = new SimpleObjectProperty<>(this, "image");


    /* ************************************************************************
     *
     * Stylesheet Handling
     *
     **************************************************************************/
    private static final CssMetaData<Avatar, Number> RADIUS_META_DATA =
            new CssMetaData<Avatar, Number>("-charm-radius",
            StyleConverter.getSizeConverter(), (double) DEFAULT_RADIUS) {

        @Override
        public boolean isSettable(Avatar node) {
            // CSS may change the radius only while it is unbound; a bound radius keeps the value
            // coming from its binding.
            return node.radiusProperty == null || !node.radiusProperty.isBound();
        }

        @Override
        public StyleableProperty<Number> getStyleableProperty(Avatar node) {
            // Gives the CSS engine the radius property, so a size such as -charm-radius: 24px is
            // converted by the size converter and written into it.
            return (StyleableProperty<Number>) node.radiusProperty;
        }
    };
    private static final List<CssMetaData<? extends Styleable, ?>> STYLEABLES;

    static {
        // Starts from a copy of Control's metadata so inherited styleable properties still apply,
        // then adds the radius entry; the result is unmodifiable and shared by every Avatar.
        final List<CssMetaData<? extends Styleable, ?>> styleables =
                new ArrayList<>(Control.getClassCssMetaData());
        Collections.addAll(styleables,
                RADIUS_META_DATA
        );
        STYLEABLES = Collections.unmodifiableList(styleables);
    }

    public static List<CssMetaData<? extends Styleable, ?>> getClassCssMetaData() {
        return STYLEABLES;
    }

    @Override
    protected List<CssMetaData<? extends Styleable, ?>> getControlCssMetaData() {
        return getClassCssMetaData();
    }
}
