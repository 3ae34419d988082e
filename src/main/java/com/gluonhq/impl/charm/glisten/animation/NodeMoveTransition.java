/*
 * Animates a node's layout position in a single cycle, moving it in a straight line from where it
 * sits when the animation starts running to the end coordinates given through setEndX and setEndY.
 * The start point is read by the status listener, not fixed in the constructor, so each replay
 * starts from the node's current position.
 */
package com.gluonhq.impl.charm.glisten.animation;

import javafx.animation.Animation;
import javafx.animation.Transition;
import javafx.beans.Observable;
import javafx.scene.Node;
import javafx.util.Duration;

public final class NodeMoveTransition extends Transition {

    private final Node node;
    private double startX;
    private double startY;
    /**
     * The end coordinates stay 0 until set, so a transition played without the setters moves the
     * node to the layout origin.
     */
    private double endX;
    private double endY;

    public NodeMoveTransition(Duration duration, Node node) {
        setCycleDuration(duration);
        setCycleCount(1);
        this.node = node;
        
        // Capture the start position whenever the transition starts running
        statusProperty().addListener((Observable o) -> {
            if (getStatus() == Animation.Status.RUNNING) {
                startX = node.getLayoutX();
                startY = node.getLayoutY();
            }
        });
    }
    
 
    public void setEndX(final double value) {
        endX = value;
    }
    
    public void setEndY(final double value) {
        endY = value;
    }

    @Override
    protected void interpolate(double frac) {
        // With startX 10, endX 110 and frac 0.25, dx is 100 and layoutX becomes 10 + 25 = 35.
        final double dx = endX - startX;
        final double dy = endY - startY;
        node.setLayoutX(startX + (dx * frac));
        node.setLayoutY(startY + (dy * frac));
    }
}
