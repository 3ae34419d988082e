/*
 * A Message that shows its text, with an optional action button, through one SnackbarLayer shared
 * by all instances. show and cancel both work on the static pendingMessages queue, which the layer
 * drains each time a snackbar finishes hiding, so only one snackbar is displayed at a time.
 */
package com.gluonhq.charm.glisten.control;

import java.util.LinkedList;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;

public class Snackbar extends Message {

    private static final SnackbarLayer snackBarLayer;
    static {
        snackBarLayer = new SnackbarLayer();
    }
    /**
     * Package-private so SnackbarLayer can take the oldest entry with remove(0); add appends,
     * giving first-in, first-out order.
     */
    static final List<Snackbar> pendingMessages = new LinkedList<>();

    public Snackbar(String message) {
        // An empty action text makes the layer hide the action button, and a null handler is
        // skipped when the button is clicked.
        this(message, "", null);
    }

    public Snackbar(String message, String actionText, EventHandler<ActionEvent> eventHandler) {
        setMessage(message);
        setActionText(actionText);
        setOnAction(eventHandler);
        setDuration(LENGTH_LONG);
    }

    private final StringProperty actionText = new SimpleStringProperty(this, "actionText");

    public final StringProperty actionTextProperty() {
        return actionText;
    }

    public final String getActionText() {
        return actionText.get();
    }

    public final void setActionText(String value) {
        actionText.set(value);
    }

    private final ObjectProperty<EventHandler<ActionEvent>> onAction = new SimpleObjectProperty<>(this, "onAction");

    public final ObjectProperty<EventHandler<ActionEvent>> onActionProperty() {
        return onAction;
    }

    public final EventHandler<ActionEvent> getOnAction() {
        return onAction.get();
    }

    public final void setOnAction(EventHandler<ActionEvent> value) {
        onAction.set(value);
    }
    
    @Override
    public void show() {
        if (snackBarLayer.isShowing()) {
            pendingMessages.add(this);
        } else {
            snackBarLayer.show(this);
        }
    }
    
    @Override
    public void cancel() {
        // A queued snackbar is simply dropped from the queue. Otherwise the layer cancels it only
        // if it is the one currently displayed.
        if (pendingMessages.contains(this)) {
            pendingMessages.remove(this);
        } else {
            snackBarLayer.cancel(this);
        }
    }
}
