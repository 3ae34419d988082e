/*
 * Shows a row of avatar nodes for the control's items in a header, a pointer arrow under the
 * selected item, and a content node built for the selected item below the header. Public expand()
 * and collapse() only set a pending flag and request layout; the next layoutChildren pass starts a
 * transition whose progress scales the header height. Value changes go through updateSelection,
 * which slides the arrow to the new item and, once the slide ends, replaces the content if the
 * control is expanded. Expanded-property changes go through handleExpandedChange, which adds or
 * removes the content node after its own arrow slide.
 */
package com.gluonhq.impl.charm.glisten.control.skin;

import com.gluonhq.charm.glisten.control.AvatarPane;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.animation.Interpolator;
import javafx.animation.ParallelTransition;
import javafx.animation.Transition;
import javafx.animation.TranslateTransition;
import javafx.collections.ListChangeListener;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.SkinBase;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;
import javafx.scene.shape.Rectangle;
import javafx.util.Callback;
import javafx.util.Duration;

public class AvatarPaneSkin<T> extends SkinBase<AvatarPane<T>> {

    /**
     * Length of the header grow or shrink transition started from layoutChildren.
     */
    private static final Duration ANIMATION_DURATION = Duration.millis(350);

    private T selectedItem;
    /**
     * Region laid out across the top; its height is its preferred height times expansionProgress.
     */
    private final AvatarPaneHeader header;
    /**
     * Content built by the control's content factory for the selected item; null until the first
     * selection finishes its slide.
     */
    private Node contentNode;

    private double previousContentHeight;
    private final Rectangle clipRectangle;

    /**
     * Progress between 0 and 1 of the arrow sliding from its previous position
     * to the selected item.
     */
    private double arrowSlideFraction = 0;
    /**
     * Starts true, so the first layout pass grows the header from zero height.
     */
    private boolean expandPending = true;
    private boolean collapsePending = false;
    /**
     * Header height factor from 0 (hidden) to 1 (full preferred height), driven by the transition
     * built in layoutChildren.
     */
    private double expansionProgress = 0.0;
    private boolean animatingCollapse = false;

    /**
     * Runs after every grow or shrink transition finishes; kept in step with the control's
     * exitAction property.
     */
    private Runnable exitAction;

    public AvatarPaneSkin(final AvatarPane<T> control) {
        super(control);

        header = new AvatarPaneHeader();
        getChildren().add(header);
        clipRectangle = new Rectangle();

        exitAction = control.getExitAction();

        // register listeners        
        control.valueProperty().addListener(observable -> updateSelection());
        control.expandedProperty().addListener(observable -> handleExpandedChange());
        control.exitActionProperty().addListener(observable -> exitAction = control.getExitAction());
    }

    @Override
    protected void layoutChildren(double x, double y, double w, double h) {
        // The pending flags are cleared before the transition exists; the transition's own
        // requestLayout calls then re-enter this method without starting a second one.
        if (expandPending || collapsePending) {
            final boolean expand = this.expandPending;
            final boolean collapse = this.collapsePending;
            this.expandPending = false;
            this.collapsePending = false;

            Transition t = new Transition() {

                {
                    setCycleDuration(ANIMATION_DURATION);
                }

                @Override
                protected void interpolate(double d) {
                    // Expanding runs the factor from 0 to 1, collapsing from 1 to 0.
                    expansionProgress = expand ? d : 1 - d;
                    getSkinnable().requestLayout();
                }
            };
            // Only after an expansion does the selection get applied, which is what builds the
            // first content node.
            t.setOnFinished(event -> {
                if (expand) {
                    updateSelection();
                }
                if (exitAction != null) {
                    exitAction.run();
                }
            });
            // A collapse first slides the avatars out to the right and only then shrinks the
            // header.
            if (collapse) {
                header.animateItems(false, t::play);
            } else {
                t.play();
            }
        }
        // Worked example: a header preferring 80 px at progress 0.5 gets 40 px, and the content is
        // placed at y + 40 with the remaining h - 40.
        double headerHeight = header.prefHeight(w - (snappedLeftInset() + snappedRightInset())) * expansionProgress;
        header.resizeRelocate(x, y, w, headerHeight);
        if (contentNode != null) {
            contentNode.resizeRelocate(x, y + headerHeight, w, h - headerHeight);
        }
    }

