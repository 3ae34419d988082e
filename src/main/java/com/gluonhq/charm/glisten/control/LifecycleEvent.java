/*
 * Defines one event class with an ANY supertype and four subtypes under it, so a handler added for
 * ANY receives all four.
 */
package com.gluonhq.charm.glisten.control;

import javafx.event.Event;
import javafx.event.EventTarget;
import javafx.event.EventType;

/**
 * Fired on views and layers as they are shown and hidden.
 */
public class LifecycleEvent extends Event {

    /**
     * Parented to Event.ANY, so these events pass through the normal JavaFX dispatch chain like
     * any other event.
     */
    public static final EventType<LifecycleEvent> ANY = new EventType<>(Event.ANY, "LIFECYCLE");
    public static final EventType<LifecycleEvent> SHOWING = new EventType<>(ANY, "LIFECYCLE_SHOWING");
    public static final EventType<LifecycleEvent> SHOWN = new EventType<>(ANY, "LIFECYCLE_SHOWN");
    public static final EventType<LifecycleEvent> HIDING = new EventType<>(ANY, "LIFECYCLE_HIDING");
    public static final EventType<LifecycleEvent> HIDDEN = new EventType<>(ANY, "LIFECYCLE_HIDDEN");

    /**
     * @param source the view or layer, which is also the target
     * @param eventType one of the types above
     */
    public LifecycleEvent(EventTarget source, EventType<LifecycleEvent> eventType) {
        // Passing source twice makes the event's source and target the same object, as the
        // constructor takes no separate target.
        super(source, source, eventType);
    }
}
