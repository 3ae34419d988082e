package com.gluonhq.charm.glisten.layout.layer;

import com.gluonhq.charm.glisten.animation.FadeInTransition;
import com.gluonhq.charm.glisten.animation.FadeOutTransition;
import com.gluonhq.charm.glisten.layout.Layer;
import com.gluonhq.impl.charm.glisten.control.skin.ContentContainer;
import com.gluonhq.impl.charm.glisten.control.support.PopupPositioner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.animation.Transition;
import javafx.beans.NamedArg;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.css.CssMetaData;
import javafx.css.SimpleStyleableObjectProperty;
import javafx.css.Styleable;
import javafx.css.StyleableObjectProperty;
import javafx.css.StyleableProperty;
import javafx.css.converter.InsetsConverter;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.Region;
import javafx.util.Duration;

/**
 * A PopupView is a Layer that can be positioned next to a component.
 * <p>Fill content in a popup view and display it when a button is pressed:</p>
 * <pre><code>
 * Button button = new Button("Show popup");
 * 
 * // Create the popup view with some content for it
 * PopupView popupView = new PopupView(button);
 * popupView.setContent(new Label("Menu"));
 * 
 * // Display the popup view when the button is clicked
 * button.setOnAction(e -> popupView.show());
 * </code></pre>
 */
public class PopupView extends Layer {
    private final Node ownerNode;
    private final ContentContainer renderer;
    private final ScrollPane rootNode;
    /**
     * A value of -1 means the size has not been measured yet. The first layout stores the root
     * size here, and later layouts reuse it while useContentSize() returns true.
     */
    private double originalRootWidth = -1;
    private double originalRootHeight = -1;

    /**
     * Creates a new PopupView that shows the root node of the given renderer
     * next to the ownerNode.
     */
    protected PopupView(Node ownerNode, ContentContainer renderer) {
        // A null owner would fail later at layout, when its scene is read, so it is rejected here.
        if (ownerNode == null) {
            throw new NullPointerException("Owner node can not be null");
        }
        this.ownerNode = ownerNode;
        this.renderer = renderer;
        this.rootNode = renderer.getRootNode();
        // The root starts transparent so it does not appear before the fade-in raises its opacity.
        this.rootNode.setOpacity(0);
        getChildren().add(rootNode);
        getStyleClass().setAll(DEFAULT_STYLE_CLASS);

        setShowTransitionFactory(popup -> {
            Transition t = new FadeInTransition(rootNode, Duration.millis(250));
            t.setDelay(Duration.ZERO);
            return t;
        });
        setHideTransitionFactory(popup -> {
            Transition t = new FadeOutTransition(rootNode, Duration.millis(250));
            t.setDelay(Duration.ZERO);
            // Resets the root to transparent after fading out, so the next show starts hidden
            // again.
            t.setOnFinished(f -> rootNode.setOpacity(0));
            return t;
        });
        
        initializeListeners();
    }
    
    /**
     * Each of these properties changes the popup's size or position, so a change triggers a new
     * layout.
     */
    private void initializeListeners() {
        contentProperty().addListener(o -> requestLayout());
        sideProperty().addListener(o -> requestLayout());
        popupPaddingProperty().addListener(o -> requestLayout());
        verticalOffsetProperty().addListener(o -> requestLayout());
    }
    
    /**
     * Creates a new PopupView without content.
     * 
     * @param ownerNode The node that owns the PopupView. The PopupView will
     *            position itself next to the ownerNode.
     */
    public PopupView(@NamedArg("ownerNode") Node ownerNode) {
        this(ownerNode, new ContentContainer());
    }

    /**
     * Creates a new PopupView.
     * 
     * @param ownerNode The node that owns the PopupView. The PopupView will
     *            position itself next to the ownerNode.
     * @param content The content for the PopupView
     */
    public PopupView(Node ownerNode, Node content) {
        this(ownerNode);
        setContent(content);
    }

    /**
     * The content for this PopupView
     */
    public final ObjectProperty<Node> contentProperty() {
        return renderer.contentProperty();
    }

    public final void setContent(Node content) {
        renderer.setContent(content);
    }

    public final Node getContent() {
        return renderer.getContent();
    }

    /**
     * The vertical distance in pixels between the PopupView bounds and the
     * ownerNode bounds.
     */
    private final DoubleProperty verticalOffset = new SimpleDoubleProperty(0);

    public final void setVerticalOffset(double offset) {
        this.verticalOffset.set(offset);
    }

    public double getVerticalOffset() {
        return verticalOffset.get();
    }

    public DoubleProperty verticalOffsetProperty() {
        return verticalOffset;
    }

    /**
     * The padding between this PopupView and the edges of the scene
     */
    private final StyleableObjectProperty<Insets> popupPadding = new SimpleStyleableObjectProperty<>(POPUP_PADDING, this, "popupPadding", Insets.EMPTY);

    public final StyleableObjectProperty<Insets> popupPaddingProperty() {
        return popupPadding;
    }

    public final Insets getPopupPadding() {
        return popupPadding.get();
    }

    public final void setPopupPadding(Insets value) {
        popupPadding.set(value);
    }

    /**
     * The side where the popup will be displayed. Either left or right
     */
    private final ObjectProperty<PopupSide> side = new SimpleObjectProperty<>(this, "side", PopupSide.LEFT);

    public final ObjectProperty<PopupSide> sideProperty() {
        return side;
    }

    public final PopupSide getSide() {
        return side.get();
    }

    public final void setSide(PopupSide value) {
        side.set(value);
    }

