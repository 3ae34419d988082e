package com.gluonhq.impl.charm.glisten.control.skin;

import com.gluonhq.charm.glisten.control.ProgressIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.animation.Animation;
import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.css.CssMetaData;
import javafx.css.SimpleStyleableObjectProperty;
import javafx.css.Styleable;
import javafx.css.StyleableObjectProperty;
import javafx.css.StyleableProperty;
import javafx.css.converter.PaintConverter;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.SkinBase;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Arc;
import javafx.util.Duration;

/**
 * Skin for {@link ProgressIndicator} that draws a single arc, spinning when indeterminate.
 */
public class ProgressIndicatorSkin extends SkinBase<ProgressIndicator> {

    /**
     * Styleable backing for the "-fx-color" CSS property; the listener in initArc copies each
     * non-null value to the arc's stroke.
     */
    private StyleableObjectProperty<Paint> color = new SimpleStyleableObjectProperty<Paint>(COLOR_META_DATA, this, "color", Paint.valueOf(DEFAULT_COLOR));

    /**
     * Seconds per spin segment. The four key frames of a segment end at +1.1 s, so the last 0.3 s
     * leads into the next segment.
     */
    private final static double SEGMENT_DURATION = 1.4;
    /**
     * Degrees the start angle moves back per segment. A segment ends at startAngle - 435, and the
     * next one begins at startAngle - 495.
     */
    private final static int ROTATION_STEP = 450;
    private final static String DEFAULT_COLOR = "#3C87EE";

    private final BooleanProperty indeterminate = new SimpleBooleanProperty(false);

    /**
     * False until the first layout, and reset whenever indeterminate changes. layoutChildren then
     * restarts the mode that matches the new state.
     */
    private boolean laidOut;

    private boolean initialAnimated;

    private Arc arc;

    private Timeline timeline;

    /**
     * Constructor for Default ProgressIndicatorSkin instances.
     *
     * @param indicator The indicator to represent visually.
     */
    public ProgressIndicatorSkin(ProgressIndicator indicator) {
        super(indicator);

        // Mirrors the control's flag so that layout and progress callbacks read the current mode.
        indeterminate.bind(indicator.indeterminateProperty());

        initArc(indicator);

        // Stops the spin, turns the arc back to start at the top, and defers the mode switch to
        // the next layout pass, which sees laidOut false.
        registerChangeListener(getSkinnable().indeterminateProperty(), observable -> {
            if (timeline != null) {
                timeline.stop();
                arc.setStartAngle(90);
            }
            laidOut = false;
            getSkinnable().requestLayout();
        });

        registerChangeListener(getSkinnable().progressProperty(), observable -> {
            if (!indeterminate.get()) {
                updateProgress(getSkinnable().getProgress());
            }
        });

        initialize();

        indicator.requestLayout();
    }

    /**
     * Initializes this progress indicator visual representation objects.
     */
    private void initArc(ProgressIndicator indicator) {
        final double radius = indicator.getRadius();

        // The arc starts at 90 degrees. Lengths set later are negative, so the arc sweeps
        // clockwise from there.
        arc = new Arc(0, 0, radius, radius, 90, 360);
        arc.setStrokeWidth(3);
        arc.setFill(Color.TRANSPARENT);
        arc.getStyleClass().setAll("spinner");
        arc.strokeProperty().set(color.get());

        registerInvalidationListener(indicator.radiusProperty(), observable -> {
            arc.setRadiusX(indicator.getRadius());
            arc.setRadiusY(indicator.getRadius());
            indicator.requestLayout();
        });

        color.addListener((value, oldPaint, newPaint) -> {
            if (newPaint != null) {
                arc.strokeProperty().set(newPaint);
                // The spin's key frames hold the colour, so a running spin is rebuilt with the new one.
                if (timeline != null && timeline.getStatus() == Animation.Status.RUNNING) {
                    startIndeterminate();
                }
            }
        });

        getChildren().setAll(arc);
    }

    /**
     * Initialize this component depending on the indeterminate property and
     * progress amount.
     */
    private void initialize() {
        // Layout runs this choice again once laidOut is false. A repeated startIndeterminate only
        // stops and rebuilds the same timeline.
        if (indeterminate.get()) {
            startIndeterminate();
        } else {
            updateProgress(getSkinnable().getProgress());
        }
    }

