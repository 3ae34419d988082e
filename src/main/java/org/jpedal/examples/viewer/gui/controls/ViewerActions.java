/*
 * Declares three void, argument-less actions for viewer components.
 */
package org.jpedal.examples.viewer.gui.controls;

public interface ViewerActions {

    void reset();

    void refresh();

    void clear();
}
