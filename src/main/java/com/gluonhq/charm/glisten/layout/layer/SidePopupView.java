/*
 * Shows a content node as a layer docked against one side of the app's glass pane, and slides and
 * fades it in and out. The constructor adds the content and wires show and hide transition
 * factories, each of which builds a side-specific transition every time it runs. It also installs
 * swipe-left and back-button handlers that hide the layer. layoutChildren sizes the content
 * against the glass pane: full height for LEFT and RIGHT, full width for TOP and BOTTOM, with the
 * other dimension taken from the content's preferred size. The glass pane reference is shared by
 * the constructor and layout.
 */
package com.gluonhq.charm.glisten.layout.layer;

import com.gluonhq.charm.glisten.animation.FadeInDownBigTransition;
import com.gluonhq.charm.glisten.animation.FadeInLeftBigTransition;
import com.gluonhq.charm.glisten.animation.FadeInRightBigTransition;
import com.gluonhq.charm.glisten.animation.FadeInUpBigTransition;
import com.gluonhq.charm.glisten.animation.FadeOutDownBigTransition;
import com.gluonhq.charm.glisten.animation.FadeOutLeftBigTransition;
import com.gluonhq.charm.glisten.animation.FadeOutRightBigTransition;
import com.gluonhq.charm.glisten.animation.FadeOutUpBigTransition;
import com.gluonhq.charm.glisten.application.AppManager;
import com.gluonhq.charm.glisten.application.GlassPane;
import com.gluonhq.charm.glisten.layout.Layer;

import javafx.animation.Transition;
import javafx.beans.NamedArg;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.util.Duration;

public class SidePopupView extends Layer {

    /**
     * Background fade level reached at the end of a show transition when fading is on; the level
     * follows transition progress between 0 and this value.
     */
    private static final double DEFAULT_BACKGROUND_FADE_LEVEL = 0.5;
    /**
     * Length of every show and hide transition built here.
     */
    private static final Duration DEFAULT_DURATION = Duration.millis(600.0);

    private Node content;
    /**
     * Stays null when no AppManager exists at construction; layoutChildren then fetches it during
     * the first layout while showing.
     */
    private GlassPane glassPane = null;

    public SidePopupView(@NamedArg("content") final Node content) {
        // Defaults to the left side with background fading on.
        this(content, Side.LEFT, Boolean.TRUE);

    }

    public SidePopupView(@NamedArg("content") final Node content, @NamedArg("side") final Side side,
                         @NamedArg("fadeRequired") final Boolean fadeRequired) {
        this.content = content;

        setSide(side);

        if (content != null) {
            getChildren().add(content);
        }

        AppManager instance = AppManager.getInstance();
        if (instance != null) {
            glassPane = instance.getGlassPane();
        }

        // The factory reads getSide() each time it runs, so a side change takes effect on the next
        // show without building a new view.
        setShowTransitionFactory(layer -> {
            Transition t = createShowTransition(content);
            t.setDelay(Duration.ZERO);
            if (fadeRequired) {
            // The fade grows linearly with progress: 300 ms into the 600 ms cycle gives 0.5 *
            // 300/600 = 0.25.
            t.currentTimeProperty().addListener(o -> setBackgroundFade(DEFAULT_BACKGROUND_FADE_LEVEL *
                    (t.getCurrentTime().toMillis()/ t.getCycleDuration().toMillis())));
            }
            return t;
        });

        setHideTransitionFactory(layer -> {
           Transition t = createHideTransition(content);
           t.setDelay(Duration.ZERO);
           if (fadeRequired) {
               // Mirrors the show fade: at 300 ms of 600 ms the level is 0.5 * (1 - 0.5) = 0.25,
               // and it reaches 0 when the hide transition ends.
               t.currentTimeProperty().addListener(o -> setBackgroundFade(DEFAULT_BACKGROUND_FADE_LEVEL *
                (1 - t.getCurrentTime().toMillis()/ t.getCycleDuration().toMillis())));
           }
           return t;
        });

        // Swiping left hides the popup whatever side it is docked to.
        setOnSwipeLeft(e -> hide());

        // The back-button event is consumed after hiding so it does not propagate further.
        addEventHandler(AppManager.MobileEvent.BACK_BUTTON_PRESSED, (e) -> {
            hide();
            e.consume();
        });
    }


