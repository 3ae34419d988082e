/*
 * Keeps a rating value clamped into 0..max, plus layout and input options that RatingSkin reads.
 * The clamp lives in the rating property's set, and max's invalidation pulls an unbound rating
 * down when max drops below it, so the two stay consistent whichever changes. Orientation,
 * updateOnHover and partialRating only affect how the skin draws and takes input.
 */
package com.gluonhq.charm.glisten.control;

import com.gluonhq.impl.charm.glisten.control.skin.RatingSkin;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Orientation;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;

/**
 * A row (or column) of {@code max} symbols of which the first {@code rating} are marked. The
 * rating is kept between 0 and max; lowering max lowers a rating above it.
 */
public class Rating extends Control {

    public Rating() {
        // Five symbols, none marked.
        this(5, 0);
    }

    public Rating(int max, double rating) {
        getStyleClass().add("rating");
        // max is set before rating because the clamp reads getMax(): Rating(10, 8) keeps 8,
        // whereas setting the rating first would clamp it against the default max of 5 and give 5.
        setMax(max);
        setRating(rating);
    }

    private final DoubleProperty rating = new SimpleDoubleProperty(this, "rating") {
        @Override public void set(double value) {
            // Clamps to 0..max: with max 5, 7 becomes 5 and -1 becomes 0; if max is negative, min
            // yields a negative and max(0, ...) turns it into 0. Only calls to set are clamped; a
            // value arriving through a binding is not.
            super.set(Math.max(0, Math.min(value, getMax())));
        }
    };
    public final DoubleProperty ratingProperty() { return rating; }
    public final double getRating() { return rating.get(); }
    public final void setRating(double value) { rating.set(value); }

    private final IntegerProperty max = new SimpleIntegerProperty(this, "max", 5) {
        @Override protected void invalidated() {
            // A bound rating is skipped because setting a bound property throws. Example: rating
            // 4, then max set to 3, gives rating 3; raising max again leaves it at 3.
            if (!rating.isBound() && getRating() > get()) {
                setRating(get());
            }
        }
    };
    public final IntegerProperty maxProperty() { return max; }
    public final int getMax() { return max.get(); }
    public final void setMax(int value) { max.set(value); }

    /**
     * Horizontal unless set.
     */
    private final ObjectProperty<Orientation> orientation = new SimpleObjectProperty<>(this, "orientation", Orientation.HORIZONTAL);
    public final ObjectProperty<Orientation> orientationProperty() { return orientation; }
    public final Orientation getOrientation() { return orientation.get(); }
    public final void setOrientation(Orientation value) { orientation.set(value); }

    /**
     * When set, moving the pointer over the symbols changes the rating; otherwise a click does.
     */
    private final BooleanProperty updateOnHover = new SimpleBooleanProperty(this, "updateOnHover");
    public final BooleanProperty updateOnHoverProperty() { return updateOnHover; }
    public final boolean isUpdateOnHover() { return updateOnHover.get(); }
    public final void setUpdateOnHover(boolean value) { updateOnHover.set(value); }

    /**
     * When set, the rating follows the pointer in fractions of a symbol instead of whole symbols.
     */
    private final BooleanProperty partialRating = new SimpleBooleanProperty(this, "partialRating");
    public final BooleanProperty partialRatingProperty() { return partialRating; }
    public final boolean isPartialRating() { return partialRating.get(); }
    public final void setPartialRating(boolean value) { partialRating.set(value); }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new RatingSkin(this);
    }
}
