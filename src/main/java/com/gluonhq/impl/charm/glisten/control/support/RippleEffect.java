/*
 * Adds a press ripple to a skinned control: a blurred, translucent circle grows from the pointer
 * and then fades out. The sequence plays the radius timeline, then the fade, and its finish
 * handler resets opacity and radius. Each press runs that handler itself, so an interrupted ripple
 * restarts cleanly. install keeps no reference; the instance lives on through the handler and
 * nodes it attaches.
 */
package com.gluonhq.impl.charm.glisten.control.support;

import javafx.animation.FadeTransition;
import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.SequentialTransition;
import javafx.animation.Timeline;
import javafx.scene.control.SkinBase;
import javafx.scene.effect.BoxBlur;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Rectangle;
import javafx.util.Duration;

/**
 * Wires up ripple effects on its owner when pressed
 */
public class RippleEffect {
    private static final Color RIPPLE_COLOR = new Color(0, 0, 0, 0.11);
    private static final Duration ANIMATION_DURATION = Duration.millis(250);

    private final Circle ripple = new Circle(0.1, RIPPLE_COLOR);
    private final Timeline timeline = new Timeline();
    private final SequentialTransition animation = new SequentialTransition();
    private Rectangle clipShape = new Rectangle();
    private double lastHeight = 0, lastWidth = 0;
    private Region region;

    public static void install(SkinBase<?> skin) {
        new RippleEffect(skin);
    }

    private RippleEffect(SkinBase<?> skin) {
        region = skin.getSkinnable();
        region.addEventHandler(MouseEvent.MOUSE_PRESSED,
                (MouseEvent e) -> showRipple(e.getX(), e.getY()));

        // Index 0 keeps the circle behind the skin's other children, so it draws under the
        // control's content.
        skin.getChildren().add(0, ripple);
        ripple.setOpacity(0.0);
        ripple.setEffect(new BoxBlur(3,3,2));

        FadeTransition fill = new FadeTransition(ANIMATION_DURATION, ripple);
        fill.setInterpolator(Interpolator.EASE_OUT);
        fill.setFromValue(1.0);
        fill.setToValue(0);

        animation.getChildren().addAll(timeline, fill);
        animation.setOnFinished((e) -> {
            ripple.setOpacity(0);
            ripple.setRadius(0.1);
        });
    }

    private void showRipple(double x, double y) {
        animation.stop();
        // The handler ignores its event, so null is passed to reset the circle at once instead of
        // waiting for the stopped animation to finish.
        animation.getOnFinished().handle(null);
        ripple.setCenterX(x);
        ripple.setCenterY(y);
        
        double w = region.getWidth(), h = region.getHeight();

        // Clip size and target radius depend only on the region's size, so they are rebuilt only
        // when it changes.
        if (w != lastWidth || h != lastHeight) {
            lastWidth = w;
            lastHeight = h;
            clipShape.setWidth(w);
            clipShape.setHeight(h);
            try {
                // Uses the first background fill's corner radii; with no background or no fills
                // the exception is swallowed and the clip assignment is skipped.
                CornerRadii r = region.getBackground().getFills().get(0).getRadii();

                clipShape.setArcHeight(r.getTopLeftHorizontalRadius());
                clipShape.setArcWidth(r.getTopLeftHorizontalRadius());
                ripple.setClip(clipShape);
            } catch (Exception notImportant) {}
            
            // A 200 by 48 region gives a final radius of 0.45 × 200 = 90.
            double radius = 0.45*Math.max(h,w);

            KeyValue endKey = new KeyValue(ripple.radiusProperty(), radius,
                    Interpolator.EASE_OUT);
            KeyFrame endFrame = new KeyFrame(ANIMATION_DURATION, endKey);
            timeline.getKeyFrames().clear();
            timeline.getKeyFrames().add(endFrame);
        }
        animation.playFromStart();
    }
}
