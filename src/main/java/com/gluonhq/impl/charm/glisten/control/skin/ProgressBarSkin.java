/*
 * Skin for ProgressBar that draws a 3 px track with two segments, a main bar and a tail, placed
 * over it from stored widths and offsets. In determinate mode only the main bar is used, and its
 * width is the clamped progress times the usable width. In indeterminate mode, layoutChildren
 * starts a looping two-second transition that rewrites those widths and offsets on each frame and
 * requests a new layout. Width and progress changes go through updateProgress, which stops any
 * running transition so that the next layout starts a fresh one. The bar colour comes from the
 * -fx-color CSS property, and the track uses a brightened, quarter-opacity variant of it.
 */
package com.gluonhq.impl.charm.glisten.control.skin;

import com.gluonhq.charm.glisten.control.ProgressBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.animation.Animation;
import javafx.animation.Interpolator;
import javafx.animation.Transition;
import javafx.beans.InvalidationListener;
import javafx.css.CssMetaData;
import javafx.css.SimpleStyleableObjectProperty;
import javafx.css.Styleable;
import javafx.css.StyleableObjectProperty;
import javafx.css.StyleableProperty;
import javafx.css.converter.PaintConverter;
import javafx.geometry.Insets;
import javafx.scene.control.Control;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.util.Duration;

public class ProgressBarSkin extends SkinBase<ProgressBar> {

    /**
     * Styleable through colorMetaData; it holds the default colour until CSS supplies another.
     */
    private StyleableObjectProperty<Paint> color = new SimpleStyleableObjectProperty<>(colorMetaData, 
            this, "color", Paint.valueOf(DEFAULT_COLOR));
    
    private final static double BAR_MIN_WIDTH_RATIO = 0.1;
    /**
     * The indeterminate cycle is divided into phases at multiples and half-multiples of this 0.25
     * fraction.
     */
    private final static double BAR_TRANSITION_FRACTION = 1.0 / 4.0;

    private final static String DEFAULT_COLOR = "#3C87EE";
    private StackPane track;
    private StackPane bar;
    private StackPane tailBar;
    /**
     * Geometry of the two segments in pixels, read by layoutChildren. Offsets are measured from
     * the track's left edge.
     */
    private double barWidth;
    private double tailWidth;
    private double barOffset;
    private double tailOffset;
    private Animation indeterminateTransition;

    public ProgressBarSkin(ProgressBar control) {
        super(control);
        
        // The track colour is derived from the bar colour only when one is set.
        Color trackColor = null;
        Color barColor = (Color) color.get();
        if (barColor != null) {
            trackColor = toTrackColor(barColor);
        }
        
        track = new StackPane();
        track.setPrefHeight(3);
        track.getStyleClass().setAll("pb-track");
        track.setBackground(new Background(new BackgroundFill(trackColor, CornerRadii.EMPTY, Insets.EMPTY)));
        bar = new StackPane();
        bar.setPrefHeight(3);
        bar.getStyleClass().setAll("pb-bar");
        bar.setBackground(new Background(new BackgroundFill(barColor, CornerRadii.EMPTY, Insets.EMPTY)));
        tailBar = new StackPane();
        tailBar.setPrefHeight(3);
        tailBar.getStyleClass().setAll("pb-bar");
        tailBar.setBackground(new Background(new BackgroundFill(barColor, CornerRadii.EMPTY, Insets.EMPTY)));
        getChildren().setAll(track, bar, tailBar);

        // A null colour leaves the existing fills in place.
        color.addListener((obs, ov, nv) -> {
            if (nv != null) {
                track.setBackground(new Background(new BackgroundFill(toTrackColor((Color) nv), CornerRadii.EMPTY, Insets.EMPTY)));
                bar.setBackground(new Background(new BackgroundFill(nv, CornerRadii.EMPTY, Insets.EMPTY)));
                tailBar.setBackground(new Background(new BackgroundFill(nv, CornerRadii.EMPTY, Insets.EMPTY)));
            }
        });
        
        // Width and progress changes both recompute the geometry; the bar width stays 0 until the
        // first such change.
        InvalidationListener listener = valueModel -> {
            updateProgress();
        };
        control.widthProperty().addListener(listener);
        control.progressProperty().addListener(listener);

        control.requestLayout();
    }

    private Color toTrackColor(Color barColor) {
        // Keeps hue and saturation, multiplies brightness by 10 (capped at full brightness) and
        // multiplies opacity by 0.25.
        return barColor.deriveColor(0, 1.0, 10.0, 0.25);
    }

