package com.gluonhq.charm.glisten.control;

import com.gluonhq.charm.glisten.animation.ShrinkExpandAnimation;
import com.gluonhq.charm.glisten.application.AppManager;
import com.gluonhq.charm.glisten.application.GlassPane;
import com.gluonhq.charm.glisten.layout.Layer;
import com.gluonhq.charm.glisten.mvc.View;
import com.gluonhq.charm.glisten.visual.MaterialDesignIcon;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javafx.animation.Animation;
import javafx.animation.ParallelTransition;
import javafx.animation.Transition;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Point2D;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.transform.Transform;
import javafx.util.Duration;

/**
 * A FloatingActionButton is a simple component that acts as a primary action on a view.
 * <p>
 * The positioning of this button can be achieved by using the available Function properties: TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT<br>
 * Alternatively, you can define your own Function or use Layout properties to position the FloatingButton at its desired location.
 * Once the FAB is defined, add it to the view using the method:
 * <code>floatingActionButton.showOn(view);</code>
 * <p>
 * The default style classes of this component are "round", "action", "icon-text" and "fab". To change the size of the button, you can use the mini style class.
 * For an extra style class, you can use the method getStyleClass so you don't have to lose the defaults.
 *
 */
public class FloatingActionButton {

    /**
     * Defines the padding around the FloatingActionButton for the default handlers.
     */
    private static final double ACTION_BUTTON_PADDING = 24;

    /**
     * Defines the spacing between the FloatingActiongButon and the attached FloatingActionButton.
     */
    private static final double SECONDARY_BUTTON_SPACE = 12;

    /**
     * The style class of the mini FAB
     */
    public static final String STYLE_CLASS_MINI = "mini";

    /**
     * Function that returns a floating action button position to the top left.
     * To change the position of your FAB, set a new Function. 
     * Check that the location you want to give to your FAB is within the bounds of the view.
     * For instance, if <code>x + fabButton.getWidth()</code> is greater than the width of the view, it will not be visible in the view.
     *
     */
    public static final Function<FloatingActionButton, Point2D> TOP_LEFT = t -> {
        // When a node has been attached with attachTo(Node), each default position function places
        // the button against that node instead of the glass pane. Otherwise the app bar height is
        // added so the button sits below the bar. For example, a 56-high bar gives (24, 80).
        AppBar appBar = AppManager.getInstance().getAppBar();
        Button floatingActionButton = t.floatingActionButton;
        if (FloatingActionButton.node != null) {
            return boundsWithNode(floatingActionButton, Pos.TOP_LEFT);
        }
        return new Point2D(ACTION_BUTTON_PADDING, ACTION_BUTTON_PADDING + appBar.getHeight());
    };

    /**
     * Function that returns a floating action button position to the top right.
     * To change the position of your FAB, set a new Function. 
     * Check that the location you want to give to your FAB is within the bounds of the view.
     * For instance, if <code>x + fabButton.getWidth()</code> is greater than the width of the view, it will not be visible in the view.
     *     
     */
    public static final Function<FloatingActionButton, Point2D> TOP_RIGHT = t -> {
        GlassPane glassPane = AppManager.getInstance().getGlassPane();
        AppBar appBar = AppManager.getInstance().getAppBar();
        double glassPaneWidth = glassPane.getWidth();
        Node floatingActionButton = t.floatingActionButton;
        double buttonWidth = floatingActionButton.prefWidth(-1);
        if (FloatingActionButton.node != null) {
            return boundsWithNode(floatingActionButton, Pos.TOP_RIGHT);
        }
        // This is the right-edge placement. A 400-wide glass pane and a 56-wide button give x =
        // 400 - 56 - 24 = 320.
        return new Point2D(glassPaneWidth - buttonWidth - ACTION_BUTTON_PADDING, ACTION_BUTTON_PADDING + appBar.getHeight());
    };

