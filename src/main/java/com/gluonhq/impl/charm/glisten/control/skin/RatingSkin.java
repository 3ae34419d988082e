/*
 * Draws a rating control as a row or column of styled regions and turns pointer positions into
 * rating values. rebuild() creates the regions for the current max, orientation and mode, then
 * refreshRating() shows the control's rating. In whole-star mode each region gets or loses the
 * "strong" style class. In partial mode a second, mouse-transparent pane of strong regions sits
 * over the first and is clipped to the rated fraction. Mouse events on the regions write back to
 * the control through ratingAt(), either on every move or only on click, depending on
 * updateOnHover.
 */
package com.gluonhq.impl.charm.glisten.control.skin;

import com.gluonhq.charm.glisten.control.Rating;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.event.EventHandler;
import javafx.geometry.Orientation;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.SkinBase;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Rectangle;

/**
 * {@link javafx.scene.control.Skin} implementation for {@link com.gluonhq.charm.glisten.control.Rating}.
 */
public class RatingSkin extends SkinBase<Rating> {

    private static final String STRONG_STYLE_CLASS = "strong";
    
    /**
     * Cached copies of the control's flags, refreshed by their change listeners before each
     * rebuild.
     */
    private boolean updateOnHover;
    private boolean partialRating;

    /**
     * Set on every region, so moving over any star sets the rating, but only in hover mode.
     */
    private final EventHandler<MouseEvent> hoverHandler = new EventHandler<MouseEvent>() {
        @Override public void handle(MouseEvent event) {
            if (updateOnHover) {
                updateRating(event);
            }
        }
    };

    /**
     * Clicks set the rating only when hover mode is off, so the two handlers never both act.
     */
    private final EventHandler<MouseEvent> clickHandler = new EventHandler<MouseEvent>() {
        @Override public void handle(MouseEvent event) {
            if (!updateOnHover) {
                updateRating(event);
            }
        }
    };

    private void updateRating(MouseEvent event) {
        Rating control = getSkinnable();
        // A bound rating cannot be set, so pointer input is ignored then.
        if (!control.ratingProperty().isBound()) {
            control.setRating(ratingAt(new Point2D(event.getSceneX(), event.getSceneY())));
        }
    }

    private Pane container;
    /**
     * The rating last drawn, clamped to 0..max; refreshRating() compares against it to skip
     * redundant work.
     */
    private double shownRating = -1;
    private Rectangle clip;

    private static double clamp(double min, double value, double max) {
        if (value < min) return min;
        if (value > max) return max;
        return value;
    }

    /**
     * Creates a new RatingSkin bound to the given rating control.
     * @param control The control for which this Skin should be installed.
     */
    public RatingSkin(final Rating control) {
        super(control);

        updateOnHover = control.isUpdateOnHover();
        partialRating = control.isPartialRating();

        rebuild();
        refreshRating();

        registerChangeListener(control.ratingProperty(), e -> refreshRating());
        registerChangeListener(control.maxProperty(), e -> rebuild());
        registerChangeListener(control.orientationProperty(), e -> rebuild());
        registerChangeListener(control.updateOnHoverProperty(), e -> {
            updateOnHover = getSkinnable().isUpdateOnHover();
            rebuild();
        });
        registerChangeListener(control.partialRatingProperty(), e -> {
            partialRating = getSkinnable().isPartialRating();
            rebuild();
        });
        // The clip is sized from the control's width and height, so it must be recomputed whenever
        // the control's bounds change.
        registerChangeListener(control.boundsInLocalProperty(), e -> { if (partialRating && clip != null) updateClip(); });
    }

    private void rebuild() {
        container = null;
        Pane partial = null;

        container = isVertical() ? new VBox() : new HBox();
        container.getStyleClass().add("container");
        getChildren().setAll(container);

        // The overlay pane is added after the container so it paints on top, and it is
        // mouse-transparent so events still reach the regions beneath. Its strong regions are only
        // filled in partial mode.
        if (updateOnHover || partialRating) {
            partial = isVertical() ? new VBox() : new HBox();
            partial.getStyleClass().add("container");
            partial.setMouseTransparent(true);

            getChildren().add(partial);
            clip = new Rectangle();
            partial.setClip(clip);
        }

        // The loop runs max + 1 times but skips i == 0, so exactly max regions are added.
        for (int i = 0; i <= getSkinnable().getMax(); i++) {
            final Node button = createButton();
            if (i > 0) {
                if (isVertical()) {
                    // Vertical layouts insert at the front, so the first region ends up at the
                    // bottom and ratings grow upward.
                    container.getChildren().add(0, button);
                } else {
                    container.getChildren().add(button);
                }

                if (partialRating) {
                    final Node strongButton = createButton();
                    strongButton.getStyleClass().add(STRONG_STYLE_CLASS);
                    strongButton.setMouseTransparent(true);

                    if (isVertical()) {
                        partial.getChildren().add(0, strongButton);
                    } else {
                        partial.getChildren().add(strongButton);
                    }
                }
            }
        }

        // Force the new buttons and clip to show the current rating
        shownRating = Double.NaN;
        refreshRating();
    }

