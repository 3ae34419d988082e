/*
 * Shows and hides a pane over the scene in two phases: show() and hide() fire SHOWING or HIDING
 * and only record that a transition is due, and the next layoutChildren() pass builds that
 * transition from the matching factory, plays it and, when it stops, fires SHOWN or HIDDEN. The
 * showing property drives visibility and turns false only after the hide transition has stopped.
 * While either transition runs, show() and hide() do nothing. When first shown, the layer joins
 * the shared list from GlassPaneHelper and records the layer then on top as its parent, which it
 * hides in turn after its own hide if GlassPaneHelper asks for all layers to hide.
 */
package com.gluonhq.charm.glisten.layout;

import com.gluonhq.charm.glisten.animation.NoTransition;
import com.gluonhq.charm.glisten.control.LifecycleEvent;
import com.gluonhq.impl.charm.glisten.application.GlassPaneHelper;

import java.util.Optional;
import java.util.function.Function;

import javafx.animation.Animation;
import javafx.animation.Transition;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.layout.Pane;

/**
 * A Layer is a Node which will cover a part of the scene.
 * <p>
 * A simple blocking dialog can be created like this:</p>
 * <code><pre>
 *      public class BlockingDialog extends Layer {
 *          public BlockingDialog() {
 *              Button ok = new Button("Ok");
 *              ok.setOnAction( e -> super.hide());
 *              
 *              VBox box = new VBox(20);
 *              box.getChildren().addAll(
 *                      new Label("This is a modal dialog"),
 *                      ok);
 *      
 *              box.setStyle("-fx-background-color: white");
 *              box.setPadding(new Insets(10)); 
 *              getChildren().add(new StackPane(box));
 *              
 *              setAutoHide(false);
 *              setHideTransitionFactory(ZoomOutTransition::new);
 *          } 
 *      }
 * </pre></code>
 */
public class Layer extends Pane {

	/**
	 * Set by show() and hide() and cleared by layoutChildren() before the transition is built, so
	 * each request plays one transition on the next layout pass.
	 */
	private boolean requiresShowAnimation;
	private boolean requiresHideAnimation;

	/**
	 * Kept after play() so isAnimating() can read their status; each show or hide replaces them
	 * with a new transition from the factory.
	 */
	private Transition showTransition;
	private Transition hideTransition;

	/**
	 * The last entry of the shared layer list at the moment this layer was added; stays null if
	 * the list was empty then.
	 */
	private Layer parentLayer;
	
    /**
     * Construct a new Layer that is not picked on its bounds.
     */
    public Layer() {
        // Mouse events on the empty parts of the pane go on to the nodes beneath, so only the
        // children take input.
        setPickOnBounds(false);
    }
    
    /**
     * Returns true if the Layer is showing.
     */
    public final ReadOnlyBooleanProperty showingProperty() {
        return showingProperty;
    }
    public final boolean isShowing() {
        return showingProperty.get();
    }

    private final BooleanProperty showingProperty = new SimpleBooleanProperty(this, "showing", false) {
        @Override protected void invalidated() {
            // Visibility follows the showing state on every change; since hiding sets it false
            // only when the hide transition stops, the layer stays visible while it animates out.
            setVisible(get());
        }
    };
    
    /**
	 * Whether or not the {@link Layer} hides automatically.
	 */
    public final BooleanProperty autoHideProperty() {
        return autoHide;
    }
    public final boolean isAutoHide() {
        return autoHide.get();
    }
    public final void setAutoHide(boolean value) {
    	autoHide.set(value);
    }
    private final BooleanProperty autoHide = new SimpleBooleanProperty(this, "autoHide", true);

    /**
	 * Transition to show this {@link Layer}.
	 */
    private final ObjectProperty<Function<Layer, Transition>> showTransitionFactory = new SimpleObjectProperty<>(this, "showTransitionFactory");
    public final ObjectProperty<Function<Layer, Transition>> showTransitionFactoryProperty() {
        return showTransitionFactory;
    }
    public final Function<Layer, Transition> getShowTransitionFactory() {
        return showTransitionFactory.get();
    }
    public final void setShowTransitionFactory(Function<Layer, Transition> value) {
        // A null factory is allowed; the layer then falls back to a NoTransition.
        showTransitionFactory.set(value);
    }
    
