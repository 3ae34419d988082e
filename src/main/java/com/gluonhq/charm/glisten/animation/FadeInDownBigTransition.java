/*
 * Slides a node down from one scene height above into its place, using SlideTransition with
 * direction (0, -1) as an entering move, optionally fading it in.
 */
package com.gluonhq.charm.glisten.animation;

import javafx.scene.Node;
import javafx.util.Duration;

/**
 * Moves a node down into place from beyond the top edge of its scene.
 */
public class FadeInDownBigTransition extends SlideTransition {

    /**
     * @param node the node to move
     * @param fade whether its opacity changes too
     * @param duration the length of the move
     */
    public FadeInDownBigTransition(Node node, boolean fade, Duration duration) {
        super(node, fade, duration, 0, -1, true);
    }
}
