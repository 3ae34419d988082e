/*
 * Control holding an observable list of items, a selected value, callbacks that turn an item into
 * an Avatar or into a content Node, an exit action and expanded and collapsible flags, with
 * AvatarPaneSkin doing the display. The constructor stores the given list and selects its first
 * item, if there is one. Expanded may only become false while collapsible is true, so callers must
 * enable collapsible before collapsing. The user-agent stylesheet URL is looked up once and cached
 * for every instance.
 */
package com.gluonhq.charm.glisten.control;

import com.gluonhq.impl.charm.glisten.control.skin.AvatarPaneSkin;
import com.gluonhq.impl.charm.glisten.util.StylesheetHelper;

import javafx.beans.DefaultProperty;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;
import javafx.util.Callback;

/**
 * A view which allows for managing a list of items. Each item can be
 * represented by an avatar, created by the <code>avatarFactory</code>.
 * 
 * <p>The <code>contentFactory</code> generates the content shown for an item.
 * The selected item is the <code>value</code> of the view; when the view is
 * created with a non-empty list, the first item becomes the value.</p>
 * 
 * <p>By default the view is not collapsible.</p>
 */
@DefaultProperty("items")
public class AvatarPane<T> extends Control {

    public AvatarPane() {
        this(FXCollections.<T>observableArrayList());
    }

    /**
     * The list is read with isEmpty, so it must not be null. Only construction picks the first
     * item: later edits to the list or setItems leave value as it is, e.g. adding to a list that
     * started empty keeps value null.
     */
    public AvatarPane(ObservableList<T> items) {
        getStyleClass().add("avatar-pane");
        
        // The property wraps this very list, so changes the caller makes to it show through
        // getItems.
        this.items.setValue(items);
        if (! items.isEmpty()) {
            setValue(items.get(0));
        }
        
    }
    
    private final ListProperty<T> items = new SimpleListProperty<>(this, "items");

    /**
     * @defaultValue null
     */
    public final ListProperty<T> itemsProperty() {return items;}

    public final ObservableList<T> getItems() {return items.get();}

    public final void setItems(ObservableList<T> items) {this.items.set(items);}
    
    
    /**
     * Callback turning one item into its Avatar; it stays null until the caller sets one.
     */
    private final ObjectProperty<Callback<T, Avatar>> avatarFactory = 
      new SimpleObjectProperty<>(this, "avatarFactory");
    
    /**
     * @defaultValue null
     */
    public final ObjectProperty<Callback<T, Avatar>> avatarFactoryProperty() { return avatarFactory; }
    
    public final Callback<T, Avatar> getAvatarFactory() {return avatarFactory.get();}

    public final void setAvatarFactory(Callback<T, Avatar> value) { this.avatarFactory.set(value); }
    
    
    private final ObjectProperty<Callback<T, Node>> contentFactory = 
            new SimpleObjectProperty<>(this, "contentFactory");
    
    /**
     * @defaultValue null
     */
    public final ObjectProperty<Callback<T, Node>> contentFactoryProperty() { return contentFactory; }
    
    public final Callback<T, Node> getContentFactory() {return contentFactory.get();}

    public final void setContentFactory(Callback<T, Node> value) { this.contentFactory.set(value); }
    
    
    /**
     * The selected item; nothing here checks that it is a member of items.
     */
    private final ObjectProperty<T> value = new SimpleObjectProperty<>(this, "value");
    
    /**
     * @defaultValue null
     */
    public final ObjectProperty<T> valueProperty() { return value; }
    
    public final T getValue() {return value.get();}

    public final void setValue(T value) { this.value.set(value); }
    
    
    /**
     * Starts true, so a pane that is not collapsible is valid from the start.
     */
    private BooleanProperty expanded = new SimpleBooleanProperty(this, "expanded", true) {
        @Override
        protected void invalidated() {
            // Only expanded changes are checked: setExpanded(false) with collapsible false throws
            // IllegalStateException out of the setter, while setting collapsible never throws.
            if (! isCollapsible() && ! isExpanded()) {
                throw new IllegalStateException("Cannot set expanded to false when collapsible is false");
            }
        }
    };

    /**
     * @defaultValue true
     */
    public final BooleanProperty expandedProperty() { return expanded; }

    public final void setExpanded(boolean value) { expandedProperty().set(value); }

    public final boolean isExpanded() { return expanded.get(); }

    
    /**
     * Defaults to false, so the pane cannot be collapsed until collapsible is set to true.
     */
    private BooleanProperty collapsible = new SimpleBooleanProperty(this, "collapsible", false);

    /**
     * @defaultValue false
     */
    public final BooleanProperty collapsibleProperty() { return collapsible; }

    public final void setCollapsible(boolean value) { collapsible.set(value); }

    public final boolean isCollapsible() { return collapsible.get(); }
    
    private final ObjectProperty<Runnable> exitAction = new SimpleObjectProperty<>(this, "exitAction");
    
    public final ObjectProperty<Runnable> exitActionProperty() { return exitAction; }
    
    public final Runnable getExitAction() {return exitAction.get();}

    public final void setExitAction(Runnable value) { exitAction.set(value); }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new AvatarPaneSkin<>(this);
    }
    
    @Override
    public String getUserAgentStylesheet() {
        // The URL is resolved on the first call and kept in a static field, so every AvatarPane
        // returns the same string afterwards.
        if (userAgentStylesheet == null) {
            userAgentStylesheet = StylesheetHelper.getStylesheetUrl("avatarPane.css");
        }
        return userAgentStylesheet;
    }
    
    private static String userAgentStylesheet;

}
