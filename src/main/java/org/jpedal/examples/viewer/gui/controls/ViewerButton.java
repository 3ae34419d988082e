/*
 * Declares a button contract covering icon loading, visibility, enablement, font and name. Its
 * integer ID can be read but not set.
 */
package org.jpedal.examples.viewer.gui.controls;

import java.awt.Font;
import java.net.URL;

import javax.swing.ImageIcon;

public interface ViewerButton {

    void loadIcon(URL iconUrl, int i, String s);

    void setVisible(boolean isVisible);

    void setEnabled(boolean isEnabled);

    boolean isEnabled();

    void setIcon(ImageIcon icon);

    void setFont(Font font);

    int getID();

    void setName(String string);
}