    private final ObjectProperty<Side> sideProperty = new SimpleObjectProperty<>(Side.LEFT);
    public final ObjectProperty<Side> sideProperty() {
        return sideProperty;
    }
    public final void setSide(Side popupSide) {
        sideProperty.set(popupSide);
    }
    public final Side getSide() {
        return sideProperty.get();
    }

    @Override
    public void layoutChildren() {
        // A hidden layer only makes its content invisible and skips sizing.
        boolean showing = isShowing();
        content.setVisible(showing);
        if (!showing) {
            return;
        }
        // Covers the case where no AppManager existed when the constructor ran.
        if (glassPane == null) {
            glassPane = AppManager.getInstance().getGlassPane();
        }

        double nodeWidth;
        double nodeHeight;
        double orgX = 0;
        double orgY = 0;
        // Each side spans the glass pane along one axis and uses the content's preferred size on
        // the other. For example, RIGHT with a 400-wide pane and a preferred width of 250 places
        // the content at x = 150; BOTTOM does the same vertically through orgY.
        switch(getSide()) {
            case RIGHT:
                nodeHeight = glassPane.getHeight();
                nodeWidth = content.prefWidth(nodeHeight);
                orgX = glassPane.getWidth() - nodeWidth;
                break;
            case TOP:
                nodeWidth = glassPane.getWidth();
                nodeHeight = content.prefHeight(nodeWidth);
                break;
            case BOTTOM:
                nodeWidth = glassPane.getWidth();
                nodeHeight = content.prefHeight(nodeWidth);
                orgY = glassPane.getHeight() - nodeHeight;
                break;
            case LEFT: //default
            default:
                nodeHeight = glassPane.getHeight();
                nodeWidth = content.prefWidth(nodeHeight);
        }

        content.resizeRelocate(orgX, orgY, nodeWidth, nodeHeight);
        super.layoutChildren();
    }

    @Override
    protected double computePrefWidth(double height) {
        // Preferred size is the content's preferred size plus this layer's snapped insets.
        return snappedLeftInset() + content.prefWidth(height) + snappedRightInset();
    }

    @Override
    protected double computePrefHeight(double width) {
        return snappedTopInset() + content.prefHeight(width) + snappedBottomInset();
    }

    /**
     * Picks the entering transition from the current side: TOP pairs with the Down-named class,
     * BOTTOM with the Up-named one, and any other value falls back to the Left variant.
     */
    private Transition createShowTransition(Node content) {
        Transition showTransition;
        switch(getSide()) {
            case RIGHT:
                showTransition = new FadeInRightBigTransition(content, false, DEFAULT_DURATION);
                break;
            case TOP:
                showTransition = new FadeInDownBigTransition(content, false, DEFAULT_DURATION);
                break;
            case BOTTOM:
                showTransition = new FadeInUpBigTransition(content, false, DEFAULT_DURATION);
                break;
            case LEFT: // default
            default:
                showTransition = new FadeInLeftBigTransition(content, false, DEFAULT_DURATION);
                break;
        }
        return showTransition;
    }

    /**
     * Hide counterpart of the show choice; here TOP uses the Up-named class and BOTTOM the
     * Down-named one.
     */
    private Transition createHideTransition(Node content) {
        Transition hideTransition;
        switch(getSide()) {
            case RIGHT:
                hideTransition = new FadeOutRightBigTransition(content, false, DEFAULT_DURATION);
                break;
            case TOP:
                hideTransition = new FadeOutUpBigTransition(content, false, DEFAULT_DURATION);
                break;
            case BOTTOM:
                hideTransition = new FadeOutDownBigTransition(content, false, DEFAULT_DURATION);
                break;
            case LEFT:
            default:
                hideTransition = new FadeOutLeftBigTransition(content, false, DEFAULT_DURATION);
                break;
        }
        return hideTransition;
    }
}
