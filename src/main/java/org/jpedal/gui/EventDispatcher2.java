package org.jpedal.gui;

/**
 * Single untyped entry point: the event name plus an argument array.
 */
public interface EventDispatcher2 {

    /**
     * Use this method to dispatch events
     */

    public void dispatchEvent(String eventRequired,Object[] arguments);
}
