/*
 * Draws a round avatar: the control is clipped to a circle of its radius, the image is scaled so
 * its shorter side matches the diameter, and a border circle is drawn on top. The radius property
 * drives the clip, border and preferred size through bindings, and image changes are applied once
 * the image has finished loading.
 */
package com.gluonhq.impl.charm.glisten.control.skin;

import com.gluonhq.charm.glisten.control.Avatar;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.binding.DoubleBinding;
import javafx.scene.Node;
import javafx.scene.control.SkinBase;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.shape.Circle;

public class AvatarSkin extends SkinBase<Avatar> {
	
	/**
	 * Centered at (r, r), so the clip covers the square from 0 to 2r that the control's size is
	 * bound to.
	 */
	private final Circle clipCircle = new Circle();
	private final Circle borderCircle = new Circle();
	/**
	 * Reports the diameter as its preferred and maximum size whatever the image's own size.
	 */
	private final ImageView imageView = new ImageView() {

		@Override
		public double prefWidth(double height) {
			return getSkinnable().getRadius() * 2.0;
		}

		@Override
		public double prefHeight(double width) {
			return getSkinnable().getRadius() * 2.0;
		}

		@Override
		public double maxWidth(double height) {
			return getSkinnable().getRadius() * 2.0;
		}

		@Override
		public double maxHeight(double width) {
			return getSkinnable().getRadius() * 2.0;
		}
	};
	private final DoubleBinding diameter;

	public AvatarSkin(Avatar control) {
		super(control);

		control.setClip(clipCircle);

		control.imageProperty().addListener(imageChangeListener);

		borderCircle.getStyleClass().add("decoration");      
		getChildren().addAll(imageView, borderCircle);
		clipCircle.radiusProperty().bind(control.radiusProperty());
		clipCircle.centerXProperty().bind(clipCircle.radiusProperty());
		clipCircle.centerYProperty().bind(clipCircle.radiusProperty());

		// Shrinks by half the stroke width so the whole stroke stays inside the clip: r = 20 with
		// a 2 px stroke gives 19.
		borderCircle.radiusProperty().bind(clipCircle.radiusProperty().subtract(
			borderCircle.strokeWidthProperty().divide(2)));
		borderCircle.centerXProperty().bind(clipCircle.radiusProperty());
		borderCircle.centerYProperty().bind(clipCircle.radiusProperty());

		diameter = clipCircle.radiusProperty().multiply(2);

		imageView.setPreserveRatio(true);
		// The control's preferred size follows the radius; computeMaxWidth and computeMaxHeight
		// then cap it at that size.
		control.prefWidthProperty().bind(diameter);
		control.prefHeightProperty().bind(diameter);
		updateImage();
	}

	/**
	 * Undoes the listener and every binding set up in the constructor.
	 */
	@Override
	public void dispose() {
		getSkinnable().imageProperty().removeListener(imageChangeListener);
		clipCircle.radiusProperty().unbind();
		clipCircle.centerXProperty().unbind();
		clipCircle.centerYProperty().unbind();
		borderCircle.radiusProperty().unbind();
		borderCircle.centerXProperty().unbind();
		borderCircle.centerYProperty().unbind();
		getSkinnable().prefWidthProperty().unbind();
		getSkinnable().prefHeightProperty().unbind();
	}
	
	/**
	 * The image view and border share the full area, stacked with the border on top.
	 */
	@Override
	protected void layoutChildren(double x, double y, double w, double h) {
		for (Node child : getChildren()) {
			child.resizeRelocate(0, 0, w, h);
		}
	}

	@Override
	protected double computeMaxWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
		return computePrefWidth(height, topInset, rightInset, bottomInset, leftInset);
	}

	@Override
	protected double computeMaxHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
		return computePrefHeight(width, topInset, rightInset, bottomInset, leftInset);
	}	

	final InvalidationListener imageChangeListener = new InvalidationListener() {

		@Override
		public void invalidated(Observable obs) {
			final Image image = getSkinnable().getImage();
			// A background image that is still loading is applied only when its progress reaches
			// 1.0.
			if (image != null && image.isBackgroundLoading() && image.getProgress() < 1.0) {
				image.progressProperty().addListener(new InvalidationListener() {

					@Override
					public void invalidated(Observable obs1) {
						if (image.getProgress() == 1.0) {
							// The progress listener removes itself after the single update it
							// exists for.
							image.progressProperty().removeListener(this);
							updateImage();
						}
					}
				});
			} else {
				updateImage();
			}
		}
	};

	private void updateImage() {
		// The previous image may have bound the other side, so both fits are released first.
		imageView.fitWidthProperty().unbind();
		imageView.fitHeightProperty().unbind();
		final Image image = getSkinnable().getImage();
		if (image != null) {
			// Reset the image, and bind the fit of the shorter side to the diameter.
			imageView.setImage(null);
			// Fitting the shorter side makes the image cover the circle: a 100 x 200 image with
			// radius 20 gets width 40 and height 80, and the clip trims the excess.
			if (image.getWidth() < image.getHeight()) {
				imageView.fitWidthProperty().bind(diameter);
			} else {
				imageView.fitHeightProperty().bind(diameter);
			}
		}
		imageView.setImage(image);

		getSkinnable().requestLayout();
	}
}
