/*
 * Wraps any content in a styled BorderPane inside a ScrollPane, which callers place in the scene
 * through getRootNode() and fill through the content property. The scroll pane's preferred size is
 * capped by the application's glass pane. It draws no scroll bars, and the content stretches to
 * the viewport width.
 */
package com.gluonhq.impl.charm.glisten.control.skin;

import com.gluonhq.charm.glisten.application.AppManager;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.BorderPane;

public class ContentContainer {

    private final ScrollPane scrollPane;
    private final BorderPane contentPane;

    public ContentContainer() {
        contentPane = new BorderPane();
        contentPane.getStyleClass().setAll("container");

        // Each preferred dimension is the smaller of the scroll pane's own preference and the
        // glass pane's current size. Content wanting 500 px of height on a 400 px glass pane
        // yields 400.
        scrollPane = new ScrollPane(contentPane) {
            @Override
            protected double computePrefWidth(double height) {
                double pw = super.computePrefWidth(height);
                double mw = AppManager.getInstance().getGlassPane().getWidth();
                return mw > pw ? pw : mw;
            }

            @Override
            protected double computePrefHeight(double width) {
                double ph = super.computePrefHeight(width);
                double mh = AppManager.getInstance().getGlassPane().getHeight();
                return mh > ph ? ph : mh;
            }
        };
        scrollPane.setFitToWidth(true);
        scrollPane.setVbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        scrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        scrollPane.getStyleClass().setAll("root-node");
    }

    /**
     * Setting the property, including to null, replaces the border pane's center node.
     */
    private final ObjectProperty<Node> content = new SimpleObjectProperty<Node>() {
        @Override
        protected void invalidated() {
            contentPane.setCenter(get());
        }
    };

    public final void setContent(Node content) {
        this.content.set(content);
    }

    public final Node getContent() {
        return content.get();
    }

    public final ObjectProperty<Node> contentProperty() {
        return content;
    }

    /**
     * Sizes the inner content pane, not the scroll pane returned by getRootNode.
     */
    public void setPrefWidth(double width) {
        contentPane.setPrefWidth(width);
    }

    public ScrollPane getRootNode() {
        return scrollPane;
    }
    
}
