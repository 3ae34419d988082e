/*
 * Holds the drawer's model: an item list, header, footer and the selected item, which
 * NavigationDrawerSkin draws. The selectedItem property moves the "selected" pseudo-class from the
 * previous node to the new one. The drawer reacts to its own ITEM_SELECTED event by asking
 * AppManager to switch views when the selected item is a ViewItem, so the selection must be set
 * before that event is fired. open and close show and hide one SidePopupView, made on the first
 * open and reused after.
 */
package com.gluonhq.charm.glisten.control;

import com.gluonhq.charm.glisten.application.AppManager;
import com.gluonhq.charm.glisten.layout.layer.SidePopupView;
import com.gluonhq.impl.charm.glisten.control.skin.NavigationDrawerSkin;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.BooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.css.PseudoClass;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.Skin;

/**
 * The side menu of the application: a header, items and a footer, slid in from the left over the
 * view. A click on an item selects it, closes the drawer if the item says so, and fires
 * {@link #ITEM_SELECTED}; a {@link ViewItem} then switches to its view.
 */
public class NavigationDrawer extends Control {

    /**
     * Parented to Event.ANY alone; the handler added in the constructor sees it only when it is
     * fired at this drawer or bubbles through it.
     */
    public static final EventType<Event> ITEM_SELECTED = new EventType<>(Event.ANY, "NAVIGATION_DRAWER_ITEM_SELECTED");

    private static final PseudoClass SELECTED = PseudoClass.getPseudoClass("selected");

    /**
     * Any node may be an entry, not only an Item; only ViewItem entries lead to a view switch.
     */
    private final ObservableList<Node> items = FXCollections.observableArrayList();
    /**
     * Null until open is first called.
     */
    private SidePopupView popup;

    public NavigationDrawer() {
        getStyleClass().add("navigation-drawer");
        // Reads the selection at the moment the event arrives; for a plain Item or any other node
        // nothing happens here.
        addEventHandler(ITEM_SELECTED, e -> {
            if (getSelectedItem() instanceof ViewItem) {
                AppManager.getInstance().switchView(((ViewItem) getSelectedItem()).getViewName());
            }
        });
    }

    public final ObservableList<Node> getItems() {
        return items;
    }

    /**
     * Adds the "header" style class to each node set as header, at most once, so setting the same
     * node again adds no duplicate; the class stays on a node after it is replaced.
     */
    private final ObjectProperty<Node> header = new SimpleObjectProperty<>(this, "header") {
        @Override protected void invalidated() {
            if (get() != null && !get().getStyleClass().contains("header")) {
                get().getStyleClass().add("header");
            }
        }
    };
    public final ObjectProperty<Node> headerProperty() { return header; }
    public final Node getHeader() { return header.get(); }
    public final void setHeader(Node value) { header.set(value); }

    private final ObjectProperty<Node> footer = new SimpleObjectProperty<>(this, "footer");
    public final ObjectProperty<Node> footerProperty() { return footer; }
    public final Node getFooter() { return footer.get(); }
    public final void setFooter(Node value) { footer.set(value); }

    /**
     * Keeps the last marked node in old so the next change can unmark it. Example: selecting A
     * marks A; selecting B unmarks A and marks B; setting null unmarks B and marks nothing.
     */
    private final ObjectProperty<Node> selectedItem = new SimpleObjectProperty<>(this, "selectedItem") {
        private Node old;
        @Override protected void invalidated() {
            if (old != null) {
                old.pseudoClassStateChanged(SELECTED, false);
            }
            old = get();
            if (old != null) {
                old.pseudoClassStateChanged(SELECTED, true);
            }
        }
    };
    public final ObjectProperty<Node> selectedItemProperty() { return selectedItem; }
    public final Node getSelectedItem() { return selectedItem.get(); }
    public final void setSelectedItem(Node value) { selectedItem.set(value); }

    /** Slides the drawer in over the application. */
    public void open() {
        // The popup wraps this drawer and is built once; later calls reuse it.
        if (popup == null) {
            popup = new SidePopupView(this);
        }
        popup.show();
    }

    /** Slides the drawer out. */
    public void close() {
        // Before the first open there is no popup, so close does nothing.
        if (popup != null) {
            popup.hide();
        }
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new NavigationDrawerSkin(this);
    }

    /** An entry of the drawer: a text with an optional graphic. */
    public static class Item extends Label {

        public Item(String title, Node graphic) {
            super(title, graphic);
            getStyleClass().add("item");
            // Lets the label stretch to the full width it is given instead of staying at its text
            // width.
            setMaxWidth(Double.MAX_VALUE);
        }

        private final BooleanProperty autoClose = new SimpleBooleanProperty(this, "autoClose", true);
        /** Whether a click on the item closes the drawer; true by default. */
        public final BooleanProperty autoCloseProperty() { return autoClose; }
        public final boolean isAutoClose() { return autoClose.get(); }
        public final void setAutoClose(boolean value) { autoClose.set(value); }
    }

    /** An entry that switches to the view registered under its view name. */
    public static class ViewItem extends Item {

        /**
         * Fixed at construction and passed unchanged to AppManager.switchView when this item is
         * selected and ITEM_SELECTED reaches the drawer.
         */
        private final String viewName;

        public ViewItem(String title, Node graphic, String viewName) {
            super(title, graphic);
            this.viewName = viewName;
        }

        public final String getViewName() {
            return viewName;
        }
    }
}