    /**
     * Remembers the mode seen by the previous updateProgress call. The determinate width is then
     * recomputed on the call that switches into indeterminate mode and skipped on later calls.
     */
    private boolean wasIndeterminate = false;

    private void updateProgress() {
        ProgressBar control = getSkinnable();
        boolean indeterminate = control.isIndeterminate();

        // Discarding the transition and zeroing the geometry lets layoutChildren create a new
        // transition, which reads the track width afresh.
        if (indeterminateTransition != null) {
            indeterminateTransition.stop();
            indeterminateTransition = null;
            barWidth = 0;
            barOffset = 0;
            tailWidth = 0;
            tailOffset = 0;
        }
        if (!indeterminate || !wasIndeterminate) {
            double newProgress = Math.min(1, Math.max(0, control.getProgress()));
            // The cast truncates only the usable width, and the factors 2.0 and /2 cancel. A width
            // of 200.7 with no insets at progress 0.5 gives 200 * 2.0 * 0.5 / 2 = 100.
            barWidth = (int)(
                        control.getWidth() - snappedLeftInset() - snappedRightInset()) * 2.0
                        * newProgress / 2;
        }
        wasIndeterminate = indeterminate;
        getSkinnable().requestLayout();
    }

    @Override
    protected void layoutChildren(double x, double y, double w, double h) {
        // The track is resized first so that a transition created below reads the current track
        // width.
        track.resizeRelocate(x, y, w, h);
        bar.resizeRelocate(x + barOffset, y, barWidth, h);
        tailBar.resizeRelocate(x + tailOffset, y, tailWidth, h);

        // Starting the transition here means it begins only once the control is laid out in
        // indeterminate mode.
        if (getSkinnable().isIndeterminate() && (indeterminateTransition == null)) {
            createIndeterminateTimeline();
        }
    }