    /**
	 * Transition to hide this {@link Layer}.
	 */
    private final ObjectProperty<Function<Layer, Transition>> hideTransitionFactory = new SimpleObjectProperty<>(this, "hideTransitionFactory");
    public final ObjectProperty<Function<Layer, Transition>> hideTransitionFactoryProperty() {
        return hideTransitionFactory;
    }
    public final Function<Layer, Transition> getHideTransitionFactory() {
        return hideTransitionFactory.get();
    }
    public final void setHideTransitionFactory(Function<Layer, Transition> value) {
    	hideTransitionFactory.set(value);
    }
    
	/**
	 * The fade level of the background of this {@link Layer}.
	 */
    public final DoubleProperty backgroundFadeProperty() {
        return backgroundFade;
    }
    public final void setBackgroundFade(double level) {
        backgroundFade.set(level);
    }
    public final double getBackgroundFade() {
        return backgroundFade.get();
    }
    private final DoubleProperty backgroundFade = new SimpleDoubleProperty(0);
    
    /**
	 * Action to invoke before this {@link Layer} is shown (before the show
	 * animation is executed).
	 */
    public final ObjectProperty<EventHandler<LifecycleEvent>> onShowingProperty() {
        return onShowing;
    }
    public final void setOnShowing(EventHandler<LifecycleEvent> handler) {
    	onShowing.set(handler);
    }
    public final EventHandler<LifecycleEvent> getOnShowing() {
    	return onShowing.get();
    }
    private final ObjectProperty<EventHandler<LifecycleEvent>> onShowing = new SimpleObjectProperty<EventHandler<LifecycleEvent>>(this, "onShowing") {
        @Override protected void invalidated() {
            // Each change installs the new handler for this event type on this node, so
            // Event.fireEvent on this layer reaches it.
            setEventHandler(LifecycleEvent.SHOWING, get());
        }
    };
    
    /**
	 * Action to invoke after this {@link Layer} has been shown (after the show
	 * animation is executed).
	 */
    public final ObjectProperty<EventHandler<LifecycleEvent>> onShownProperty() {
        return onShown;
    }
    public final void setOnShown(EventHandler<LifecycleEvent> handler) {
    	onShown.set(handler);
    }
    public final EventHandler<LifecycleEvent> getOnShown() {
    	return onShown.get();
    }
    private final ObjectProperty<EventHandler<LifecycleEvent>> onShown = new SimpleObjectProperty<EventHandler<LifecycleEvent>>(this, "onShown") {
        @Override protected void invalidated() {
            setEventHandler(LifecycleEvent.SHOWN, get());
        }
    };
    
    /**
	 * Action to invoke before this {@link Layer} is hidden (before the hide
	 * animation is executed).
	 */
    public final ObjectProperty<EventHandler<LifecycleEvent>> onHidingProperty() {
        return onHiding;
    }
    public final void setOnHiding(EventHandler<LifecycleEvent> handler) {
    	onHiding.set(handler);
    }
    public final EventHandler<LifecycleEvent> getOnHiding() {
    	return onHiding.get();
    }
    private final ObjectProperty<EventHandler<LifecycleEvent>> onHiding = new SimpleObjectProperty<EventHandler<LifecycleEvent>>(this, "onHiding") {
        @Override protected void invalidated() {
            setEventHandler(LifecycleEvent.HIDING, get());
        }
    };
    
    /**
	 * Action to invoke after this {@link Layer} has been hidden (after the hide
	 * animation is executed).
	 */
    public final ObjectProperty<EventHandler<LifecycleEvent>> onHiddenProperty() {
        return onHidden;
    }
    public final void setOnHidden(EventHandler<LifecycleEvent> handler) {
    	onHidden.set(handler);
    }
    public final EventHandler<LifecycleEvent> getOnHidden() {
    	return onHidden.get();
    }
    private final ObjectProperty<EventHandler<LifecycleEvent>> onHidden = new SimpleObjectProperty<EventHandler<LifecycleEvent>>(this, "onHidden") {
        @Override protected void invalidated() {
            setEventHandler(LifecycleEvent.HIDDEN, get());
        }
    };


