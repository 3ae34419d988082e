/*
 * Defines a chip control: a text label with an optional image graphic and an optional delete
 * option, drawn by ChipSkin. The deletable and graphic properties switch the "deletable" and
 * "has-graphic" pseudo-classes whenever they change, so stylesheets can react to them. CSS sets
 * the graphic through the "-fx-graphic" string: GRAPHIC points the CSS engine at the private
 * imageUrl property, which loads the URL into an Image and pushes it into graphic with the same
 * style origin. The delete handler is only stored here, for the skin to read.
 */
package com.gluonhq.charm.glisten.control;

import com.gluonhq.impl.charm.glisten.control.skin.ChipSkin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.beans.DefaultProperty;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.css.CssMetaData;
import javafx.css.PseudoClass;
import javafx.css.StyleOrigin;
import javafx.css.Styleable;
import javafx.css.StyleableObjectProperty;
import javafx.css.StyleableProperty;
import javafx.css.StyleableStringProperty;
import javafx.css.converter.StringConverter;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;
import javafx.scene.image.Image;

/**
 * A Chip control that shows a text and an optional graphic.
 * Optionally can show close option.
 *
 */
@DefaultProperty("text")
public class Chip extends Control {

    /**
     * Create a chip with empty String and close option not activated.
     */
    public Chip() {
        // The empty string keeps getText non-null when no text is given.
        this("", false);
    }
    
    /**
     * Create a chip with given String and close option not activated.
     * @param text the String content of the chip
     */
    public Chip(String text) {
        this(text, false);
    }
    
    /**
     * Create a chip with given String and close option according to isDeletable flag.
     * @param text the String content of the chip
     * @param isDeletable show close option 
     */
    public Chip(String text, boolean isDeletable) {
        // Field initializers have already run when this body executes, so deletable and text exist
        // here even though they are declared further down.
        setText(text);
        setDeletable(isDeletable);
        // setAll replaces any inherited classes, leaving "chip" as the only style class.
        getStyleClass().setAll(DEFAULT_STYLE_CLASS);
    }
    
    public final BooleanProperty deletableProperty() {
        return deletable;
    }
    
    public final void setDeletable(boolean closable) {
        this.deletable.set(closable);
    }
    
    public final boolean isDeletable() {
        return deletable.get();
    }

    /**
     * invalidated only runs on a real change, so the initial false never fires, and the
     * pseudo-class simply starts off, which matches the value.
     */
    private BooleanProperty deletable = new SimpleBooleanProperty(this, "deletable") {
        @Override
        protected void invalidated() {
            pseudoClassStateChanged(PSEUDO_CLASS_DELETABLE, get());
        }
    };
    
    public final StringProperty textProperty() {
        return text;
    }
    
    public final void setText(String text) {
        this.text.setValue(text);
    }
    
    public final String getText() {
        return text.getValue();
    }
    
    private StringProperty text = new SimpleStringProperty(this, "text");
    
    
    private final ObjectProperty<EventHandler<ActionEvent>> onDeleteAction = new SimpleObjectProperty<>(this, "onDeleteAction");

    /**
     *
     * @return onDeleteAction property
     */
    public final ObjectProperty<EventHandler<ActionEvent>> onDeleteActionProperty() {
        return onDeleteAction;
    }

    /**
     *
     * @param value the delete action handler
     */
    public final void setOnDeleteAction(EventHandler<ActionEvent> value) {
        onDeleteAction.set(value);
    }

    /**
     *
     * @return the delete action handler
     */
    public final EventHandler<ActionEvent> getOnDeleteAction() {
        return onDeleteAction.get();
    }
    
    /**
     * The graphic shown in this {@code Chip} control.
     *
     * @return the underlying Image property
     */
    public final StyleableObjectProperty<Image> graphicProperty() {
        return graphic;
    }

    /**
     * Sets the graphic shown in this {@code Chip} control.
     *
     * @param value an Image
     */
    public final void setGraphic(Image value) {
        graphic.setValue(value);
    }

    /**
     *
     * @return the graphic
     */
    public final Image getGraphic() {
        return graphic.getValue();
    }