    /**
     * Never narrower than 100 px.
     */
    @Override protected double computePrefWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
        return Math.max(100, leftInset + bar.prefWidth(getSkinnable().getWidth()) + rightInset);
    }

    @Override protected double computePrefHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        return topInset + bar.prefHeight(width) + bottomInset;
    }

    /**
     * Maximum sizes equal preferred sizes, so containers do not stretch the control beyond them.
     */
    @Override protected double computeMaxWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
        return getSkinnable().prefWidth(height);
    }

    @Override protected double computeMaxHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        return getSkinnable().prefHeight(width);
    }

    private void createIndeterminateTimeline() {
        indeterminateTransition = new IndeterminateTransition(this);
        indeterminateTransition.play();
    }

    private static class IndeterminateTransition extends Transition {

        /**
         * Held weakly so the running animation does not keep the skin reachable. Once the skin is
         * collected, the next frame stops the transition.
         */
        private final WeakReference<ProgressBarSkin> skinRef;
        /**
         * Captured once at construction; a width change replaces the whole transition instead of
         * updating this value.
         */
        double trackLength;

        IndeterminateTransition(ProgressBarSkin skin) {
            skinRef = new WeakReference<>(skin);
            if (skin != null) {
                trackLength = skin.track.getWidth();
            }
            setInterpolator(Interpolator.LINEAR);
            setCycleCount(Animation.INDEFINITE);
            setCycleDuration(Duration.seconds(2));
        }

        /**
         * frac runs from 0 to 1 over the 2 s cycle, and L is the track length. The bar grows to
         * 0.625L by 0.25, then slides until its right end meets the track end at 0.375. It then
         * shrinks to 0 by 0.625, while the tail grows from 0.5. The tail reaches 0.6L near 0.65
         * and moves to offset 0.33L by 0.75. It then shrinks to 0 while sliding to L by 0.9.
         */
        @Override
        protected void interpolate(double frac) {
            ProgressBarSkin skin = skinRef.get();
            if (skin == null) {
                stop();
            } else {
                // Outside indeterminate mode only the offsets are reset here; the widths are left
                // as they are.
                if (!skin.getSkinnable().isIndeterminate()) {
                    skin.barOffset = 0;
                    skin.tailOffset = 0;
                } else {
                    if (frac <= BAR_TRANSITION_FRACTION) // bar growing
                    {
                        skin.barWidth = 2.5 * frac * trackLength;
                    } else if (frac > BAR_TRANSITION_FRACTION && frac <= (2 * BAR_TRANSITION_FRACTION - BAR_TRANSITION_FRACTION/2))  // bar sliding
                    {
                        // From 0.25 to 0.375 the offset rises from 0 to 0.375L, so the 0.625L bar
                        // ends exactly at the track end.
                        skin.barOffset = (frac * 3 - 3 * BAR_TRANSITION_FRACTION) * trackLength;
                    } else if (frac > (2 * BAR_TRANSITION_FRACTION - BAR_TRANSITION_FRACTION/2) && frac <= (3 * BAR_TRANSITION_FRACTION - BAR_TRANSITION_FRACTION/2))  // bar shrinking towards the end, tail starting
                    {
                        // Shrinking runs from 0.375 to 0.625: barFraction goes from 0.625 to 0. The
                        // offset keeps the right end at the track end.
                        double barFraction = (-2.5 * frac + 1.5625);
                        skin.barWidth = barFraction * trackLength;
                        skin.barOffset = (trackLength - barFraction * trackLength);
                        if (frac > 2 * BAR_TRANSITION_FRACTION) {
                            skin.tailWidth = (4 * frac - 2) * trackLength;
                        }
                    } else if (frac > (3 * BAR_TRANSITION_FRACTION-BAR_TRANSITION_FRACTION/2) && frac <= (3 * BAR_TRANSITION_FRACTION)) // tail growing and sliding
                    {
                        if (frac < 0.65) {
                            skin.tailWidth = (4 * frac - 2) * trackLength;
                        }
                        // The offset runs from 0 at 0.625 to 0.33L at 0.75, and the bar is cleared
                        // as the tail takes over.
                        skin.tailOffset = (2.64 * frac - 1.65) * trackLength;

                        skin.barWidth = 0;
                        skin.barOffset = 0;

                    } else if (frac > 3  * BAR_TRANSITION_FRACTION && frac <= (3 * BAR_TRANSITION_FRACTION+1*BAR_TRANSITION_FRACTION * 3/5)) // tail shrinking and sliding
                    {
                        // At 0.75 this gives width 0.6L at an offset of about 0.33L; at 0.9, width
                        // 0 at offset L.
                        skin.tailWidth = (-4 * frac + 3.6) * trackLength;
                        skin.tailOffset = (4.466 * frac - 3.0194) * trackLength;

                    } else if (frac > (3 * BAR_TRANSITION_FRACTION+1*BAR_TRANSITION_FRACTION * 3/5)) {
                        // The last 0.1 of the cycle, 0.2 s, shows an empty track before the cycle
                        // repeats.
                        skin.barWidth = 0;
                        skin.barOffset = 0;
                        skin.tailWidth = 0;
                        skin.tailOffset = 0;
                    }

                }
                skin.getSkinnable().requestLayout();
            }
        }
    }

    /**
     * Connects -fx-color to the color property of the control's current skin. CSS may set it only
     * while that property is unbound.
     */
    private static final CssMetaData<ProgressBar,Paint> colorMetaData = new CssMetaData("-fx-color",
            PaintConverter.getInstance(), Paint.valueOf(DEFAULT_COLOR)) {

        public boolean canBeSet(ProgressBar node) {
            final ProgressBarSkin s = (ProgressBarSkin) node.getSkin();
            return s.color == null || !s.color.isBound();
        }

        public StyleableProperty<Paint> findStyleableProperty(ProgressBar node) {
            final ProgressBarSkin s = (ProgressBarSkin) node.getSkin();
            return s.color;
        }

        @Override
        public StyleableProperty getStyleableProperty(Styleable styleable) {
            return findStyleableProperty((ProgressBar) styleable);
        }
        
        @Override
        public boolean isSettable(Styleable styleable) {
            return canBeSet((ProgressBar) styleable);
        }
    };
    private static final List<CssMetaData<? extends Styleable, ?>> classCssMetaData;
    static {
        // The Control metadata plus -fx-color, built once and exposed read-only.
        final List<CssMetaData<? extends Styleable, ?>> styleables =
                new ArrayList<>(Control.getClassCssMetaData());
        styleables.add(colorMetaData);
        classCssMetaData = Collections.unmodifiableList(styleables);
    }

    /**
     * @return The CssMetaData associated with this class, which may include the
     * CssMetaData of its super classes.
     */
    public static List<CssMetaData<? extends Styleable, ?>> getClassCssMetaData() {
        return classCssMetaData;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<CssMetaData<? extends Styleable, ?>> getCssMetaData() {
        return getClassCssMetaData();
    }

}
