/*
 * Declares a combo box contract whose selection is read or written by index or by item. Its
 * integer ID can be set but not read back.
 */
package org.jpedal.examples.viewer.gui.controls;

import java.awt.Color;
import java.awt.Dimension;

public interface ViewerComboBox {
    void setSelectedIndex(int i);

    void setBackground(Color color);

    void setEditable(boolean b);

    void setPreferredSize(Dimension dimension);

    void setID(int i);

    void setToolTipText(String text);

    void setEnabled(boolean b);

    int getSelectedIndex();

    void setSelectedItem(Object o);

    Object getSelectedItem();

    void setVisible(boolean b);
}
