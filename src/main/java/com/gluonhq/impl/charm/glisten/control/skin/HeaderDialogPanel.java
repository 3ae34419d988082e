/*
 * A BorderPane with the header-dialog-panel style class, an optional header on top and the content
 * in the center.
 */
package com.gluonhq.impl.charm.glisten.control.skin;

import javafx.scene.Node;
import javafx.scene.layout.BorderPane;

public class HeaderDialogPanel extends BorderPane {

    public HeaderDialogPanel() {
        this(null, null);
    }
    
    public HeaderDialogPanel(final Node header, final Node content) {
        getStyleClass().add("header-dialog-panel");
        
        setHeader(header);
        setCenter(content);
    }
    
    /**
     * A null header is ignored, so any existing top node stays in place.
     */
    public final void setHeader(Node header) {
        if (header != null) {
            header.getStyleClass().add("header");
            setTop(header);
        }
    }
}