    public static enum PopupSide {
        LEFT, RIGHT
    }

    @Override
    public void layoutChildren() {
        // Nothing is measured or placed while hidden. During a hide, showing stays true until the
        // fade ends, so the root keeps its place.
        if (!isShowing()) {
            return;
        }

        if (!useContentSize()) {
            originalRootHeight = -1;
            originalRootWidth = -1;
        }

        Scene scene = ownerNode.getScene();
        double sceneWidth = scene.getWidth();
        double sceneHeight = scene.getHeight();
        // The width comes from prefWidth(-1), and the height is the preferred height at that
        // width.
        double contentWidth = (originalRootWidth == -1 ? rootNode.prefWidth(-1) : originalRootWidth);
        double contentHeight = (originalRootHeight == -1 ? rootNode.prefHeight(contentWidth) : originalRootHeight);

        // A positive prefWidth or prefHeight set on the PopupView overrides the content size. For
        // example, prefWidth 300 gives a 300 px root whatever the content wants.
        double newRootWidth = getPrefWidth() > 0 ? getPrefWidth() : contentWidth;
        double newRootHeight = getPrefHeight() > 0 ? getPrefHeight() : contentHeight;
        rootNode.resize(newRootWidth, newRootHeight);

        // The stored size includes that override, so later changes to prefWidth or prefHeight are
        // ignored while the size is being reused.
        if (originalRootWidth == -1) {
            originalRootWidth = newRootWidth;
        }
        if (originalRootHeight == -1) {
            originalRootHeight = newRootHeight;
        }

        // The position is computed from the unclipped size. The clipping below changes only the
        // width and height, except for the top clamp.
        Point2D point = PopupPositioner.computePosition(ownerNode, rootNode, getPopupPadding(), getSide(), getVerticalOffset());
        double x = point.getX();
        double y = point.getY();

        double paddingTop = getPopupPadding().getTop();
        double paddingBottom = getPopupPadding().getBottom();
        Bounds ownerNodeBounds = ownerNode.getLocalToSceneTransform().transform(ownerNode.getLayoutBounds());

        // If the content exceeds the right edge of the scene, recalculate its width
        double padding = getPopupPadding().getRight();
        // Example: scene width 800, x 600, width 250, right padding 10 gives 860 > 800, so the
        // width becomes 190 and the height is recomputed for 190.
        if (x + newRootWidth + padding > sceneWidth) {
            newRootWidth = sceneWidth - x - padding;
            newRootHeight = rootNode.prefHeight(newRootWidth);
        }

        // Limit the height to the space below the owner node when the popup starts
        // at or below its top, otherwise to the space above its bottom
        double height;
        // Below the owner's top: with scene height 600, owner minY 400, bottom padding 10 and
        // offset 0, the height is capped at 190.
        if (y >= ownerNodeBounds.getMinY()) {
            height = Math.min(newRootHeight, sceneHeight - ownerNodeBounds.getMinY() - paddingBottom - getVerticalOffset());
        } else {
            // Above the owner: y is kept at least paddingTop. The height is capped by the smaller
            // of the owner's maxY and the scene bottom less its padding, minus paddingTop and the
            // offset.
            if (y < paddingTop) {
                y = getPopupPadding().getTop();
            }
            height = Math.min(newRootHeight, 
                    Math.min(ownerNodeBounds.getMaxY(), sceneHeight - paddingBottom) - getPopupPadding().getTop() - getVerticalOffset());
        }

        // A max is applied only when positive. The min is applied last, so it wins when min
        // exceeds max.
        newRootWidth = Math.max(getMinWidth(), getMaxWidth() > 0 ? Math.min(newRootWidth, getMaxWidth()): newRootWidth);
        newRootHeight = Math.max(getMinHeight(), getMaxHeight() > 0 ? Math.min(height, getMaxHeight()) : height);
        
        rootNode.resizeRelocate(x, y, newRootWidth, newRootHeight);
        
        // Runs after the root is placed, so any pending show or hide transition starts on the
        // positioned root.
        super.layoutChildren();
    }

    /**
     * Whether the size computed on the first layout is reused on later
     * layouts. Subclasses may override this method to recompute it on every
     * layout.
     * @return true by default
     */
    protected boolean useContentSize() {
        return true;
    }

    private static final String DEFAULT_STYLE_CLASS = "popup-view";

    /**
     * Styled through -fx-popup-padding. CSS cannot set it while the property is bound.
     */
    private static final CssMetaData<PopupView, Insets> POPUP_PADDING = new CssMetaData<PopupView, Insets>("-fx-popup-padding", InsetsConverter.getInstance(), Insets.EMPTY) {
        @Override
        public boolean isSettable(PopupView styleable) {
            return !styleable.popupPadding.isBound();
        }

        @Override
        public StyleableProperty<Insets> getStyleableProperty(PopupView pv) {
            return pv.popupPaddingProperty();
        }
    };

    private static final List<CssMetaData<? extends Styleable, ?>> STYLEABLES;
    
    static {
        // Region's CSS properties are kept and popup padding is added to them.
        final List<CssMetaData<? extends Styleable, ?>> styleables = new ArrayList<>(Region.getClassCssMetaData());
        styleables.add(POPUP_PADDING);
        STYLEABLES = Collections.unmodifiableList(styleables);
    }

    public static List<CssMetaData<? extends Styleable, ?>> getClassCssMetaData() {
        return STYLEABLES;
    }

    @Override
    public List<CssMetaData<? extends Styleable, ?>> getCssMetaData() {
        return getClassCssMetaData();
    }
}