    private final StyleableObjectProperty<Image> graphic = new StyleableObjectProperty<Image>() {
        @Override
        public CssMetaData getCssMetaData() {
            return GRAPHIC;
        }
        
        @Override
        public Object getBean() {
            return Chip.this;
        }
        
        @Override
        public String getName() {
            return "graphic";
        }
        
        @Override
        protected void invalidated() {
            // The pseudo-class is on exactly while an image is set, whether by code or by CSS.
            pseudoClassStateChanged(PSEUDO_CLASS_HAS_GRAPHIC, get() != null);
        }
    };

    /**
     * Bridges the CSS string to the Image-typed graphic; CSS writes a URL here, and the Image it
     * builds is stored in graphic, never in this property.
     */
    private StyleableStringProperty imageUrl = new StyleableStringProperty() {
        
        StyleOrigin origin = StyleOrigin.USER;
        
        @Override
        public void applyStyle(StyleOrigin origin, String v) {
            // The origin is kept only for the duration of super.applyStyle, which triggers
            // invalidated, so the Image is tagged with the caller's origin; it then drops back to
            // USER for later direct sets.
            this.origin = origin;
            // A bound graphic is left alone, so CSS never competes with a binding.
            if (graphic == null || !graphic.isBound()) {
                super.applyStyle(origin, v);
            }
            this.origin = StyleOrigin.USER;
        }
        
        @Override
        protected void invalidated() {
            // super.get reads the string CSS just stored, because this class's own get reports the
            // current graphic's URL instead.
            final String url = super.get();
            
            if (url == null) {
                // apply style to reset to default value
                graphicProperty().applyStyle(origin, null);
            } else {
                final Image image = graphicProperty().get();
                // Skips reloading when CSS repeats the URL already shown, for example on every
                // style pass with the same stylesheet.
                if (image != null && url.equals(image.getUrl())) {
                    return;
                }
            }
            final Image i = url == null ? null : new Image(url);
            // A URL that fails to load leaves the previous graphic in place; a null URL gives no
            // Image, so only the reset above applies.
            if (i != null && !i.isError()) {
                graphicProperty().applyStyle(origin, i);
            }
        }

        @Override
        public String get() {
            // Reports the live graphic's URL, so an image set from code is also visible to CSS
            // lookups.
            final Image g = getGraphic();
            return g != null ? g.getUrl() : null;
        }

        @Override
        public StyleOrigin getStyleOrigin() {
            return graphic != null ? graphic.getStyleOrigin() : null;
        }

        @Override
        public Object getBean() {
            return Chip.this;
        }
        
        @Override
        public String getName() {
            return "imageUrl";
        }
        
        @Override
        public CssMetaData<Chip,String> getCssMetaData() {
            return GRAPHIC;
        }
    };
    
    private StyleableStringProperty imageUrlProperty() {
        return imageUrl;
    }

    private static final String DEFAULT_STYLE_CLASS = "chip";

    @Override
    protected Skin<?> createDefaultSkin() {
        return new ChipSkin(this);
    }

    private static final PseudoClass PSEUDO_CLASS_DELETABLE = PseudoClass.getPseudoClass("deletable");
    private static final PseudoClass PSEUDO_CLASS_HAS_GRAPHIC = PseudoClass.getPseudoClass("has-graphic");
    
    private static final CssMetaData<Chip, String> GRAPHIC = new CssMetaData<Chip, String>("-fx-graphic", StringConverter.getInstance()) {
        @Override
        public boolean isSettable(Chip n) {
            // CSS may set the graphic when none is present or it is unbound.
            return n.graphic.get() == null || !n.graphic.isBound();
        }

        @Override
        public StyleableProperty<String> getStyleableProperty(Chip n) {
            return n.imageUrlProperty();
        }
    };

    private static final List<CssMetaData<? extends Styleable, ?>> STYLEABLES;
    static {
        // Starts from Control's own entries so inherited CSS properties keep working, then appends
        // the graphic entry.
        final List<CssMetaData<? extends Styleable, ?>> styleables = new ArrayList<>(Control.getClassCssMetaData());
        Collections.addAll(styleables, 
                GRAPHIC
        );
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