    /**
     * Function that returns a floating action button position to the bottom left.
     * To change the position of your FAB, set a new Function. 
     * Check that the location you want to give to your FAB is within the bounds of the view.
     * For instance, if <code>x + fabButton.getWidth()</code> is greater than the width of the view, it will not be visible in the view.
     *     
     */
    public static final Function<FloatingActionButton, Point2D> BOTTOM_LEFT = t -> {
        double glassPaneHeight = AppManager.getInstance().getGlassPane().getHeight();
        Node floatingActionButton = t.floatingActionButton;
        double buttonWidth = floatingActionButton.prefWidth(-1);
        double buttonHeight = floatingActionButton.prefHeight(buttonWidth);
        if (FloatingActionButton.node != null) {
            return boundsWithNode(floatingActionButton, Pos.BOTTOM_LEFT);
        }
        // Y is measured up from the glass pane bottom, so the app bar height plays no part.
        return new Point2D(ACTION_BUTTON_PADDING, glassPaneHeight - buttonHeight - ACTION_BUTTON_PADDING);
    };

    /**
     * Function that returns a floating action button position centered on the bottom.
     * To change the position of your FAB, set a new Function. 
     * Check that the location you want to give to your FAB is within the bounds of the view.
     * For instance, if <code>x + fabButton.getWidth()</code> is greater than the width of the view, it will not be visible in the view.
     *     
     */
    public static final Function<FloatingActionButton, Point2D> BOTTOM_CENTER = t -> {
        GlassPane glassPane = AppManager.getInstance().getGlassPane();
        double glassPaneWidth = glassPane.getWidth();
        double glassPaneHeight = glassPane.getHeight();
        Node floatingActionButton = t.floatingActionButton;
        double buttonWidth = floatingActionButton.prefWidth(-1);
        double buttonHeight = floatingActionButton.prefHeight(buttonWidth);
        if (FloatingActionButton.node != null) {
            return boundsWithNode(floatingActionButton, Pos.BOTTOM_CENTER);
        }
        // The button is centered horizontally. A 400-wide pane and a 56-wide button give x = 200 -
        // 28 = 172.
        return new Point2D(glassPaneWidth / 2 - buttonWidth / 2, glassPaneHeight - buttonHeight - ACTION_BUTTON_PADDING);
    };

    /**
     * Function that returns a floating action button position to the bottom right.
     * Attention, this function is used as a default position for the FloatingActionButton.
     * To change the position of your FAB, set a new Function. 
     * Check that the location you want to give to your FAB is within the bounds of the view.
     * For instance, if <code>x + fabButton.getWidth()</code> is greater than the width of the view, it will not be visible in the view.
     *     
     */
    public static final Function<FloatingActionButton, Point2D> BOTTOM_RIGHT = t -> {
        GlassPane glassPane = AppManager.getInstance().getGlassPane();
        double glassPaneWidth = glassPane.getWidth();
        double glassPaneHeight = glassPane.getHeight();
        Node floatingActionButton = t.floatingActionButton;
        double buttonWidth = floatingActionButton.prefWidth(-1);
        double buttonHeight = floatingActionButton.prefHeight(buttonWidth);
        if (FloatingActionButton.node != null) {
            return boundsWithNode(floatingActionButton, Pos.BOTTOM_RIGHT);
        }
        // The no-argument constructor installs this handler.
        return new Point2D(glassPaneWidth - buttonWidth - ACTION_BUTTON_PADDING, glassPaneHeight - buttonHeight - ACTION_BUTTON_PADDING);
    };

    /**
     * This field is static, so attaching a node changes the anchor for every FloatingActionButton
     * that uses the default position functions, not just one instance.
     */
    private static Node node;
    /**
     * Holds the anchor's scene translation, refreshed only when the anchor's scene changes, and
     * the scene's origin before that (for an anchor attached when already in its scene). The
     * translate offsets set in boundsWithNode are measured from it.
     */
    private static Point2D defaultTxy = Point2D.ZERO; // computation to enable relocation in bounds property

