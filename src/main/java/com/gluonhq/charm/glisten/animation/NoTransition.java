/*
 * Changes no property and ends after one millisecond, so its on-finished handlers and anything
 * chained after it still run.
 */
package com.gluonhq.charm.glisten.animation;

import javafx.animation.Transition;
import javafx.util.Duration;

/**
 * Changes nothing; it only finishes, after a moment, so that what waits for a transition runs.
 */
public class NoTransition extends Transition {

    public NoTransition() {
        setCycleDuration(Duration.millis(1));
    }

    @Override
    protected void interpolate(double frac) {
    }
}
