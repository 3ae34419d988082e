/*
 * A JavaFX ProgressIndicator that keeps the inherited progress property but is styled and drawn as
 * a bar: the constructor swaps the style class and createDefaultSkin supplies ProgressBarSkin.
 */
package com.gluonhq.charm.glisten.control;

import com.gluonhq.impl.charm.glisten.control.skin.ProgressBarSkin;

import javafx.scene.control.Skin;

/**
 *
 * The ProgressBar is used to display the progress of some work. It can either
 * show the current progress of work or be indeterminate. The inherited
 * property {@code progress} is used to set the current progress for this
 * control.
 * <p>
 * Below is an example of how to create a ProgressBar and bind its progress to
 * some background task:</p>
 * <pre>
 * {@code
 * ProgressBar p1 = new ProgressBar();
 * Task worker = createWorker();
 * p1.progressProperty().bind(worker.progressProperty());
 *
 *  }
 * </pre>
 */
public class ProgressBar extends javafx.scene.control.ProgressIndicator {

    private static final String DEFAULT_STYLE_CLASS = "progress-bar";

    /**
     * Create a new indeterminate {@code ProgressBar}.
     */
    public ProgressBar() {
        // setAll replaces the classes added by the superclass constructor rather than adding to
        // them, so rules for the plain indicator style class no longer match this control.
        getStyleClass().setAll(DEFAULT_STYLE_CLASS);
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new ProgressBarSkin(this);
    }

}
