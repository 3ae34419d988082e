/*
 * A BorderPane whose center holds the view's content. The constructor hooks the SHOWING lifecycle
 * event to updateAppBar with the application's app bar, so subclasses fill the bar by overriding
 * that method rather than adding handlers.
 */
package com.gluonhq.charm.glisten.mvc;

import com.gluonhq.charm.glisten.application.AppManager;
import com.gluonhq.charm.glisten.control.AppBar;
import com.gluonhq.charm.glisten.control.LifecycleEvent;

import javafx.scene.Node;
import javafx.scene.layout.BorderPane;

/**
 * A screen of the application. The AppManager shows one view at a time under the {@link AppBar},
 * fires the LifecycleEvent types on it as it switches, and lets it fill the app bar through
 * {@link #updateAppBar(AppBar)}.
 */
public class View extends BorderPane {

    public View() {
        // Starts with no center content.
        this(null);
    }

    public View(Node content) {
        super(content);
        getStyleClass().add("view");
        // Registered once per view; the app bar is fetched from AppManager each time the event
        // fires, not when the view is built.
        addEventHandler(LifecycleEvent.SHOWING, e -> updateAppBar(AppManager.getInstance().getAppBar()));
    }

    /**
     * Called each time this view is switched to (on its SHOWING event), after the app bar has
     * been cleared.
     * @param appBar the application's app bar
     */
    protected void updateAppBar(AppBar appBar) {
    }
}