    @Override
    protected double computeMaxWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
        // Caps the maximum width at the preferred width, so the control does not stretch
        // horizontally.
        return super.computePrefWidth(height, topInset, rightInset, bottomInset, leftInset);
    }

    private double ratingAt(Point2D where) {
        Point2D point = container.sceneToLocal(where);
        double leftX = point.getX();
        double topY = point.getY();

        Rating control = getSkinnable();
        int max = control.getMax();
        double maxWidth = control.getWidth() - (snappedLeftInset() + snappedRightInset());
        double maxHeight = control.getHeight() - (snappedTopInset() + snappedBottomInset());

        double rating = -1;

        if (isVertical()) {
            // Measured from the bottom: a point at the top gives max, a point at the bottom gives
            // 0.
            rating = (maxHeight - topY) / maxHeight * max;
        } else {
            // For example, width 100, max 5 and x 33 give 1.65.
            rating = leftX / maxWidth * max;
        }

        // In whole-star mode the value is rounded up and kept within 1..max, so 1.65 becomes 2 and
        // any click left of the first star still gives 1.
        if (!partialRating) rating = clamp(1, Math.ceil(rating), getSkinnable().getMax());

        return rating;
    }

    private void updateClip() {
        Rating control = getSkinnable();
        final double height = control.getHeight() - (snappedTopInset() + snappedBottomInset());
        final double width = control.getWidth() - (snappedLeftInset() + snappedRightInset());

        if (isVertical()) {
            // The clip grows up from the bottom: height 100, rating 2 and max 5 give a 40-pixel
            // clip placed at y 60.
            final double clipHeight = height * shownRating / control.getMax();
            clip.relocate(0, height - clipHeight);
            clip.setWidth(control.getWidth());
            clip.setHeight(clipHeight);
        } else {
            // For example, width 100, rating 2.5 and max 5 show the first 50 pixels of the strong
            // overlay.
            final double clipWidth = width * shownRating / control.getMax();
            clip.setWidth(clipWidth);
            clip.setHeight(control.getHeight());
        }
    }

    private double getSpacing() {
        return container instanceof HBox ? ((HBox) container).getSpacing() : ((VBox) container).getSpacing();
    }

    private Node createButton() {
        Region button = new Region();
        button.getStyleClass().add("button");
        button.setOnMouseMoved(hoverHandler);
        button.setOnMouseClicked(clickHandler);
        return button;
    }

    private void refreshRating() {
        final double newRating = getSkinnable().getRating();

        // rebuild() sets shownRating to NaN beforehand, and NaN is never equal to any rating, so
        // the early return is skipped after a rebuild.
        if (newRating == shownRating) return;
        
        // update shownRating
        shownRating = clamp(0, newRating, getSkinnable().getMax());

        if (partialRating) {
            updateClip();
        } else {
            updateButtonStyles();
        }
    }

    private void updateButtonStyles() {
        int max = getSkinnable().getMax();

        List<Node> list = new ArrayList<>(container.getChildren());

        // Reversing restores bottom-to-top order, so index i is the i-th star in rating order in
        // both orientations.
        if (isVertical()) Collections.reverse(list);

        for (int i = 0; i < max; i++) {
            Node b = list.get(i);

            List<String> styleClass = b.getStyleClass();
            boolean selected = styleClass.contains(STRONG_STYLE_CLASS);

            // A region is strong when its index is below the rating, so 2.5 makes regions 0, 1 and
            // 2 strong.
            if (i < shownRating) {
                if (!selected) styleClass.add(STRONG_STYLE_CLASS);
            } else {
                if (selected) styleClass.remove(STRONG_STYLE_CLASS);
            }
        }
    }

    private boolean isVertical() {
        return getSkinnable().getOrientation() == Orientation.VERTICAL;
    }

}
