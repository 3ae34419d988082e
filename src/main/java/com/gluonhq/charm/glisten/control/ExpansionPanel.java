/*
 * Holds two fixed content nodes and an expanded flag, which ExpansionPanelSkin reads to decide
 * which content to show, so changing expanded is the only way to switch between them.
 */
package com.gluonhq.charm.glisten.control;

import com.gluonhq.impl.charm.glisten.control.skin.ExpansionPanelSkin;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;

/**
 * A panel that shows its collapsed content, or its expanded content once expanded. Both contents
 * are given when the panel is created.
 */
public class ExpansionPanel extends Control {

    /**
     * Final and set only in the constructor, with no setters, so changing the contents means
     * making a new panel.
     */
    private final Node collapsedContent;
    private final Node expandedContent;

    public ExpansionPanel(Node collapsedContent, Node expandedContent) {
        getStyleClass().add("expansion-panel");
        this.collapsedContent = collapsedContent;
        this.expandedContent = expandedContent;
    }

    public final Node getCollapsedContent() { return collapsedContent; }
    public final Node getExpandedContent() { return expandedContent; }

    /**
     * False by default, so a new panel starts collapsed.
     */
    private final BooleanProperty expanded = new SimpleBooleanProperty(this, "expanded");
    public final BooleanProperty expandedProperty() { return expanded; }
    public final boolean isExpanded() { return expanded.get(); }
    public final void setExpanded(boolean value) { expanded.set(value); }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new ExpansionPanelSkin(this);
    }
}
