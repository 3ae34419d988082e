/*
 * Declares a tree view that turns DOM nodes into Swing tree nodes. addNodes takes an object
 * reference count and returns an int.
 */
package org.jpedal.examples.viewer.gui.controls;

import java.awt.Dimension;

import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.dom.Node;

public interface TreeView {

    Object getTree();

    DefaultMutableTreeNode getLastSelectedPathComponent();

    String getLocalizedString(String titleName);

    void setMinimumSize(Dimension minimumSize);

    void expandAll();

    int addNodes(Node node, DefaultMutableTreeNode top,int objRefCount);

    void addNode(Node node);

    String getNodeName(int i);
}
