/*
 * Shows a dialog's root pane as a layer, centered over the application glass pane. The root stays
 * invisible until the layer is showing; each layout pass then sizes it to its preferred size,
 * capped at 96% of the glass pane in each direction, and centers it. Auto-hide follows the
 * dialog's own setting, and the back button hides the dialog.
 */
package com.gluonhq.charm.glisten.control;

import com.gluonhq.charm.glisten.application.AppManager;
import com.gluonhq.charm.glisten.application.GlassPane;
import com.gluonhq.charm.glisten.layout.Layer;

import javafx.event.Event;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;

/**
 * A layer in which the dialog box will be presented
 */
class DialogView extends Layer {

    private final BorderPane rootNode ;
    private final GlassPane glassPane;
    private final Dialog dialog;

    public DialogView(BorderPane rootNode, Dialog dialog) {
        this.dialog = dialog;
        this.rootNode = rootNode;
        this.rootNode.setVisible(false);
        getChildren().add(rootNode);
        setBackgroundFade(0.5);
        // the glass pane gives the area the dialog is centered in
        glassPane = AppManager.getInstance().getGlassPane();
        // auto hide follows the dialog's setting
        autoHideProperty().bind(this.dialog.autoHideProperty());
        
        addEventHandler(AppManager.MobileEvent.BACK_BUTTON_PRESSED, this::onBackButtonPressed);
    }

    protected void onBackButtonPressed(Event t) {
        dialog.hide(); 
        // Consuming the event keeps the back press from reaching other handlers once the dialog
        // has closed.
        t.consume();
    }

    @Override
    public void layoutChildren() {
        final boolean showing = isShowing();
        rootNode.setVisible(showing);
        if (!showing) {
            return;
        }
        final double glassWidth = snapSizeX(glassPane.getWidth());
        final double glassHeight = snapSizeY(glassPane.getHeight());

        // The root's center must be a VBox; its left and right padding are added to the preferred
        // width.
        VBox vBox = (VBox) rootNode.getCenter();
        final double contentWidth = snapSizeX(Math.min(glassWidth * 0.96, vBox.getPadding().getLeft() + rootNode.prefWidth(-1) + vBox.getPadding().getRight()));
        final double contentHeight = snapSizeY(Math.min(glassHeight * 0.96, rootNode.prefHeight(contentWidth)));
        // For a 400 by 800 glass pane and a 332 by 900 preferred size, the size becomes 332 by
        // 768, placed at x 34 and y 16.
        rootNode.resizeRelocate((glassWidth / 2) - (contentWidth / 2), (glassHeight / 2) - (contentHeight / 2), contentWidth, contentHeight);
        super.layoutChildren();
    }

}
