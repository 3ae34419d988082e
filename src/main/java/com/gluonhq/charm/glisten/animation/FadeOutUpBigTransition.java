/*
 * Slides a node from its place up to one scene height above, using SlideTransition with direction
 * (0, -1) as a leaving move, optionally fading it out.
 */
package com.gluonhq.charm.glisten.animation;

import javafx.scene.Node;
import javafx.util.Duration;

/**
 * Moves a node up, out beyond the top edge of its scene.
 */
public class FadeOutUpBigTransition extends SlideTransition {

    /**
     * @param node the node to move
     * @param fade whether its opacity changes too
     * @param duration the length of the move
     */
    public FadeOutUpBigTransition(Node node, boolean fade, Duration duration) {
        super(node, fade, duration, 0, -1, false);
    }
}
