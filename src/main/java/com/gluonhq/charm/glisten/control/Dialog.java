/*
 * Keeps one set of title, content and buttons and shows them in one of two ways fixed at
 * construction: a DialogView over the application, or a FullScreenDialogView registered as a
 * temporary view and switched to. show and hide start and end each showing. hidden runs on the
 * HIDDEN lifecycle event of whichever view was used: it clears the showing flag, drops the
 * temporary view factory and ends the nested event loop that showAndWait may have entered.
 */
package com.gluonhq.charm.glisten.control;

import com.gluonhq.charm.glisten.application.AppManager;

import java.util.Optional;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/**
 * A modal dialog with a title, a content and a row of buttons, shown centred over the application
 * (or, made full screen, as a view of its own). Its result is what the buttons set with
 * {@link #setResult(Object)} before hiding it; a dialog hidden without one gives an empty result.
 * @param <T> the type of the result
 */
public class Dialog<T> {

    /** The dialog's box; its centre is the VBox of title, content and buttons. */
    protected final BorderPane rootNode = new BorderPane();

    private final VBox box = new VBox();
    private final HBox buttonBar = new HBox();
    private final ObservableList<ButtonBase> buttons = FXCollections.observableArrayList();
    private final boolean fullscreen;
    private DialogView dialogView;
    private FullScreenDialogView fullScreenView;
    /**
     * Set by show and cleared only by hidden, so a second show while showing does nothing.
     */
    private boolean showing;
    /**
     * True only while showAndWait is inside its nested event loop, so hidden knows whether there
     * is a loop to exit.
     */
    private boolean waiting;
    /**
     * Reset to null by every show.
     */
    private T result;

    public Dialog() {
        this(false);
    }

    /**
     * @param fullscreen whether the dialog fills the application as a view of its own
     */
    public Dialog(boolean fullscreen) {
        this.fullscreen = fullscreen;
        rootNode.getStyleClass().add("dialog");
        box.getStyleClass().add("container");
        buttonBar.getStyleClass().add("dialog-button-bar");
        buttonBar.setAlignment(Pos.CENTER_RIGHT);
        rootNode.setCenter(box);
        // The button bar mirrors the buttons list after every change.
        buttons.addListener((javafx.beans.InvalidationListener) o -> buttonBar.getChildren().setAll(buttons));
        // Any change to the title, the content or the buttons rebuilds the box.
        title.addListener(o -> layoutBox());
        content.addListener(o -> layoutBox());
        buttons.addListener((javafx.beans.InvalidationListener) o -> layoutBox());
    }

    private void layoutBox() {
        // In full screen, the parts are handed to FullScreenDialogView in show, so the box is
        // never filled.
        if (fullscreen) {
            return;
        }
        // Rebuilt from scratch, so the order is always title, content, button bar, and any absent
        // part is skipped.
        box.getChildren().clear();
        if (getTitle() != null) {
            box.getChildren().add(getTitle());
        }
        if (getContent() != null) {
            box.getChildren().add(getContent());
        }
        if (!buttons.isEmpty()) {
            box.getChildren().add(buttonBar);
        }
    }

    private final ObjectProperty<Node> title = new SimpleObjectProperty<>(this, "title");
    public final ObjectProperty<Node> titleProperty() { return title; }
    public final Node getTitle() { return title.get(); }
    public final void setTitle(Node value) {
        // Tags the node for title styling; a null title is allowed and drops the title from the
        // box.
        if (value != null) {
            value.getStyleClass().add("dialog-title");
        }
        title.set(value);
    }

    private final ObjectProperty<Node> content = new SimpleObjectProperty<>(this, "content");
    public final ObjectProperty<Node> contentProperty() { return content; }
    public final Node getContent() { return content.get(); }
    public final void setContent(Node value) { content.set(value); }

    /** The buttons, shown in a row under the content (in the app bar when full screen). */
    public final ObservableList<ButtonBase> getButtons() {
        return buttons;
    }

    private final BooleanProperty autoHide = new SimpleBooleanProperty(this, "autoHide", true);
    /** Whether a press outside the dialog hides it; true by default. */
    public final BooleanProperty autoHideProperty() { return autoHide; }
    public final boolean isAutoHide() { return autoHide.get(); }
    public final void setAutoHide(boolean value) { autoHide.set(value); }

    public final void setResult(T value) {
        result = value;
    }

    public final boolean isShowing() {
        return showing;
    }

    /** Shows the dialog with no result set yet. */
    public void show() {
        // A second show while showing is ignored, so the result is not reset while the dialog is
        // open.
        if (showing) {
            return;
        }
        showing = true;
        // Cleared so that a result from an earlier showing is not returned for this one.
        result = null;
        if (fullscreen) {
            // The name comes from this dialog's identity hash; hidden later removes the factory
            // under the view's name.
            String name = "dialog-fullscreen-" + System.identityHashCode(this);
            // A new full-screen view is built on every show, holding the title, content and
            // buttons as they are now; later calls to setTitle or setContent, and later changes to
            // the buttons list, do not reach it.
            fullScreenView = new FullScreenDialogView(name);
            fullScreenView.setTitle(getTitle());
            fullScreenView.setContent(getContent());
            fullScreenView.getButtons().setAll(buttons);
            fullScreenView.setOnCloseButtonPressed(e -> hide());
            // AppManager fires HIDDEN on this view when another view replaces it, and that ends
            // the showing.
            fullScreenView.addEventHandler(LifecycleEvent.HIDDEN, e -> hidden());
            // Registered as a factory that returns this one view and then switched to with USE, so
            // it enters the history and the back action leaves it.
            AppManager.getInstance().addViewFactory(name, () -> fullScreenView);
            AppManager.getInstance().switchView(name);
        } else {
            // The overlay view is created once and reused for every later show.
            if (dialogView == null) {
                dialogView = new DialogView(rootNode, this);
                dialogView.addEventHandler(LifecycleEvent.HIDDEN, e -> hidden());
            }
            dialogView.show();
        }
    }

    /**
     * Shows the dialog and waits, processing events, until it is hidden.
     * @return the result set before it was hidden, or empty
     */
    public Optional<T> showAndWait() {
        show();
        if (showing) {
            waiting = true;
            // Blocks this call while events keep being processed; it returns when hidden exits the
            // loop keyed by this dialog.
            Platform.enterNestedEventLoop(this);
        }
        // A dialog hidden without setResult gives empty, because show reset the result.
        return Optional.ofNullable(result);
    }

    /** Hides the dialog; a full-screen dialog goes back to the view before it. */
    public void hide() {
        // Hiding a dialog that is not showing does nothing.
        if (!showing) {
            return;
        }
        if (fullscreen) {
            // Going back replaces the full-screen view, and the HIDDEN event it then receives runs
            // hidden.
            AppManager.getInstance().switchToPreviousView();
        } else {
            dialogView.hide();
        }
    }

    private void hidden() {
        showing = false;
        if (fullscreen) {
            // Drops the temporary factory and its cached view, so every show registers a fresh
            // one.
            AppManager.getInstance().removeViewFactory(fullScreenView.getName());
        }
        if (waiting) {
            // Cleared before exiting, so a later hidden with no caller waiting does not try to
            // exit a loop.
            waiting = false;
            // HIDDEN comes from an animation; the wait ends from the event queue, after it.
            Platform.runLater(() -> Platform.exitNestedEventLoop(this, null));
        }
    }
}
