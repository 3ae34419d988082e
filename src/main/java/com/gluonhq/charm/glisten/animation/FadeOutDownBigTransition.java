/*
 * Slides a node from its place down to one scene height below, using SlideTransition with
 * direction (0, 1) as a leaving move, optionally fading it out.
 */
package com.gluonhq.charm.glisten.animation;

import javafx.scene.Node;
import javafx.util.Duration;

/**
 * Moves a node down, out beyond the bottom edge of its scene.
 */
public class FadeOutDownBigTransition extends SlideTransition {

    /**
     * @param node the node to move
     * @param fade whether its opacity changes too
     */
    public FadeOutDownBigTransition(Node node, boolean fade) {
        // A null duration makes SlideTransition fall back to its 400 ms default.
        this(node, fade, null);
    }

    /**
     * @param node the node to move
     * @param fade whether its opacity changes too
     * @param duration the length of the move
     */
    public FadeOutDownBigTransition(Node node, boolean fade, Duration duration) {
        super(node, fade, duration, 0, 1, false);
    }
}
