/*
 * Fades a node out by setting its opacity to 1 minus the animation fraction, so it goes from 1 to
 * 0 over the cycle, which lasts 300 ms unless another duration is given.
 */
package com.gluonhq.charm.glisten.animation;

import javafx.animation.Transition;
import javafx.scene.Node;
import javafx.util.Duration;

/**
 * Fades a node out, from opaque to transparent.
 */
public class FadeOutTransition extends Transition {

    private final Node node;

    public FadeOutTransition(Node node) {
        this(node, Duration.millis(300));
    }

    public FadeOutTransition(Node node, Duration duration) {
        this.node = node;
        setCycleDuration(duration);
    }

    @Override
    protected void interpolate(double frac) {
        node.setOpacity(1 - frac);
    }
}
