/*
 * Holds a transient message's text, display time and id as observable JavaFX properties, and
 * leaves showing and cancelling to subclasses. The duration starts as null, so a subclass that
 * times its message has to set one itself, as Snackbar does with LENGTH_LONG in its constructor.
 */
package com.gluonhq.charm.glisten.control;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.util.Duration;

public abstract class Message {
    
    /**
     * Duration's constructor takes milliseconds, so the short and long lengths are 2 and 3.5
     * seconds.
     */
    public static final Duration LENGTH_SHORT = new Duration(2000);
    public static final Duration LENGTH_LONG = new Duration(3500);
    
    private final StringProperty message = new SimpleStringProperty();

    public final void setMessage(String text) {
        message.set(text);
    }

    public final String getMessage() {
        return message.get();
    }

    public final StringProperty messageProperty() {
        return message;
    }
    
    private final ObjectProperty<Duration> duration = new SimpleObjectProperty<>();

    public final void setDuration(Duration duration) {
        this.duration.set(duration);
    }

    public final Duration getDuration() {
        return duration.get();
    }

    public final ObjectProperty<Duration> durationProperty() {
        return duration;
    }
    
    private final StringProperty id = new SimpleStringProperty();

    /**
     * The id of the message.
     *
     * @return the id property
     */
    public final StringProperty idProperty() {
        return id;
    }

    public final void setId(String id) {
        // For a String property, setValue has the same effect as set, so this matches the other
        // setters.
        this.id.setValue(id);
    }

    public final String getId() {
        return id.get();
    }
    
    public abstract void show();
    
    public abstract void cancel();
}
