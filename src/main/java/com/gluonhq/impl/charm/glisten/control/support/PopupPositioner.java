/*
 * Computes the scene position for a popup beside a node. It is aligned with the node's left edge,
 * or its right edge for RIGHT, and kept inside the left and top margins. It moves above the node
 * when it would overflow the bottom.
 */
package com.gluonhq.impl.charm.glisten.control.support;

import com.gluonhq.charm.glisten.layout.layer.PopupView;

import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.Scene;

public class PopupPositioner {

    public static Point2D computePosition(Node node,
            Node popup,
            Insets margins,
            PopupView.PopupSide side,
            double offsetY) {
        
        Scene scene = node.getScene();
        double sceneWidth = scene.getWidth();
        double sceneHeight = scene.getHeight();
        Bounds nodeBounds = node.getLocalToSceneTransform()
                .transform(node.getLayoutBounds());
        
        double mt = margins.getTop(),
               mr = margins.getRight(),
               ml = margins.getLeft();

        double prefWidth = popup.prefWidth(-1);
        double prefHeight = popup.prefHeight(prefWidth);
            
        double x = Math.max(nodeBounds.getMinX(), ml);
        if (side == PopupView.PopupSide.RIGHT) {
            // With maxX 300, scene width 360, right margin 8 and width 200, x is 100; a result at
            // or below the left margin falls back to it.
            double possibleX = Math.min(nodeBounds.getMaxX(), sceneWidth - mr) - prefWidth;
            x =  possibleX > ml ? possibleX : ml;
        }
        
        double y = Math.max(nodeBounds.getMinY() + offsetY, mt);
        
        // Flips only when the node's vertical centre is below the scene's middle, since maxY +
        // minY exceeds sceneHeight.
        if (y + prefHeight > sceneHeight
                && nodeBounds.getMaxY() > sceneHeight - nodeBounds.getMinY()) {

            y = nodeBounds.getMaxY() - offsetY - prefHeight - margins.getBottom();
        }

        return new Point2D(x,y);
    }

}