    /**
     * Attach a node to this FloatingActionButton to position the button in reference to this node
     * @param node the node to use as a reference for the FloatingActionButton
     */
    static final public void attachTo(Node node) {
        FloatingActionButton.node = node;
        node.sceneProperty().addListener((obs, ov, nv) -> {
            FloatingActionButton.defaultTxy = new Point2D(node.getLocalToSceneTransform().getTx(), node.getLocalToSceneTransform().getTy());
        });
    }

    private final Button floatingActionButton;
    private FABLayer floatingActionLayer;
	private Side secondarySide;
    private Function<FloatingActionButton, Point2D> actionButtonHandler;
    /**
     * When true, the next layout that is not a first show animates the buttons to their new
     * positions instead of moving them at once.
     */
    private boolean isNewActionButtonHandler = false;
    
    /**
     * Default constructor.
     */
    public FloatingActionButton() {
        // The flag stays true through the first layout, which places the buttons directly. The
        // next layout then plays the moving animation once and clears the flag.
        this.actionButtonHandler = BOTTOM_RIGHT;
        isNewActionButtonHandler = true;
        this.floatingActionButton = new Button();
        this.floatingActionButton.getStyleClass().addAll("round", "action", "icon-text", "fab");
        // The Button's action and text are bound to this object's properties. Change them through
        // setOnAction and setText, because setting a bound JavaFX property directly throws.
        floatingActionButton.onActionProperty().bind(onActionProperty());
        floatingActionButton.setText(getText());
        floatingActionButton.textProperty().bind(textProperty());
    }

    /**
     * Main constructor.
     * @param text The text associated with the action.
     * @param onAction The eventHandler associated with the button.
     */
    public FloatingActionButton(String text, EventHandler<ActionEvent> onAction) {
        this();
        // Null or empty text keeps the default, which is the ADD icon's text.
        if (text != null && !text.isEmpty()) {
            setText(text);
        }
        if (onAction != null) {
            setOnAction(onAction);
        }
    }

    /**
     * Stores the optional text to be displayed as the floating action item.
     * @return the StringProperty text
     */
    public final StringProperty textProperty() {
        return textProperty;
    }

    /**
     * Gets the text
     *
     * @return a String
     */
    public final String getText() {
        return textProperty.get();
    }

    /**
     * Sets the text
     *
     * @param value a String
     */
    public final void setText(String value) {
        textProperty.set(value);
    }

    /**
     * Field initializers run before the constructor body, so this property already exists when the
     * constructor binds to it, even though it is declared further down.
     */
    private final StringProperty textProperty = new SimpleStringProperty(this, "text", MaterialDesignIcon.ADD.text);

    /**
     * The EventHandler that is executed when the floatingActionButton button is pressed.
     *
     * @return an ObjectProperty&lt;EventHandler&lt;ActionEvent&gt;&gt;
     */
    public final ObjectProperty<EventHandler<ActionEvent>> onActionProperty() {
        return onActionProperty;
    }

    /**
     * Gets the action handler associated with the floating action button.
     *
     * @return an EventHandler&lt;ActionEvent&gt;
     */
    public final EventHandler<ActionEvent> getOnAction() {
        return onActionProperty.get();
    }

    /**
     * Sets the floatingActionButton action handler for the button.
     *
     * @param eventHandler an EventHandler&lt;ActionEvent&gt;
     */
    public final void setOnAction(EventHandler<ActionEvent> eventHandler) {
        onActionProperty.set(eventHandler);
    }

    /**
     * Like textProperty, this is initialized before the constructor binds the Button's onAction to
     * it.
     */
    private final ObjectProperty<EventHandler<ActionEvent>> onActionProperty = new SimpleObjectProperty<>(this, "onAction");

