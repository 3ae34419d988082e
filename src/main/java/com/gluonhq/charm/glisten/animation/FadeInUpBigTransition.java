/*
 * Slides a node up from one scene height below into its place, using SlideTransition with
 * direction (0, 1) as an entering move, optionally fading it in.
 */
package com.gluonhq.charm.glisten.animation;

import javafx.scene.Node;
import javafx.util.Duration;

/**
 * Moves a node up into place from beyond the bottom edge of its scene.
 */
public class FadeInUpBigTransition extends SlideTransition {

    /**
     * @param node the node to move
     * @param fade whether its opacity changes too
     * @param duration the length of the move
     */
    public FadeInUpBigTransition(Node node, boolean fade, Duration duration) {
        super(node, fade, duration, 0, 1, true);
    }
}
