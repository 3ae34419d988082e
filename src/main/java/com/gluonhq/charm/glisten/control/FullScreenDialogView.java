/*
 * Shows content as a full-screen dialog: while the view updates the shared app bar, it marks the
 * bar with the "dialog-fullscreen" style, puts a clear-icon close button in the navigation slot,
 * and shows its title and buttons. Once the view is hidden, the style is taken off the bar again.
 */
package com.gluonhq.charm.glisten.control;

import com.gluonhq.charm.glisten.application.AppManager;
import com.gluonhq.charm.glisten.mvc.View;
import com.gluonhq.charm.glisten.visual.MaterialDesignIcon;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;

class FullScreenDialogView extends View {

    private Node title;
    private final Region closeButton;
    private String name;
    private final ObservableList<ButtonBase> buttons;

    public FullScreenDialogView(String name) {
        this.name = name;
        closeButton = MaterialDesignIcon.CLEAR.button();
        buttons = FXCollections.observableArrayList();
        getStyleClass().add("dialog-fullscreen");
        closeButton.getStyleClass().add("close-button");
        // Undoes the style class added in updateAppBar, because the app bar is shared with the
        // views shown after this one.
        addEventHandler(LifecycleEvent.HIDDEN, e -> AppManager.getInstance().getAppBar().getStyleClass().remove("dialog-fullscreen"));
    }

    @Override
    protected void updateAppBar(AppBar appBar) {
        appBar.getStyleClass().add("dialog-fullscreen");
        appBar.setNavIcon(closeButton);
        appBar.setTitle(title);
        // The title and buttons are copied at this moment, so later changes reach the bar only
        // when updateAppBar runs again.
        appBar.getActionItems().setAll(buttons);
    }

    String getName() {
        return name;
    }

    public final ObservableList<ButtonBase> getButtons() {
        return buttons;
    }

    public final void setTitle(Node title) {
        this.title = title;
    }

    public final void setContent(Node content) {
        setCenter(content);
    }

    /**
     * The handler fires on mouse press, not on a full click.
     */
    public final void setOnCloseButtonPressed(EventHandler<MouseEvent> eventHandler) {
        closeButton.setOnMousePressed(eventHandler);
    }

}