    /**
     * Show the floating action.
     * This method is called automatically when the floating action is attached to a view, but can be called if the user wants to show
     * later the floating action, for instance while the initialization of the view is in progress. 
     */
    public void show() {
        // The layer is created lazily. hide() before any show() only clears the flag.
        if (floatingActionLayer == null) {
            createLayer();
        }
        showing.set(true);
        floatingActionLayer.show();
    }

    /**
     * Hide the floating action.
     * This method is called automatically when the floating action is attached to a view, but can be called if the user wants to hide
     * later the floating action, for instance while the initialization of the view is in progress.
     */
    public void hide() {
        showing.set(false);
        if (floatingActionLayer != null) {
            floatingActionLayer.hide();
        }
    }

    private final ReadOnlyBooleanWrapper showing = new ReadOnlyBooleanWrapper(this, "showing");

    
    /**
     * ReadOnlyBooleanProperty to check the floating action is showing.
     * @return the ReadOnlyBooleanProperty showing
     */
    public final ReadOnlyBooleanProperty showingProperty() {
        return showing.getReadOnlyProperty();
    }
    
    /**
     * Returns whether the floating action is showing or not.
     * @return returns <code>true</code> if the floating action is showing, <code>false</code> otherwise.
     */
    public final boolean isShowing() {
        return showing.get();
    }

    private final StringProperty id = new SimpleStringProperty();

    public final StringProperty idProperty() {
        return id;
    }
    public final void setId(String value) {
        id.setValue(value);
    }
    public final String getId() {
        return id.get();
    }
    
    /**
     * Sets the floatingActionButton button handler. This function will be called in the layoutChildren method of the layer.
     * @param handler a Function&lt;FloatingActionButton, Point2D&gt;
     */
    public final void setFloatingActionButtonHandler(Function<FloatingActionButton, Point2D> handler) {
        // The animate flag is raised only when a non-null handler replaces an existing one. With a
        // null handler, layoutChildren stops positioning the buttons and they stay where they are.
        if (this.actionButtonHandler != null && handler != null) {
            isNewActionButtonHandler = true;
        }
        this.actionButtonHandler = handler;
        if (floatingActionLayer == null) {
            createLayer();
        }
        // Makes layoutChildren run again, which applies the new handler.
        floatingActionLayer.requestLayout();
    }
    
    /**
     * Add a secondary floating action button.
     * @param primaryFAB the primary floating action button
	 * @param pos the position of the secondary button, relative to the primary button
     */
    public final void attachTo(FloatingActionButton primaryFAB, Side pos) {
        // The secondary joins the primary's layer, which is created if needed, so show() and
        // hide() on this button then act on that shared layer. The side is stored on the primary
        // because its layer's layoutChildren reads it. Child 0 is the primary and child 1 the
        // secondary, so a third button throws.
        this.floatingActionLayer = primaryFAB.getLayer();
		primaryFAB.secondarySide = pos;
        if (floatingActionLayer.getChildren().size() > 1) {
            throw new IllegalStateException("Cannot attach more than 2 FloatingActionButton to a layer");
        }
        floatingActionLayer.getChildren().add(floatingActionButton);
    }
	
	/**
     * Enables this FloatingActionButton to become part of the Lifecycle of the View, which means that it will
     * automatically be shown and hidden as the View is shown and hidden.
     * @param view the view in which to attach this FloatingActionButton.
     */
    public final void showOn(View view) {
        // show() runs on SHOWN and hide() on HIDING, so the button starts hiding before the view
        // is gone. Each call adds another pair of handlers.
        view.addEventHandler(LifecycleEvent.SHOWN, e -> show());
        view.addEventHandler(LifecycleEvent.HIDING, e -> hide());
    }
	
    /**
     * Get the style class of the underlying FAB.
     * @return The observable list of style classes.
     */
    public final ObservableList<String> getStyleClass() {
        return floatingActionButton.getStyleClass();
    }
    
    private enum Pos {
        TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT
    }