    /**
     * Initialize the timeline and the progress indicator animation, to make it spin.
     */
    private void startIndeterminate() {
        if (timeline == null) {
            timeline = new Timeline();
            timeline.setCycleCount(Animation.INDEFINITE);
            timeline.setRate(1);
            timeline.setDelay(Duration.ZERO);
        } else {
            timeline.stop();
            timeline.getKeyFrames().clear();
        }

        ObservableList<KeyFrame> frames = FXCollections.observableArrayList();
        // Loop i = 0..3 builds four segments (16 frames) over 0 to 5.6 s.
        int repeats = 3;
        int i = 0;
        for (; i <= repeats; i++) {
            double start = i * SEGMENT_DURATION;
            int rotation = ROTATION_STEP * i;
            frames.addAll(createSpinFrames(start, -rotation));
        }

        // The closing frame at 5.6 s has length -5 and angle -1845. That is -45 plus five full
        // turns, the same pose as the first frame, so the INDEFINITE cycle wraps without a jump.
        double start = i * SEGMENT_DURATION;
        int rotation = ROTATION_STEP * i;
        frames.add(
                new KeyFrame(
                        Duration.seconds(start),
                        new KeyValue(arc.lengthProperty(), -5),
                        new KeyValue(arc.startAngleProperty(), -rotation - 45)
                )
        );
        timeline.getKeyFrames().setAll(frames);

        timeline.playFromStart();
    }

    /**
     * One segment: a 5 degree tail grows to 250 degrees and shrinks back while the start angle
     * moves 435 degrees clockwise. For startAngle 0 the angles are -45, -90, -135, -435.
     */
    private List<KeyFrame> createSpinFrames(double start, int startAngle) {
        ObservableList<KeyFrame> frames = FXCollections.observableArrayList();

        KeyFrame t1 = new KeyFrame(
                Duration.seconds(start),
                new KeyValue(arc.lengthProperty(), -5),
                new KeyValue(arc.startAngleProperty(), startAngle - 45)
        );

        KeyFrame t2 = new KeyFrame(
                Duration.seconds(start + 0.4),
                new KeyValue(arc.lengthProperty(), -250),
                new KeyValue(arc.startAngleProperty(), startAngle - 90)
        );

        KeyFrame t3 = new KeyFrame(
                Duration.seconds(start + 0.7),
                new KeyValue(arc.lengthProperty(), -250),
                new KeyValue(arc.startAngleProperty(), startAngle - 135)
        );

        KeyFrame t4 = new KeyFrame(
                Duration.seconds(start + 1.1),
                new KeyValue(arc.lengthProperty(), -5),
                new KeyValue(arc.startAngleProperty(), startAngle - 135 - 300),
                new KeyValue(arc.strokeProperty(), color.getValue(), Interpolator.EASE_BOTH)
        );

        frames.addAll(t1, t2, t3, t4);

        return frames;
    }

    /**
     * Update the progress depending on the percentage, setting the arc length
     * to that part of -360 (a full circle). The first call animates to it.
     *
     * @param percentage Percentage of progress.
     */
    private void updateProgress(double percentage) {
        // Only the very first determinate update animates, because initialAnimated is never
        // cleared. Every later update sets the length directly.
        if (!initialAnimated) {
            // Stop any running spin before animating to the progress
            if (timeline != null) {
                timeline.stop();
            }
            animateToProgress(percentage);
            initialAnimated = true;
        } else {
            // Progress is a fraction of a full turn. For example, 0.25 gives -90 degrees, a
            // quarter circle clockwise.
            arc.setLength(-percentage * 360);
            getSkinnable().requestLayout();
        }
    }

    /**
     * Animates the arc from its starting position to the given progress.
     *
     * @param percentage Percentage of progress.
     */
    private void animateToProgress(double percentage) {
        // A local timeline, separate from the spin timeline field.
        Timeline timeline = new Timeline();
        // Over 2 s the start angle turns a full circle from 90 to -270, which is the same
        // position. Meanwhile the length grows to 95% of the target. For 0.5 the int cast gives
        // -171, and the finish handler then sets -180.
        timeline.getKeyFrames().addAll(
                new KeyFrame(Duration.seconds(0),
                        new KeyValue(arc.startAngleProperty(), 90),
                        new KeyValue(arc.lengthProperty(), 0)),
                new KeyFrame(Duration.seconds(0.5),
                        new KeyValue(arc.startAngleProperty(), 0),
                        new KeyValue(arc.lengthProperty(), -percentage * 0.25 * 360)),
                new KeyFrame(Duration.seconds(1.0),
                        new KeyValue(arc.startAngleProperty(), -90),
                        new KeyValue(arc.lengthProperty(), -percentage * 0.5 * 360)),
                new KeyFrame(Duration.seconds(1.5),
                        new KeyValue(arc.startAngleProperty(), -180),
                        new KeyValue(arc.lengthProperty(), -percentage * 0.75 * 360)),
                new KeyFrame(Duration.seconds(2.0),
                        new KeyValue(arc.startAngleProperty(), -270, Interpolator.EASE_BOTH),
                        new KeyValue(arc.lengthProperty(), -(int) (percentage * 0.95 * 360), Interpolator.EASE_BOTH))
        );
        timeline.setCycleCount(1);
        timeline.play();

        // When finished the animation, we will call the updateProgress method again to set the exact length
        timeline.setOnFinished(event -> {
            getSkinnable().requestLayout();
            // initialAnimated is already true here, so this sets the exact length instead of
            // animating again. The progress is read anew, as it may have changed meanwhile.
            updateProgress(getSkinnable().getProgress());
        });
    }

