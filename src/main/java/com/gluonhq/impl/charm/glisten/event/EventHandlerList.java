package com.gluonhq.impl.charm.glisten.event;

import javafx.event.Event;
import javafx.event.EventHandler;

/**
 * Represents a list of event handlers.  This list uses an internal
 * linked list to keep track of all handlers.
 */
public final class EventHandlerList<T extends Event> {
    /**
     * Linked handlers run in the order they were added, from head to tail; head and tail are null
     * when the list is empty.
     */
    private HandlerNode<T> head;
    private HandlerNode<T> tail;
    private EventHandler<? super T> eventHandler;

    /**
     * This is the default event handler for the owner of this list.
     */
    public void setEventHandler(EventHandler<? super T> eventHandler) {
        this.eventHandler = eventHandler;
    }

    public EventHandler<? super T> getEventHandler() {
        return eventHandler;
    }

    /**
     * Dispatches the event to each of the handlers in the linked
     * list in the order they were added. After that it is dispatched
     * to a handler on the owner itself (if it has one).
     */
    public void dispatch(Event e) {
        HandlerNode<T> current = head;
        // Nodes flagged as removed are unlinked here, during the walk. removeNode leaves the
        // node's own next pointer untouched, so reading current.next afterwards still moves on to
        // the following node.
        while (current != null) {
            if (current.isRemoved()) {
                removeNode(current);
            } else {
                current.dispatchCaptured((T) e);
            }
            current = current.next;
        }

        // The owner's handler always runs after every linked handler, and only when one has been
        // set.
        if (eventHandler != null) {
            ((EventHandler) eventHandler).handle(e);
        }
    }

    /**
     * Walks the list the same way as dispatch but calls the bubbling side of each node, and never
     * calls the owner's handler.
     */
    public void dispatchToNodes(Event e) {
        HandlerNode<T> current = head;
        while (current != null) {
            if (current.isRemoved()) {
                removeNode(current);
            } else {
                current.dispatchBubbled((T) e);
            }
            current = current.next;
        }
    }

    /**
     * Unlinking the first or last node moves head or tail. Unlinking the only node leaves both
     * null.
     */
    private void removeNode(HandlerNode<T> node) {
        HandlerNode<T> prev = node.previous;
        HandlerNode<T> next = node.next;

        if (prev != null) {
            prev.next = next;
        } else {
            head = next;
        }

        if (next != null) {
            next.previous = prev;
        } else {
            tail = prev;
        }
    }

    private static abstract class HandlerNode<U extends Event> {
        private HandlerNode<U> next;
        private HandlerNode<U> previous;

        public abstract boolean handles(EventHandler<? super U> eventHandler, boolean capture);

        public abstract void dispatchCaptured(U e);

        public abstract void dispatchBubbled(U e);

        public abstract boolean isRemoved();
    }
}