    /**
     * Places the button relative to the anchor's layout position and size, centered vertically on
     * the anchor's top or bottom edge. For an anchor at layoutY 100 and 200 high, with a 56-high
     * button, the bottom positions give y = 100 + 200 - 28 = 272. Each call also puts a listener
     * on the anchor's scene transform in place of the one the previous call left for this button.
     */
    private static Point2D boundsWithNode(Node floatingActionButton, Pos position) {

        Node anchor = node;
        double anchorHeight = anchor.getLayoutBounds().getHeight();
        double anchorWidth  = anchor.getLayoutBounds().getWidth();

        double anchorLayoutX = anchor.getLayoutX();
        double anchorLayoutY = anchor.getLayoutY();

        double buttonWidth = floatingActionButton.prefWidth(-1);
        double buttonHeight = floatingActionButton.prefHeight(buttonWidth);

        ChangeListener<Transform> anchorMoved = (obs, ov, nv) -> {
            // This uses translate, not layout, so the positions set by layoutChildren stay as they
            // are while the anchor moves. anchorLayoutX and anchorLayoutY are the values captured
            // when this method ran.
            floatingActionButton.setTranslateX(nv.getTx() - anchorLayoutX - defaultTxy.getX());
            floatingActionButton.setTranslateY(nv.getTy() - anchorLayoutY - defaultTxy.getY());
        };
        Object previous = floatingActionButton.getProperties().put("anchorMoved", anchorMoved);
        if (previous != null) {
            anchor.localToSceneTransformProperty().removeListener((ChangeListener<Transform>) previous);
        }
        anchor.localToSceneTransformProperty().addListener(anchorMoved);

        if (position == Pos.TOP_LEFT) {
            return new Point2D(anchorLayoutX + ACTION_BUTTON_PADDING,
                    anchorLayoutY - buttonHeight / 2); 
        } else if (position == Pos.TOP_RIGHT) {
            return new Point2D(anchorWidth + anchorLayoutX - buttonWidth - ACTION_BUTTON_PADDING,
                    anchorLayoutY - buttonHeight / 2); 
        } else if (position == Pos.BOTTOM_LEFT) {
            return new Point2D(anchorLayoutX + ACTION_BUTTON_PADDING,
                    anchorLayoutY + anchorHeight - buttonHeight / 2); 
        } else if (position == Pos.BOTTOM_CENTER) {
            return new Point2D(anchorLayoutX + anchorWidth / 2 - buttonWidth / 2,
                    anchorLayoutY + anchorHeight - buttonHeight / 2); 
        } else {
            return new Point2D(anchorWidth + anchorLayoutX - buttonWidth - ACTION_BUTTON_PADDING,
                    anchorLayoutY + anchorHeight - buttonHeight / 2); 
        }
    }
    
    /**
     * Holds the primary button as child 0 and an optional secondary as child 1. Auto-hide is off,
     * so the layer stays up until hide() is called.
     */
    private class FABLayer extends Layer {

        private Transition showTransition;
        private Map<Button, FABPosition> positionMap = new HashMap<>();
        private Animation actionAnimation = new MovingAnimation(positionMap);
		
        private boolean firstShow = true;
		
        FABLayer() {
            super();
            setAutoHide(false);
            // The show transition is kept so layoutChildren can avoid relocating the buttons while
            // it runs.
            setShowTransitionFactory(t -> {
                ParallelTransition parallelTransition = new ParallelTransition();
                for (Node node : t.getChildren()) {
                    Transition show = new ShrinkExpandAnimation(node, true);
                    parallelTransition.getChildren().add(show);
                }
                this.showTransition = parallelTransition;
                return parallelTransition;
            });
            setHideTransitionFactory(t -> { 
                ParallelTransition parallelTransition = new ParallelTransition();
                for (Node node: t.getChildren()) {
                    double width = node.getLayoutBounds().getWidth();
                    double height = node.getLayoutBounds().getHeight();
                    double x = node.getLayoutX();
                    double y = node.getLayoutY();
                    Transition hide = new ShrinkExpandAnimation(node, false);
                    // Puts each node back at the bounds captured when this hide transition was
                    // built.
                    hide.setOnFinished(e -> node.resizeRelocate(x, y, width, height));
                    parallelTransition.getChildren().add(hide);
                }
                // Resetting firstShow makes the layout after the next show place the buttons
                // directly instead of animating them.
                parallelTransition.setOnFinished(e -> firstShow = true);
                return parallelTransition;
            });
        }

