/*
 * A bottom-side popup that shows one snackbar at a time as a label, a spacer and an action button
 * in an HBox. show fills these controls, installs a fade-out hide transition that calls showNext
 * when it finishes, and starts a pause of the snackbar's duration that hides the popup when it
 * ends. Hiding therefore advances the queue in Snackbar.pendingMessages.
 */
package com.gluonhq.charm.glisten.control;

import com.gluonhq.charm.glisten.animation.FadeOutDownBigTransition;
import com.gluonhq.charm.glisten.layout.layer.SidePopupView;

import javafx.animation.Animation;
import javafx.animation.PauseTransition;
import javafx.animation.Transition;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.util.Duration;

class SnackbarLayer extends SidePopupView {

    private final HBox rootHBox;
    private final Label label;
    private final Button actionButton;
    private Transition autoHideTransition;
    private Message currentSnackbar;

    SnackbarLayer() {
        super(new HBox(), Side.BOTTOM, false);
        setAutoHide(false);
        label = new Label();
        actionButton = new Button();
        actionButton.getStyleClass().add("flat");
        Region region = new Region();
        // The spacer grows to fill free width, keeping the label at the left and pushing the
        // action button to the right edge.
        HBox.setHgrow(region, Priority.ALWAYS);

        rootHBox = (HBox) getChildren().get(0);
        rootHBox.getStyleClass().setAll("snackbar");
        rootHBox.setAlignment(Pos.CENTER);
        rootHBox.getChildren().addAll(label, region, actionButton);
    }

    public void show(Snackbar snackbar) {
        currentSnackbar = snackbar;
        String actionText = snackbar.getActionText();
        label.setText(snackbar.getMessage());
        actionButton.setText(actionText);
        actionButton.setOnAction((e) -> {
            if (snackbar.getOnAction() != null) {
                snackbar.getOnAction().handle(e);
            }
            cancel(snackbar);
        });
        // Managed follows visible, so a hidden button takes no room in the layout.
        actionButton.setVisible(actionText != null && !actionText.isEmpty());
        actionButton.setManaged(actionButton.isVisible());
        setHideTransitionFactory((layer) -> {
            Transition transition = new FadeOutDownBigTransition(rootHBox, false);
            transition.setDelay(Duration.ZERO);
            transition.setOnFinished((e) -> {
                showNext();
            });
            return transition;
        });

        autoHideTransition = new PauseTransition(snackbar.getDuration());
        autoHideTransition.setOnFinished((e) -> {
            hide();
        });
        show();
        autoHideTransition.playFromStart();
    }

    public void cancel(Snackbar snackbar) {
        // Only a running pause counts as active, so cancelling after the pause has ended, or
        // cancelling a snackbar that is not the current one, does nothing. Neither class overrides
        // equals, so this compares identity.
        if (snackbar.equals(currentSnackbar) && autoHideTransition != null && autoHideTransition.getStatus() == Animation.Status.RUNNING) {
            autoHideTransition.stop();
            hide();
        }
    }
    
    private void showNext() {
        if (!Snackbar.pendingMessages.isEmpty()) {
            show(Snackbar.pendingMessages.remove(0));
        }
    }
}
