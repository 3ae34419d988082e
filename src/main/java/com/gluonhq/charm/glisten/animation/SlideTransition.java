/*
 * Base of the edge slides: each frame it offsets the node by one full scene width or height along
 * its direction, scaled by how far the node is from its place, and it can tie opacity to the same
 * amount. Subclasses only choose the direction and whether the node enters or leaves.
 */
package com.gluonhq.charm.glisten.animation;

import javafx.animation.Transition;
import javafx.scene.Node;
import javafx.util.Duration;

/**
 * Moves a node in from, or out to, beyond an edge of its scene (the "Big" transitions), optionally
 * fading its opacity on the way.
 */
abstract class SlideTransition extends Transition {

    /**
     * Used when a subclass passes a null duration.
     */
    private static final Duration DEFAULT_DURATION = Duration.millis(400);

    private final Node node;
    private final boolean fade;
    private final boolean in;
    private final int dirX;
    private final int dirY;

    /**
     * @param dirX -1 for the left edge, 1 for the right, 0 for none
     * @param dirY -1 for the top edge, 1 for the bottom, 0 for none
     * @param in true to move from the edge to the node's place, false from its place to the edge
     */
    SlideTransition(Node node, boolean fade, Duration duration, int dirX, int dirY, boolean in) {
        this.node = node;
        this.fade = fade;
        this.in = in;
        this.dirX = dirX;
        this.dirY = dirY;
        setCycleDuration(duration == null ? DEFAULT_DURATION : duration);
    }

    @Override
    protected void interpolate(double frac) {
        // away is 1 at the edge and 0 in place, so an entering slide at frac 0.25 is still 0.75 of
        // the way out.
        double away = in ? 1 - frac : frac;
        // The size is read on every frame, so a scene resized during the move is followed; without
        // a scene, the node's own right and bottom bounds in its parent give the distance.
        double width = node.getScene() != null ? node.getScene().getWidth() : node.getBoundsInParent().getMaxX();
        double height = node.getScene() != null ? node.getScene().getHeight() : node.getBoundsInParent().getMaxY();
        node.setTranslateX(dirX * width * away);
        node.setTranslateY(dirY * height * away);
        // With fade, opacity is 1 - away, so the node is clear at the edge and opaque in place;
        // without fade, opacity is forced to 1 on every frame.
        node.setOpacity(fade ? 1 - away : 1);
    }
}