        @Override 
        public void layoutChildren() {
            // With a null handler the buttons are not repositioned.
            if (actionButtonHandler != null) {
                Point2D primaryPos = actionButtonHandler.apply(FloatingActionButton.this);
                double width = floatingActionButton.prefWidth(-1);
                double height = floatingActionButton.prefHeight(width);
                Size primarySize = new Size(width, height);
                Point2D secondaryPos = primaryPos;
                Size secondarySize = primarySize;
                if (getChildren().size() > 1) {
                    // The secondary gets its own position only while the primary is visible.
                    // Otherwise it keeps the primary's position and size.
                    if (getChildren().get(0).isVisible()) {
                        Node secondary = getChildren().get(1);
                        double sWidth = secondary.prefWidth(-1);
                        double sHeight = secondary.prefHeight(sWidth);
                        secondarySize = new Size(sWidth, sHeight);
                        secondaryPos = positionForSecondaryButton(primaryPos, primarySize, secondarySize, 
								(secondarySide == null ? Side.TOP: secondarySide));
                    }
                }
                // The first layout after the layer is created, or after a hide, moves the buttons
                // straight to their positions.
                if (firstShow) {
                    resizeRelocate(primaryPos, primarySize, secondaryPos, secondarySize);
					firstShow = false;
                } else {
                    if (isNewActionButtonHandler) {
                        // If a move is already running, the flag stays set and the move is tried
                        // again on a later layout.
                        if (actionAnimation.getStatus() != Animation.Status.RUNNING) {
                            positionMap.clear();
                            // FABPosition takes the current layout position as its start, so the
                            // move begins wherever the button is now.
                            positionMap.put(floatingActionButton, new FABPosition(floatingActionButton, primaryPos));
                            if (getChildren().size() > 1) {
                                Button secondary = (Button) getChildren().get(1);
                                positionMap.put(secondary, new FABPosition(secondary, secondaryPos));
                            }
                            isNewActionButtonHandler = false;
                            actionAnimation.playFromStart();
                        }
                    } else {
                        // Plain relocation is skipped while the show or move animation runs, so
                        // the animation is not overridden.
                        if (showTransition.getStatus() != Animation.Status.RUNNING) {
                            if (actionAnimation.getStatus() != Animation.Status.RUNNING) {
                                resizeRelocate(primaryPos, primarySize, secondaryPos, secondarySize);
                            }
                        }
                    }
                }
            }
            super.layoutChildren();
        }

        private void resizeRelocate(Point2D primaryPos, Size primarySize, Point2D secondaryPos, Size secondarySize) {
            floatingActionButton.resizeRelocate(
                    primaryPos.getX(), primaryPos.getY(), primarySize.getWidth(), primarySize.getHeight());
            if (getChildren().size() > 1) {
                Node secondary = getChildren().get(1);
                secondary.resizeRelocate(
                        secondaryPos.getX(), secondaryPos.getY(), secondarySize.getWidth(), secondarySize.getHeight());
            }
        }