    public void show() {
        // A call while showing, or while either transition runs, is dropped rather than queued.
        if (! isShowing() && ! isAnimating()) {

            // Fired before any state changes, so handlers still see isShowing() as false.
            Event.fireEvent(Layer.this, new LifecycleEvent(Layer.this, LifecycleEvent.SHOWING));
            requiresShowAnimation = true;

            ObservableList<Layer> layers = GlassPaneHelper.getLayers();
            // The layer joins the list only once; e.g. with layers [A, B], C is appended and gets
            // B as parent, while a layer already in the list keeps its earlier parent.
            if (!layers.contains(this)) {
                if (layers.size() > 0) {
                    this.parentLayer = layers.get(layers.size()-1);
                }
                layers.add(this);
            }

            // Makes the layer visible at once; the show transition is only played later, in
            // layoutChildren().
            showingProperty.setValue(true);
        }
    }

    public void hide() {
        // isShowing() stays true until the hide transition stops, so a second hide() during that
        // animation is ignored by the animating check.
        if (isShowing() && ! isAnimating()) {
            requiresHideAnimation = true;

            Event.fireEvent(Layer.this, new LifecycleEvent(Layer.this, LifecycleEvent.HIDING));
            // the hide animation is started in layoutChildren
            requestLayout();
        }
    }
            
    @Override 
    public void layoutChildren() {
        if (requiresShowAnimation) {
            requiresShowAnimation = false;
            showTransition = getShowTransition();
            // An anonymous class instead of a lambda, because the listener removes itself through
            // this once the transition stops, so SHOWN fires once per show.
            showTransition.statusProperty().addListener(new ChangeListener<Animation.Status>() {
                @Override
                public void changed(ObservableValue<? extends Animation.Status> observable, Animation.Status oldValue, Animation.Status newValue) {
                    if (newValue == Animation.Status.STOPPED) {
                        Event.fireEvent(Layer.this, new LifecycleEvent(Layer.this, LifecycleEvent.SHOWN));
                        showTransition.statusProperty().removeListener(this);
                    }
                }
            });

            showTransition.play();
        }
        
        if (requiresHideAnimation) {
            requiresHideAnimation = false;
            hideTransition = getHideTransition();
            hideTransition.statusProperty().addListener(new ChangeListener<Animation.Status>() {
                @Override
                public void changed(ObservableValue<? extends Animation.Status> observable, Animation.Status oldValue, Animation.Status newValue) {
                    if (newValue == Animation.Status.STOPPED) {
                        // Only now, after the hide transition has ended, does the layer turn
                        // invisible; HIDDEN is fired after that.
                        showingProperty.setValue(false);
                        Event.fireEvent(Layer.this, new LifecycleEvent(Layer.this, LifecycleEvent.HIDDEN));

                        hideTransition.statusProperty().removeListener(this);

                        // hide the parent Layer as well
                        if (GlassPaneHelper.isHideAllLayers() && parentLayer != null && parentLayer.isShowing()) {
                            // The parent's own hide listener repeats this check, so with layers A,
                            // B, C hiding C goes on to hide B and then A, as long as each is
                            // showing and not animating.
                            parentLayer.hide();
                        }
                    }
                }
            });

            hideTransition.play();
        }
    }
    
    private Transition getShowTransition() {
        // An unset factory and a factory that returns null both give a NoTransition, because
        // Optional.map turns a null result into an empty Optional.
        return Optional.ofNullable(getShowTransitionFactory())
                .map(factory -> factory.apply(this))       
                .orElse(new NoTransition());
    }
    
    private Transition getHideTransition() {
        // Same fallback as getShowTransition(), applied to the hide factory.
        return Optional.ofNullable(getHideTransitionFactory())
                .map(factory -> factory.apply(this))       
                .orElse(new NoTransition());
    }
    
    private boolean isAnimating() {
        // The null checks cover a layer never shown or hidden; only a RUNNING transition counts,
        // so a paused one does not block show() or hide().
        return (showTransition != null && showTransition.getStatus() == Animation.Status.RUNNING) || 
               (hideTransition != null && hideTransition.getStatus() == Animation.Status.RUNNING);
    }

}
