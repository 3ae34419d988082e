/*
 * Fades a node in by setting its opacity to the animation fraction, so it goes from 0 to 1 over
 * the cycle, which lasts 300 ms unless another duration is given.
 */
package com.gluonhq.charm.glisten.animation;

import javafx.animation.Transition;
import javafx.scene.Node;
import javafx.util.Duration;

/**
 * Fades a node in, from transparent to opaque.
 */
public class FadeInTransition extends Transition {

    private final Node node;

    public FadeInTransition(Node node) {
        this(node, Duration.millis(300));
    }

    public FadeInTransition(Node node, Duration duration) {
        this.node = node;
        setCycleDuration(duration);
    }

    @Override
    protected void interpolate(double frac) {
        node.setOpacity(frac);
    }
}
