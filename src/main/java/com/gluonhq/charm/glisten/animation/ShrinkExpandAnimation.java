/*
 * Scales a node uniformly over a fixed 200 ms, either growing it from zero to full size or
 * shrinking it from full size to zero.
 */
package com.gluonhq.charm.glisten.animation;

import javafx.animation.Transition;
import javafx.scene.Node;
import javafx.util.Duration;

/**
 * Scales a node up from nothing to its size (expand) or down from its size to nothing (shrink).
 */
public class ShrinkExpandAnimation extends Transition {

    private final Node node;
    private final boolean expand;

    public ShrinkExpandAnimation(Node node, boolean expand) {
        this.node = node;
        this.expand = expand;
        setCycleDuration(Duration.millis(200));
    }

    @Override
    protected void interpolate(double frac) {
        // Expanding at frac 0.25 gives scale 0.25, while shrinking gives 0.75; both axes get the
        // same value, so the aspect ratio is kept.
        double scale = expand ? frac : 1 - frac;
        node.setScaleX(scale);
        node.setScaleY(scale);
    }
}