    @Override
    protected double computeMaxWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
        // The skin accepts any width, so the header can spread its avatars across the whole
        // parent.
        return Double.MAX_VALUE;
    }

    @Override
    protected double computePrefHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        boolean expanded = getSkinnable().isExpanded();
        // Uses the full header height regardless of expansionProgress. The content counts once it
        // exists, which is only after the first expansion has finished.
        return topInset + header.prefHeight(width) + (!expanded || contentNode == null ? 0 : contentNode.prefHeight(width)) + bottomInset;
    }

    /**
     * Takes effect on the next layout pass, not immediately.
     */
    public final void collapse() {
        collapsePending = true;
        getSkinnable().requestLayout();
    }
    
    public final void expand() {
        expandPending = true;
        getSkinnable().requestLayout();
    }

    /**
     * Called on value changes, at the end of an expansion and when a collapsed pane first expands.
     */
    private void updateSelection() {
        this.selectedItem = getSkinnable().getValue();

        // remember the arrow center so we can animate from it
        header.arrowCenterX = header.arrow.getLayoutX() + (header.arrow.getWidth() / 2);

        final Callback<T, Node> contentFactory = getSkinnable().getContentFactory();
        // The content factory is required; without it the selection cannot be shown.
        if (contentFactory == null) {
            throw new IllegalStateException("contentFactory is null");
        }
        // The old content is taken out at once, so nothing sits under the header while the arrow
        // slides.
        if (contentNode != null) {
            previousContentHeight = contentNode instanceof Region ? contentNode.prefHeight(getSkinnable().getWidth()) : 0;
            getChildren().remove(contentNode);
            contentNode.setClip(null);
        }

        Transition slide = new Transition() {

            {
                setCycleDuration(Duration.millis(250));
            }

            @Override
            protected void interpolate(double d) {
                arrowSlideFraction = d;
                header.requestLayout();
                getSkinnable().requestLayout();
            }
        };
        // The control can be gone by the time the 250 ms slide ends.
        slide.setOnFinished(event -> {
            final AvatarPane<T> control = getSkinnable();
            if (control == null) {
                return;
            }
            // Uses the selectedItem field, so if the value changed during the slide the newest
            // item is built.
            if (control.isExpanded()) {
                // an earlier slide that ended meanwhile may have added a content already
                getChildren().remove(contentNode);
                contentNode = contentFactory.call(selectedItem);
                contentNode.getStyleClass().add("content");
                getChildren().add(contentNode);
            }
        });
        slide.play();

    }

    /**
     * Non-collapsible panes ignore the expanded property here.
     */
    private void handleExpandedChange() {
        if (!getSkinnable().isCollapsible()) {
            return;
        }
        // Already expanded with content showing leaves nothing to do.
        if (getSkinnable().isExpanded() && getChildren().contains(contentNode)) {
            return;
        }
        if (getSkinnable().isExpanded()) {
            // a pane that started collapsed has no content yet, so it is built now
            if (contentNode == null) {
                updateSelection();
            } else {
                getChildren().add(contentNode);
            }
        }
        Transition slide = new Transition() {

            {
                setCycleDuration(Duration.millis(250));
            }

            @Override
            protected void interpolate(double d) {
                arrowSlideFraction = d;
                header.requestLayout();
                getSkinnable().requestLayout();
            }
        };
        // On collapse the content stays attached during the slide and is removed only once the
        // slide ends, if the pane is still collapsed.
        slide.setOnFinished(event -> {
            animatingCollapse = false;
            if (!getSkinnable().isExpanded()) {
                getChildren().remove(contentNode);
            }
        }
        );
        animatingCollapse = true;
        slide.play();
    }

    /**
     * Builds a one-shot ease-out translation; the caller sets the distance.
     */
    private TranslateTransition createSlideTransition(
            final Node node, final double animationDuration,
            final double delay) {
        final TranslateTransition slide = new TranslateTransition(Duration.millis(animationDuration), node);
        slide.setInterpolator(Interpolator.EASE_OUT);
        slide.setCycleCount(1);
        slide.setDelay(Duration.millis(delay));
        return slide;
    }

    /**
     * Lays out the avatar nodes in a row and the arrow below them, and runs the slide-in and
     * slide-out item animations.
     */
    private class AvatarPaneHeader extends Region {

        /**
         * Node-properties key under which each avatar's click handler is kept, so rebuildItems can
         * detach it later.
         */
        private static final String CLICK_HANDLER_KEY = "clickHandler";
        private static final double ITEM_SPACING = 10;
        private static final double HEADER_PADDING = 5;
        /**
         * Maps each item to its avatar node so the arrow can find the selected item's center.
         */
        private final Map<T, Node> itemNodes;
        /**
         * Unmanaged, so the arrow is left out of getManagedChildren in row layout, pref height and
         * the item animations.
         */
        private final Region arrow;
        private double arrowCenterX;
        /**
         * True on the first layout and after any width change; the arrow then jumps to the
         * selected item instead of sliding.
         */
        private boolean arrowNeedsLayout = true;
        private boolean firstLayoutPending = true;

        public AvatarPaneHeader() {
            getStyleClass().add("header");

            arrow = new Region();
            arrow.getStyleClass().add("arrow");
            arrow.setManaged(false);
            itemNodes = new HashMap<>();
            rebuildItems();
            final AvatarPane<T> control = getSkinnable();
            control.itemsProperty().addListener((ListChangeListener<Object>) observable -> rebuildItems());

            widthProperty().addListener(observable -> arrowNeedsLayout = true);

        }

        /**
         * Runs once from the constructor and again on every change to the items list.
         */
        private void rebuildItems() {
            final AvatarPane<T> control = getSkinnable();
            final Callback<T, ? extends Node> iconFactory = control.getAvatarFactory();
            if (iconFactory == null) {
                throw new IllegalStateException("AvatarFactory is null");
            }

            // Handlers from the previous build are detached before the children are dropped.
            for (Node child : getChildren()) {
                EventHandler<MouseEvent> handler = (EventHandler<MouseEvent>) child.getProperties().get(CLICK_HANDLER_KEY);
                if (handler != null) {
                    child.removeEventHandler(MouseEvent.MOUSE_CLICKED, handler);
                    child.getProperties().remove(CLICK_HANDLER_KEY);
                }
            }
            getChildren().clear();
            Node node;

            for (final Object item : control.getItems()) {
                node = iconFactory.call((T) item);
                // Items for which the avatar factory returns null get no node and no click
                // handler.
                if (node == null) {
                    continue;
                }

                // Clicking the currently selected item while expanded collapses the pane; any
                // other click selects the item and expands it, unless the pane is not collapsible.
                EventHandler<MouseEvent> clickHandler = event -> {
                    T currentInput = control.getValue();
                    // Compares by identity, not equals.
                    final boolean isCurrentInputEqual = currentInput == item;
                    boolean isControlExpanded = control.isExpanded();
                    control.setValue((T)item);
                    if (!control.isCollapsible()) {
                        return;
                    }
                    if (isControlExpanded) {
                        if (isCurrentInputEqual) {
                            control.setExpanded(false);
                        } else {
                            control.setExpanded(true);
                        }
                    } else {
                        control.setExpanded(true);
                    }
                };
                node.addEventHandler(MouseEvent.MOUSE_CLICKED, clickHandler);
                node.getProperties().put(CLICK_HANDLER_KEY, clickHandler);
                getChildren().add(node);
                itemNodes.put((T)item, node);
            }

            // Added last, so the arrow is drawn above the avatars.
            getChildren().add(arrow);
        }

        @Override
        protected void layoutChildren() {
            double w = getWidth();
            double h = getHeight();

            // A collapsed pane reserves no height for the arrow.
            double arrowHeight = getSkinnable().isExpanded() ? arrow.prefHeight(-1) : 0;

            double prefWidths = 0;
            List<Node> managed = getManagedChildren();
            for (int i = 0, max = managed.size(); i < max; i++) {
                prefWidths += managed.get(i).prefWidth(-1);
            }
            // Counts one spacing per item, so for 3 items of 40 px: prefWidths 120, areaSpace 150.
            double areaSpace = prefWidths + ITEM_SPACING * managed.size();

            double spacing = ITEM_SPACING;
            // With w = 300 and the values above, x = (300 - 150) / 2 = 75 and the items start at
            // 75, 125 and 175.
            double x = Math.max(0, (w - areaSpace) / 2);
            // When the row does not fit, it starts at 0 and the spacing is stretched or shrunk so
            // the items span exactly the width.
            if (areaSpace >= w) {
                spacing = (w - prefWidths) / (managed.size() - 1);
                x = 0;
            }
            double y = 0;
            for (int i = 0; i < managed.size(); i++) {
                Node node = managed.get(i);
                double nodeWidth = node.prefWidth(-1);

                layoutInArea(node, snapPosition(x), snapPosition(y), snapSize(nodeWidth), snapSize(h - (arrowHeight + HEADER_PADDING)), -1, HPos.CENTER, VPos.CENTER);
                x += (nodeWidth + spacing);
            }

            // position the arrow
            if (getSkinnable().isExpanded()) {
                double arrowWidth = arrow.prefWidth(-1);
                final double xPos;
                double centerX = getItemCenterX(selectedItem);

                double xAdjust = arrowWidth / 2;
                if (arrowNeedsLayout) {
                    xPos = centerX - xAdjust;
                } else {
                    // Interpolates from the center recorded in updateSelection: old center 100,
                    // new 200, fraction 0.25 gives 125, minus half the arrow width.
                    xPos = ((centerX - arrowCenterX) * arrowSlideFraction + arrowCenterX) - xAdjust;
                }
                arrow.resizeRelocate(xPos, h - arrowHeight, arrowWidth, arrowHeight);
            } else {
                // Collapsed, the arrow is shrunk to nothing rather than removed.
                arrow.resize(0, 0);
            }
            arrowNeedsLayout = false;
            // The first layout slides the avatars in from the right once their positions are
            // known.
            if (firstLayoutPending) {
                firstLayoutPending = false;
                animateItems(true, null);
            }
        }

        @Override
        protected double computePrefHeight(double width) {
            List<Node> managed = getManagedChildren();

            double maxHeight = 0;
            for (int i = 0, max = managed.size(); i < max; i++) {
                maxHeight = Math.max(maxHeight, managed.get(i).prefHeight(-1));
            }

            // Reserves the arrow's height and 15 px of padding even when collapsed.
            return maxHeight + arrow.prefHeight(-1) + HEADER_PADDING + 10;
        }

        /**
         * Returns 0 when the item has no node, for example when nothing is selected.
         */
        private double getItemCenterX(T item) {
            Node node = itemNodes.get(item);
            return node == null ? 0.0 : node.getLayoutX() + node.getLayoutBounds().getWidth() / 2;
        }

        /**
         * Items start 40 ms apart (40, 80, 120 ms and so on); entering takes 700 ms, leaving 350
         * ms.
         */
        private void animateItems(boolean isEntering, Runnable onFinished) {
            final double len = getWidth();

            double startDelay = 40;  // ms
            double step = 40;             // ms
            double duration = isEntering ? 700 : 350;  // ms
            ParallelTransition animation = new ParallelTransition();
            List<Node> items = getManagedChildren();
            final int size = getManagedChildren().size();
            for (int i = 0; i < size; i++) {
                // Leaving items go in reverse order, so the last avatar moves first.
                Node node = isEntering ? items.get(i) : items.get(size - i - 1);
                TranslateTransition tt = createSlideTransition(node, duration, startDelay);
                startDelay += step;
                if (isEntering) {
                    // Entering items are moved a full header width to the right and slide back to
                    // their laid-out place.
                    node.setTranslateX(len);
                    tt.setByX(-len);
                } else {
                    tt.setByX(len);
                }
                animation.getChildren().add(tt);
            }
            if (!isEntering) {
                // On exit the arrow slides left by its right edge's x, which carries it past the
                // left border.
                TranslateTransition arrowSlide = createSlideTransition(arrow, duration, 0);
                double currentX = arrow.getLayoutX() + arrow.getWidth();
                arrowSlide.setByX(-currentX);
                animation.getChildren().add(arrowSlide);
            }
            if (onFinished != null) {
                animation.setOnFinished(event -> onFinished.run());
            }
            animation.play();
        }
    }
}