    /**
     * The listeners registered in the constructor are removed by SkinBase; the spin is stopped
     * here.
     */
    @Override
    public void dispose() {
        if (timeline != null) {
            timeline.stop();
        }
        super.dispose();
    }

    @Override
    protected void layoutChildren(double x, double y, double w, double h) {
        // The centre sits one radius plus the stroke width in from the origin. For example, radius
        // 10 and stroke 3 at x 0 give a centre of 13.
        arc.setCenterX(snapSize(x + getSkinnable().getRadius() + arc.getStrokeWidth()));
        arc.setCenterY(snapSize(y + getSkinnable().getRadius() + arc.getStrokeWidth()));

        // Modes start on the first layout after a reset, not directly in property listeners.
        if (!laidOut) {
            if (indeterminate.get()) {
                startIndeterminate();
            }

            if (!indeterminate.get()) {
                updateProgress(getSkinnable().getProgress());
            }

            laidOut = true;
        }
    }

    /**
     * The width is twice the radius plus the stroke width of the arc, a margin
     * of 5 and the insets on both sides.
     */
    @Override
    protected double computePrefWidth(double height, double topInset, double rightInset, double bottomInset,
            double leftInset) {
        // For example, radius 10 and stroke 3 give 20 + 3 + 5 = 28 plus the insets.
        return leftInset + getSkinnable().getRadius() * 2 + arc.getStrokeWidth() + 5 + rightInset;
    }

    /**
     * The minimum width will have the same value of the preferred width.
     */
    @Override
    protected double computeMinWidth(double height, double topInset, double rightInset, double bottomInset,
            double leftInset) {
        // Min, pref and max are equal, so parents cannot resize the indicator.
        return computePrefWidth(height, topInset, rightInset, bottomInset, leftInset);
    }

    /**
     * The maximum width will have the same value of the preferred width.
     */
    @Override
    protected double computeMaxWidth(double height, double topInset, double rightInset, double bottomInset,
            double leftInset) {
        return computePrefWidth(height, topInset, rightInset, bottomInset, leftInset);
    }

    /**
     * The height is twice the radius plus the stroke width of the arc, a margin
     * of 5 and the insets on both sides.
     */
    @Override
    protected double computePrefHeight(double width, double topInset, double rightInset, double bottomInset,
            double leftInset) {
        return topInset + getSkinnable().getRadius() * 2 + arc.getStrokeWidth() + 5 + bottomInset;
    }

    /**
     * The minimum height will have the same value of the preferred height.
     */
    @Override
    protected double computeMinHeight(double width, double topInset, double rightInset, double bottomInset,
            double leftInset) {
        return computePrefHeight(width, topInset, rightInset, bottomInset, leftInset);
    }

    /**
     * The maximum height will have the same value of the preferred height.
     */
    @Override
    protected double computeMaxHeight(double width, double topInset, double rightInset, double bottomInset,
            double leftInset) {
        return computePrefHeight(width, topInset, rightInset, bottomInset, leftInset);
    }

    private static final CssMetaData<ProgressIndicator, Paint> COLOR_META_DATA =
            new CssMetaData<ProgressIndicator, Paint>("-fx-color",
                    PaintConverter.getInstance(), Paint.valueOf(DEFAULT_COLOR)) {
                @Override
                public boolean isSettable(ProgressIndicator node) {
                    // Both callbacks require the control's current skin to be a
                    // ProgressIndicatorSkin; any other skin fails the cast.
                    final ProgressIndicatorSkin skin = (ProgressIndicatorSkin) node.getSkin();
                    return skin.color == null || !skin.color.isBound();
                }

                @Override
                public StyleableProperty<Paint> getStyleableProperty(ProgressIndicator node) {
                    final ProgressIndicatorSkin skin = (ProgressIndicatorSkin) node.getSkin();
                    return skin.color;
                }
            };

    private static final List<CssMetaData<? extends Styleable, ?>> cssMetaData;

    static {
        final List<CssMetaData<? extends Styleable, ?>> styleables =
                new ArrayList<>(Control.getClassCssMetaData());
        // Control's own metadata plus "-fx-color", shared by every instance and unmodifiable.
        styleables.add(COLOR_META_DATA);
        cssMetaData = Collections.unmodifiableList(styleables);
    }

    /**
     * Gets the <code>CssMetaData</code> associated with this class, which may include the
     * <code>CssMetaData</code> of its superclasses.
     *
     * @return The <code>CssMetaData</code>
     */
    public static List<CssMetaData<? extends Styleable, ?>> getClassCssMetaData() {
        return cssMetaData;
    }

    @Override
    public List<CssMetaData<? extends Styleable, ?>> getCssMetaData() {
        return getClassCssMetaData();
    }
}
