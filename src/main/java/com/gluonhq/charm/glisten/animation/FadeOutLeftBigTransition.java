/*
 * Slides a node from its place to one scene width further left, using SlideTransition with
 * direction (-1, 0) as a leaving move, optionally fading it out.
 */
package com.gluonhq.charm.glisten.animation;

import javafx.scene.Node;
import javafx.util.Duration;

/**
 * Moves a node out beyond the left edge of its scene.
 */
public class FadeOutLeftBigTransition extends SlideTransition {

    /**
     * @param node the node to move
     * @param fade whether its opacity changes too
     * @param duration the length of the move
     */
    public FadeOutLeftBigTransition(Node node, boolean fade, Duration duration) {
        super(node, fade, duration, -1, 0, false);
    }
}
