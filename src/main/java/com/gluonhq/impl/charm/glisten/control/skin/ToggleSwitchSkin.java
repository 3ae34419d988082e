/*
 * Draws a ToggleButton as a switch: a track with a thumb that sits at the track's right end when
 * selected and at its left end when not. Layout sizes both from their preferred sizes, places them
 * at x 0 and centres them vertically. The thumb's horizontal position comes only from its
 * translateX, which one reused TranslateTransition drives. Releasing the mouse on the thumb
 * toggles the selection, and releasing on the track selects by which half was hit.
 */
package com.gluonhq.impl.charm.glisten.control.skin;

import javafx.animation.TranslateTransition;
import javafx.scene.control.SkinBase;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.Region;
import javafx.util.Duration;

public class ToggleSwitchSkin extends SkinBase<ToggleButton> {

    private final Region thumb;
    private final Region track;

    private double thumbWidth;
    private double thumbHeight;
    private double trackWidth;
    private double trackHeight;

    private ToggleButton toggleButton;

    private final TranslateTransition thumbTransition;

    public ToggleSwitchSkin(ToggleButton toggleButton) {
        super(toggleButton);
        this.thumb = new Region();
        this.track = new Region();
        this.thumbTransition = new TranslateTransition(Duration.millis(1), thumb);
        this.toggleButton = toggleButton;

        initialize();
    }

    private void initialize() {
        // positionThumb also sets toX on every call, and in a TranslateTransition toX takes
        // precedence over byX.
        thumbTransition.setByX(1);
        thumbTransition.setCycleCount(1);
        thumbTransition.setAutoReverse(false);

        thumb.getStyleClass().setAll("thumb");
        thumb.setOnMouseReleased((me) -> {
            toggleButton.setSelected(!toggleButton.isSelected());
        });

        getSkinnable().selectedProperty().addListener(observable -> {
            positionThumb(true);
        });

        track.getStyleClass().setAll("track");
        track.setOnMouseReleased((me) -> {
            // Selected when the release point is at or to the right of half the button's preferred
            // width, otherwise deselected.
            toggleButton.setSelected(me.getX() >= toggleButton.getPrefWidth()/2);
        });

        getChildren().clear();
        getChildren().addAll(track, thumb);
    }

    @Override
    protected void layoutChildren(final double x, final double y, final double w, final double h) {
        // The sizes are stored in fields so positionThumb can compute the thumb's end position.
        thumbWidth = snapSize(thumb.prefWidth(-1));
        thumbHeight = snapSize(thumb.prefHeight(-1));
        thumb.resizeRelocate(0, snapPosition(y + ((h - thumbHeight) / 2)), thumbWidth, thumbHeight);

        trackWidth = snapSize(track.prefWidth(-1));
        trackHeight = snapSize(track.prefHeight(-1));
        track.resizeRelocate(0, snapPosition(y + ((h - trackHeight) / 2)), trackWidth, trackHeight);

        // Layout moves the thumb without animation, so a resize or the first show snaps it to its
        // end.
        positionThumb(false);
    }


    private void positionThumb(boolean animate) {
        // E.g. a 40 wide track and a 16 wide thumb give toX 24 when selected and 0 when not.
        double toX = toggleButton.isSelected() ? snapPosition(trackWidth - thumbWidth) : 0;
        // play() does nothing while running, so a run towards the other end is stopped first.
        if (thumbTransition.getToX() != toX) thumbTransition.stop();
        // 150 ms on a selection change, 1 ms when called from layout.
        thumbTransition.setDuration(Duration.millis(animate ? 150 : 1));
        thumbTransition.setToX(toX);
        thumbTransition.play();
    }

}
