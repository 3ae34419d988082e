package com.gluonhq.charm.glisten.control;

import com.gluonhq.charm.glisten.visual.MaterialDesignIcon;

import javafx.beans.DefaultProperty;
import javafx.beans.NamedArg;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.layout.Region;

/**
 * An Icon is a simple and efficient way to view an icon. It is a lightweight
 * graphic node that is an alternative to other type of graphic objects like
 * Text or MaterialDesignIcon for example.
 *
 */
@DefaultProperty("content")
public final class Icon extends Region {

    private static final String DEFAULT_STYLE_CLASS = "icon";

    private Label label;

    /**
     * Instantiates a default Icon with no graphic on a label
     */
    public Icon() {
        getStyleClass().setAll(DEFAULT_STYLE_CLASS);
        // The label from the EMPTY graphic is the region's only child and shows the glyph.
        label = (Label) MaterialDesignIcon.EMPTY.graphic(null);
        label.setContentDisplay(ContentDisplay.CENTER);
        getChildren().add(label);
        // Null content clears the text. The listener is registered before the content constructor
        // calls setContent, so an initial icon also reaches the label.
        contentProperty.addListener(o -> label.setText(getContent() == null ? null : getContent().text));
    }

    /**
     * Instantiates an Icon with the provided MaterialDesignIcon
     * @param content the icon to use to instantiate the Icon
     */
    public Icon(@NamedArg("content") MaterialDesignIcon content) {
        this();
        setContent(content);
    }

    // content

    private final ObjectProperty<MaterialDesignIcon> contentProperty = new SimpleObjectProperty<>(null);

    /**
     * The MaterialDesignIcon property
     * @return the MaterialDesignIcon property
     */
    public final ObjectProperty<MaterialDesignIcon> contentProperty() {
        return contentProperty;
    }

    /**
     * Gets the MaterialDesignIcon
     * @return the MaterialDesignIcon set on the property
     */
    public final MaterialDesignIcon getContent() {
        return contentProperty.get();
    }

    /**
     * Sets the MaterialDesignIcon
     * @param icon the MaterialDesignIcon to set on the property
     */
    public final void setContent(MaterialDesignIcon icon) {
        contentProperty.set(icon);
    }

    // Layout code

    @Override
    protected void layoutChildren() {
        // The label fills the whole region, and the CENTER content display keeps the glyph
        // centered within it.
        label.resizeRelocate(0, 0, getWidth(), getHeight());
    }
}