		/**
		 * Get the secondary position to display a secondary button based on the primary button position.
		 * @param primaryPosition the Layout top-left position of the primary FX button, but the point returned by the supplier function (same reference)
		 * @param primarySize the pref size of the primary button
		 * @param secondarySize the pref size of the secondary button that will be displayed
		 * @param pos the position of the secondary button, relative to the primary button
		 * @return the Layout top-left position of the secondary button.
		 */
		private Point2D positionForSecondaryButton(Point2D primaryPosition, Size primarySize, Size secondarySize, Side pos) {
			// The secondary is centered across the other axis by half the size difference. For a
			// 56x56 primary at (100, 100), a 40x40 secondary on RIGHT lands at (100 + 56 + 12, 100
			// + 8) = (168, 108).
			double widthRemainingSpace = primarySize.getWidth() - secondarySize.getWidth();
			double heightRemainingSpace = primarySize.getHeight() - secondarySize.getHeight();
			double maxWidth = Math.max(primarySize.getWidth(), secondarySize.getWidth());
			double maxHeight = Math.max(primarySize.getHeight(), secondarySize.getHeight());
			double spaceWidth = SECONDARY_BUTTON_SPACE;
			double spaceHeight = SECONDARY_BUTTON_SPACE;
			switch (pos) {
				case RIGHT:
					if (widthRemainingSpace < 0 ) {
						spaceWidth = 0;
					}
					return new Point2D(primaryPosition.getX() + maxWidth + spaceWidth,
							 primaryPosition.getY() + heightRemainingSpace / 2);
				case BOTTOM:
					if (heightRemainingSpace < 0) {
						spaceHeight = 0;
					}
					return new Point2D(primaryPosition.getX() + widthRemainingSpace / 2,
							 primaryPosition.getY() + maxHeight + spaceHeight);
				case LEFT:
					if (widthRemainingSpace > 0) {
						spaceWidth = 0;
					}
					return new Point2D(primaryPosition.getX() - maxWidth - spaceWidth,
							primaryPosition.getY() + heightRemainingSpace / 2);
				case TOP:
				default:
					if (heightRemainingSpace > 0) {
						spaceHeight = 0;
					}
					return new Point2D(primaryPosition.getX() + widthRemainingSpace / 2,
							 primaryPosition.getY() - maxHeight - spaceHeight);
			}
		}
        /**
         * A single linear 250 ms cycle. It shares the layer's positionMap, so a new set of entries
         * takes effect on the next play.
         */
        class MovingAnimation extends Transition {

            private Map<Button, FABPosition> positionMap;

            MovingAnimation(Map<Button, FABPosition> positionMap) {
                this.positionMap = positionMap;
                setCycleDuration(Duration.millis(250));
                setCycleCount(1);
            }

            @Override protected void interpolate(final double frac) {
                for(Map.Entry<Button, FABPosition> entry: positionMap.entrySet()) {
                    Button key = entry.getKey();
                    FABPosition value = entry.getValue();
                    // Layout moves from start to start + delta. With start 100, delta 40 and frac
                    // 0.5, the result is 120.
                    key.setLayoutX(value.startX + frac * value.deltaX);
                    key.setLayoutY(value.startY + frac * value.deltaY);
                }
            }

        }

        /**
         * The start position is captured at construction, so it must be built before the animation
         * plays.
         */
        private class FABPosition {
            final double startX;
            final double startY;
            final double deltaX;
            final double deltaY;

            FABPosition(Node node, Point2D position) {
                this.startX = node.getLayoutX();
                this.startY = node.getLayoutY();
                this.deltaX = position.getX() - startX;
                this.deltaY = position.getY() - startY;
            }
        }

		private class Size {
            private double width;
            private double height;

            Size(double width, double height) {
                this.width = width;
                this.height = height;
            }
            
            double getWidth() {
                return width;
            }
            
            double getHeight() {
                return height;
            }
        }
    }
    
    /**
     * Lazily creates the layer so attachTo(FloatingActionButton, Side) works before the primary
     * has been shown.
     */
    private FABLayer getLayer() {
        if (floatingActionLayer == null) {
            createLayer();
        }
        return floatingActionLayer;
    }
    
    private void createLayer() {
        this.floatingActionLayer = new FABLayer();
        // The primary is always child 0, which attachTo and layoutChildren rely on.
        floatingActionLayer.getChildren().add(floatingActionButton);
    }
}
