/*
 * Shows either the ExpansionPanel's collapsed or its expanded content, with a toggle button in the
 * top right corner, and animates the height between the two. The button flips the control's
 * expanded flag. The listener on that flag calls updateContent, which swaps the content nodes and
 * starts a Transition. computePrefHeight interpolates between the two content heights using that
 * transition's progress. The shown content is always child 0, and layoutChildren clips it to the
 * panel's size, so the changing height reveals or hides it.
 */
package com.gluonhq.impl.charm.glisten.control.skin;

import com.gluonhq.charm.glisten.control.ExpansionPanel;
import com.gluonhq.charm.glisten.visual.MaterialDesignIcon;

import javafx.animation.Transition;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.StackPane;
import javafx.scene.shape.Rectangle;
import javafx.util.Duration;

public class ExpansionPanelSkin extends SkinBase<ExpansionPanel> {

    private static final Duration ANIMATION_DURATION = Duration.millis(350);
    private final StackPane buttonContainer;
    private final Button expandButton;
    /**
     * expanding and collapsing are true only while a transition runs; computePrefHeight uses them
     * to choose between the fixed and the interpolated height.
     */
    private boolean expanding;
    private boolean collapsing;
    /**
     * 1.0 at rest; it runs from 0 to 1 during an expansion and from 1 to 0 during a collapse.
     */
    private double transitionProgress;

    public ExpansionPanelSkin(ExpansionPanel control) {
        super(control);
        
        buttonContainer = new StackPane();
        expandButton = MaterialDesignIcon.KEYBOARD_ARROW_DOWN.button();
        
        buttonContainer.getChildren().add(expandButton);
        getChildren().add(buttonContainer);
        
        
        expandButton.getStyleClass().add("expand-button");
        buttonContainer.getStyleClass().add("expand-button-container");
        
        transitionProgress = 1.0;
        
        expandButton.setOnAction((event) -> {
            control.setExpanded(!control.isExpanded());
        });

        // An invalidation listener: updateContent reads isExpanded itself, which revalidates the
        // property so that the next change fires again.
        control.expandedProperty().addListener((observable) -> updateContent());
        
        // The initial content goes in at index 0, below the button container in stacking order,
        // and with no animation.
        if (control.isExpanded()) {
            expandButton.setText(MaterialDesignIcon.KEYBOARD_ARROW_UP.text);
            Node expandedContent = control.getExpandedContent();
            if (expandedContent != null) {
                getChildren().add(0, expandedContent);
            }
        } else {
            Node collapsedContent = control.getCollapsedContent();
            if (collapsedContent != null) {
                getChildren().add(0, collapsedContent);
            }
        }
    }
    
    
    private void updateContent() {

        ExpansionPanel control = getSkinnable();
        Node collapsedContent = control.getCollapsedContent();
        Node expandedContent = control.getExpandedContent();

        // With either content missing, nothing is swapped or animated and the button text stays
        // unchanged.
        if (collapsedContent == null || expandedContent == null) {
            return;
        }

        // Expanding swaps to the expanded content at once so it is revealed as the height grows;
        // collapsing keeps the expanded content, clipped while it shrinks, and swaps only when the
        // transition finishes.
        if (control.isExpanded()) {
            getChildren().remove(control.getCollapsedContent());
            getChildren().add(0, control.getExpandedContent());
            expanding = true;
        } else {
            collapsing = true;
        }

        expandButton.setText(control.isExpanded() ? 
                      MaterialDesignIcon.KEYBOARD_ARROW_UP.text : 
                      MaterialDesignIcon.KEYBOARD_ARROW_DOWN.text);

        Transition transition= new Transition() {

            {
                setCycleDuration(ANIMATION_DURATION);
            }

            @Override
            protected void interpolate(double frac) {
                // E.g. frac 0.25 during a collapse gives progress 0.75; requestLayout on the
                // control makes its parent ask computePrefHeight again.
                ExpansionPanelSkin.this.transitionProgress = (ExpansionPanelSkin.this.expanding) ? frac : 1.0 - frac;
                ExpansionPanelSkin.this.getSkinnable().requestLayout();
            }
        };
        // Clearing both flags makes computePrefHeight fall back to the plain content height, and
        // the button becomes clickable again.
        transition.setOnFinished((event) -> {
            if (collapsing) {
                getChildren().remove(control.getExpandedContent());
                getChildren().add(0, control.getCollapsedContent());
            }
            ExpansionPanelSkin.this.expanding = false;
            ExpansionPanelSkin.this.collapsing = false;
            ExpansionPanelSkin.this.transitionProgress = 1.0;
            
            expandButton.setDisable(false);
        });
        // interpolate overwrites this value on the first frame; the button stays disabled until
        // the transition finishes, so a click cannot start a second one.
        transitionProgress = 0.0;
        expandButton.setDisable(true);
        transition.playFromStart();
    }

    
    
    @Override
    protected void layoutChildren(double x, double y, double w, double h) {
        ExpansionPanel control = getSkinnable();
        Node collapsedContent = control.getCollapsedContent();
        Node expandedContent = control.getExpandedContent();
        
        // When the current state has no content, the button is hidden and nothing else is laid
        // out.
        if (control.isExpanded() && expandedContent == null || 
           !control.isExpanded() && collapsedContent == null) {
            buttonContainer.setVisible(false);
            return;
        }
        
        buttonContainer.setVisible(true);
        
        double width = w - snappedLeftInset() - snappedRightInset();
        double height = h - snappedTopInset() - snappedBottomInset();
        
        // The parent sizes the panel to computePrefHeight, which already applies the transition
        // progress, so the content takes the whole height.
        double currentHeight = height;
        
        // A new clip is made on each pass, sized to the content area, so content taller than the
        // current height is cut off at the bottom.
        Rectangle clip = new Rectangle(width, currentHeight);
        
        double buttonWidth = buttonContainer.prefWidth(-1);
        double buttonHeight = buttonContainer.prefHeight(buttonWidth);
        
        buttonContainer.resize(buttonWidth, buttonHeight);
        // The button keeps its preferred size and is placed in the top right corner of the inset
        // area.
        buttonContainer.setLayoutX(snappedLeftInset() + width - buttonWidth);
        buttonContainer.setLayoutY(snappedTopInset());
        
        
        // Index 0 is the shown content, because the button container is added first and every
        // content node is inserted at index 0.
        Node content = getChildren().get(0);
        content.resize(width, currentHeight);
        content.setClip(clip);
    }

    
    @Override 
    protected double computePrefHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        // Insets are not added, and a missing content gives 0. During an animation the height is
        // interpolated; e.g. collapsed 48, expanded 200 and progress 0.25 give 48 + 152 × 0.25 =
        // 86.
        ExpansionPanel control = getSkinnable();
        if (!expanding && !collapsing) {
            if (control.isExpanded()) {
                if (control.getExpandedContent() == null) return 0.0;
                return control.getExpandedContent().prefHeight(width);
            } else {
                if (control.getCollapsedContent() == null) return 0.0;
                return control.getCollapsedContent().prefHeight(width);
            }
        } else {
            double collapsedHeight = getSkinnable().getCollapsedContent().prefHeight(width);
            double expandedHeight = getSkinnable().getExpandedContent().prefHeight(width);
            return collapsedHeight + 
                    (expandedHeight - collapsedHeight) * transitionProgress;
        }
    }
}
