/*
 * A mouse-transparent glass-pane layer that shows one toast message at a time, centered near the
 * bottom of the screen. show sets the text, fades the layer in and starts a pause as long as the
 * toast's duration. When the pause ends the layer fades out, and the end of that fade shows the
 * next toast taken from the front of Toast.pendingToasts. cancel cuts the current toast short
 * through the same hide path.
 */
package com.gluonhq.charm.glisten.control;

import com.gluonhq.charm.glisten.animation.FadeInTransition;
import com.gluonhq.charm.glisten.animation.FadeOutTransition;
import com.gluonhq.charm.glisten.application.AppManager;
import com.gluonhq.charm.glisten.application.GlassPane;
import com.gluonhq.charm.glisten.layout.Layer;

import javafx.animation.Animation;
import javafx.animation.PauseTransition;
import javafx.animation.Transition;
import javafx.scene.control.Label;
import javafx.util.Duration;

class ToastView extends Layer {

    private final Label message = new Label();
    /**
     * Read once when the view is created; layout uses the pane's current size.
     */
    private final GlassPane glassPane = AppManager.getInstance().getGlassPane() ;
    private FadeInTransition showTransition;
    private Toast currentToast;
    private Transition autoHideTransition;

    ToastView() {
        setAutoHide(false);
        setMouseTransparent(true);
        // Setup show and hide behavior
        setShowTransitionFactory(t -> {
            // Created on first use and then reused, so the timer and cancel can stop the same
            // instance; each hide gets a new fade-out.
            if (showTransition == null) {
                showTransition = new FadeInTransition(this);
                showTransition.setDelay(Duration.ZERO);
            }
            return showTransition;
        });
        setHideTransitionFactory(t -> {
            Transition tr = new FadeOutTransition(this);
            tr.setOnFinished(e -> {
                // Leaves the layer transparent before the next toast fades in; hiding is what
                // moves the queue on.
                setOpacity(0);
                showNext();
            });
            return tr;
        });
        
        getChildren().add(message);
        getStyleClass().add("toast");
        setAutoHide(false);
    }

    @Override
    public void layoutChildren() {
        boolean showing = isShowing();
        message.setVisible(showing);

        if (!showing) return;

        final double width  = glassPane.getWidth();
        final double height = glassPane.getHeight();
        final double messageWidth  = message.prefWidth(-1);
        final double messageHeight = message.prefHeight(messageWidth);
        // Centered horizontally with the top at 80% of the pane height, e.g. a 400 by 800 pane and
        // a 100 px message give x = 150, y = 640.
        final double x = snapPosition((width / 2) - (messageWidth  / 2));
        final double y = snapPosition(height * 0.8);
        final double w = snapSize(messageWidth);
        final double h = snapSize(messageHeight);

        message.resizeRelocate(x, y, w, h);


        super.layoutChildren();
    }

    void show(final Toast toast) {
        currentToast = toast;
        final String text     = toast.getMessage();
        final Duration delay = toast.getDuration();
        message.setText(text);
        // A new timer for each toast, so each toast keeps its own duration.
        autoHideTransition = new PauseTransition(delay);
        autoHideTransition.setOnFinished(e -> {
            // stop the showTransition before starting the hide
            showTransition.stop();
            hide();
        });
        
        show();
        autoHideTransition.playFromStart();
    }

    /**
     * Only the toast currently shown is affected. The layer is hidden only while its timer is
     * still running; its fade-out then shows the next pending toast, so this shows one only once
     * the layer is hidden.
     */
    void cancel(final Toast toast) {
        if (toast.equals(currentToast)) {
            if (autoHideTransition != null && autoHideTransition.getStatus() == Animation.Status.RUNNING) {
                // null while the first toast ever shown has not been laid out yet
                if (showTransition != null) {
                    showTransition.stop();
                }
                autoHideTransition.stop();
                hide();
            }
            if (!isShowing()) {
                showNext();
            }
        }
    }
    
    private void showNext() {
        // Pending toasts are shown first in, first out; an empty list leaves the layer hidden.
        if (! Toast.pendingToasts.isEmpty()) {
            show(Toast.pendingToasts.remove(0));
        }
    }
    
}
