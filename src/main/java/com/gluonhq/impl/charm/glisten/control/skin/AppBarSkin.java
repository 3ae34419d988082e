/*
 * Skin for AppBar that lays out, left to right, a navigation area, a title box, a row of action
 * items and an overflow menu button, with an optional progress bar along the bottom. Each area is
 * built from the AppBar's properties once at construction, then rebuilt by a listener whenever its
 * property or list changes. The progress bar is created lazily and kept in step with the AppBar's
 * progress by one change listener. hideProgressBar removes that listener and updateProgressBar
 * attaches it again. The progress-showing pseudo-class is set on the AppBar while a bar is among
 * the children.
 */
package com.gluonhq.impl.charm.glisten.control.skin;

import com.gluonhq.charm.glisten.control.AppBar;
import com.gluonhq.charm.glisten.control.ProgressBar;
import com.gluonhq.charm.glisten.layout.layer.MenuPopupView;
import com.gluonhq.charm.glisten.layout.layer.PopupView;
import com.gluonhq.charm.glisten.visual.MaterialDesignIcon;

import java.util.Optional;

import javafx.beans.InvalidationListener;
import javafx.beans.value.ChangeListener;
import javafx.collections.ObservableList;
import javafx.css.PseudoClass;
import javafx.scene.AccessibleRole;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class AppBarSkin extends SkinBase<AppBar> {

    private static final PseudoClass progressShowingPseudoClass = PseudoClass.getPseudoClass("progress-showing");

    /**
     * Floor for the content height, in pixels; computeMinHeight adds the top and bottom insets to
     * it.
     */
    private static final int minHeight = 40;

    private final VBox navArea;
    private final VBox titleBox;
    private final HBox actionItemsBox;
    private final OverflowButton overflowButton;

    private ProgressBar progressBar;

    public AppBarSkin(AppBar appBar) {
        super(appBar);

        navArea = new VBox();
        navArea.getStyleClass().setAll("nav-area");

        titleBox = new VBox();
        titleBox.getStyleClass().setAll("title-box");

        actionItemsBox = new HBox();
        actionItemsBox.getStyleClass().setAll("action-items");
        // Bound, so a change to the AppBar's spacing updates the gap between action items without
        // a rebuild.
        actionItemsBox.spacingProperty().bind(getSkinnable().spacingProperty());

        overflowButton = new OverflowButton();
        getChildren().addAll(navArea, titleBox, actionItemsBox, overflowButton);

        // Fills every area before the listeners below exist. progressListener is already set here
        // because field initializers run before the constructor body.
        refreshAll();

        appBar.titleProperty().addListener(o -> {
            updateTitle();
        });
        appBar.navIconProperty().addListener(o -> {
            updateNavIcon();
        });
        // The cast selects the InvalidationListener overload. Any change copies the whole list
        // again, so item order always follows the AppBar's list.
        appBar.getActionItems().addListener((InvalidationListener) o -> {
            updateActionItems();
        });
        appBar.getMenuItems().addListener((InvalidationListener) o -> {
            updateMenuItems();
        });
        // Changes to visibility and to auto-hide both rebuild the bar from the current progress.
        appBar.progressBarVisibleProperty().addListener(e -> {
            updateProgressBar();
        });
        appBar.autoHideProgressBarProperty().addListener(e -> {
            updateProgressBar();
        });
    }

    private void refreshAll() {
        updateNavIcon();
        updateTitle();
        updateActionItems();
        updateMenuItems();
        updateProgressBar();
    }

    private void updateNavIcon() {
        navArea.getChildren().clear();
        Node navIcon = getSkinnable().getNavIcon();
        if (navIcon != null) {
            navArea.getChildren().setAll(navIcon);
        }
    }

    private void updateTitle() {
        titleBox.getChildren().clear();
        Node content = getSkinnable().getTitle();
        if (content != null) {
            titleBox.getChildren().setAll(content);
        } else {
            titleBox.getChildren().setAll(new Label(""));
        }
    }

    private void updateActionItems() {
        actionItemsBox.getChildren().setAll(getSkinnable().getActionItems());
    }

    private void updateMenuItems() {
        ObservableList<MenuItem> items = getSkinnable().getMenuItems();
        overflowButton.getItems().setAll(items);
        // With no menu items the button is hidden and unmanaged, so it takes no space.
        // layoutChildren also checks isVisible and drops its width and spacing.
        if (!items.isEmpty()) {
            overflowButton.setVisible(true);
            overflowButton.setManaged(true);
        } else {
            overflowButton.setVisible(false);
            overflowButton.setManaged(false);
        }
    }

    /**
     * Runs on each progress change while attached. With auto-hide on, a value of 1 or more removes
     * the bar and clears progressBarVisible. That change fires the visibility listener, which
     * calls updateProgressBar and attaches this listener again. Otherwise the bar is created on
     * first need and given the new value.
     */
    private ChangeListener<Number> progressListener = (o, oldValue, progress) -> {
        AppBar skinnable = getSkinnable();
        if (skinnable.isProgressBarVisible()) {
            if (skinnable.isAutoHideProgressBar() && progress.doubleValue() >= 1d) {
                hideProgressBar();
                skinnable.setProgressBarVisible(false);
            } else {
                if (progressBar == null) {
                    progressBar = new ProgressBar();
                    skinnable.pseudoClassStateChanged(progressShowingPseudoClass, true);
                    getChildren().add(progressBar);
                }
                progressBar.setProgress(progress.doubleValue());
            }
        }
    };

    private void updateProgressBar() {
        // Starts from a clean state by removing any bar, detaching progressListener and clearing
        // the pseudo-class, so the steps below never add a second bar.
        hideProgressBar();
        AppBar skinnable = getSkinnable();
        if (skinnable.isProgressBarVisible()) {
            double progress = skinnable.getProgress();
            // Here only a progress of exactly 1 counts as done. For example, 0.5 creates the bar
            // and shows half progress.
            if (skinnable.isAutoHideProgressBar() && progress == 1d) {
                hideProgressBar();
            } else {
                if (progressBar == null) {
                    progressBar = new ProgressBar();
                    skinnable.pseudoClassStateChanged(progressShowingPseudoClass, true);
                    getChildren().add(progressBar);
                }
                progressBar.setProgress(progress);
            }
        }
        // Attached whether or not the bar is visible; progressListener does nothing while
        // progressBarVisible is false.
        skinnable.progressProperty().addListener(progressListener);
    }

    private void hideProgressBar() {
        // Looks the bar up among the children, and clears the field only when a bar is found
        // there.
        getProgressBar().ifPresent(node -> {
            getChildren().remove(node);
            progressBar = null;
        });

        getSkinnable().progressProperty().removeListener(progressListener);
        getSkinnable().pseudoClassStateChanged(progressShowingPseudoClass, false);
    }

    /**
     * Returns the first ProgressBar child. There is at most one, because a bar is added only while
     * the field is null, and the field is nulled only after its bar is removed.
     */
    private Optional<Node> getProgressBar() {
        for (Node n : getChildren()) {
            if (n instanceof ProgressBar) {
                return Optional.of(n);
            }
        }
        return Optional.empty();
    }

    @Override
    protected void layoutChildren(double x, double y, double w, double h) {
        // leftX is the running left edge as items are placed.
        double leftX = x;
        double spacing = getSkinnable().getSpacing();

        // calculate the availableHeight
        final double availableHeight = getSkinnable().prefHeight(w) - y - snappedBottomInset();
        final double leftPadding = snappedLeftInset();

        // nav area
        double width = w + leftPadding;
        navArea.resizeRelocate(leftX, y, navArea.prefWidth(availableHeight), availableHeight);
        leftX += snapPosition(navArea.prefWidth(availableHeight)) + spacing;

        double titlePrefWidth = titleBox.prefWidth(availableHeight);
        // The title is capped to the space left after the action items and overflow button. For
        // example, with w = 360, leftX = 56, action items 96 wide, spacing 8 and an overflow
        // button 48 wide, the offset is 208 and the title gets at most 152.
        double offset = leftX + actionItemsBox.prefWidth(h) + (overflowButton.isVisible() ? spacing + overflowButton.prefWidth(h) : 0);
        double titleWidth = (w - offset);
        titleWidth = titlePrefWidth > titleWidth ? titleWidth : titlePrefWidth;

        titleBox.resizeRelocate(leftX, y, titleWidth, availableHeight);
        leftX += snapPosition(titleWidth) + spacing;

        double prefWidth = snapPosition(overflowButton.prefWidth(h));
        // Action items fill the space up to width, less the overflow button and its spacing when
        // it is visible, but never less than their minimum width. For example, width 360, leftX
        // 216, spacing 8 and an overflow button 48 wide give 360 - 272 = 88; a minimum width of 96
        // raises this to 96.
        double maxActionItemWidth = overflowButton.isVisible() ? (width - (leftX + spacing + prefWidth)) : (width - leftX);
        double minWidth = actionItemsBox.minWidth(availableHeight);
        maxActionItemWidth = maxActionItemWidth > minWidth ? maxActionItemWidth : minWidth;

        actionItemsBox.resizeRelocate(leftX, y, maxActionItemWidth, availableHeight);
        // The overflow button is placed one spacing after the action items even when hidden.
        leftX += maxActionItemWidth + spacing;

        overflowButton.resizeRelocate(leftX, y, prefWidth, availableHeight);

        // Progress bar
        if (getSkinnable().isProgressBarVisible() && progressBar != null) {
            // The bar spans the full width, both insets included. It starts at x 0, directly below
            // the content height.
            width = w + snappedLeftInset() + snappedRightInset();

            double pbHeight = progressBar.prefHeight(width);
            y += availableHeight;
            progressBar.resizeRelocate(0, y, width , pbHeight);
        }
    }

    @Override
    protected double computeMinHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        return topInset + minHeight + bottomInset;
    }

    @Override
    protected double computePrefWidth(double h, double topInset, double rightInset, double bottomInset, double leftInset) {
        // Sums the preferred widths of the four areas with the horizontal insets and no spacing.
        // The overflow button is counted even when hidden.
        return leftInset + navArea.prefWidth(h) + titleBox.prefWidth(h) + actionItemsBox.prefWidth(h) + overflowButton.prefWidth(h) + rightInset;

    }

    @Override
    protected double computePrefHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        // Takes the tallest preferred height of any child, including the progress bar when
        // present, and adds the vertical insets. The result is not allowed below computeMinHeight.
        double maxHeight = 0;
        for (Node node : getChildren()) {
            maxHeight = Math.max(node.prefHeight(-1), maxHeight);
        }
        double minHeight = computeMinHeight(width, topInset, rightInset, bottomInset, leftInset);
        double prefH = topInset + maxHeight + bottomInset;
        return prefH > minHeight ? prefH : minHeight;
    }

    @Override
    protected double computeMaxHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        // Max height equals preferred height, so a taller parent does not stretch the bar
        // vertically.
        return this.computePrefHeight(width, topInset, rightInset, bottomInset, leftInset);
    }

    /**
     * Wraps a vertical-dots button that toggles a MenuPopupView of the AppBar's menu items. The
     * StackPane itself is the focusable node with the button role.
     */
    private class OverflowButton extends StackPane {
        private final Button moreButton = MaterialDesignIcon.MORE_VERT.button();
        private MenuPopupView popup;
        private final Menu menu;

        public OverflowButton() {
            getStyleClass().setAll("app-bar-overflow-button");
            setAccessibleRole(AccessibleRole.BUTTON);
            setFocusTraversable(true);

            // Toggle the menu popup when the more button is pressed
            moreButton.setOnAction(ae -> {
                fire();
                ae.consume();
            });

            // Restore focus traversal when shown without children
            visibleProperty().addListener((ob, old, vis) -> {
                if (vis && getChildren().isEmpty()) {
                    setFocusTraversable(true);
                }
            });

            menu = new Menu();
            // The popup is anchored to moreButton and opens on its right side. It shows whatever
            // items updateMenuItems copies into menu.
            popup = new MenuPopupView(moreButton, menu);
            popup.setSide(PopupView.PopupSide.RIGHT);
            getChildren().add(moreButton);
        }

        private ObservableList<MenuItem> getItems() {
            return menu.getItems();
        }

        private void fire() {
            if (popup.isShowing()) {
                popup.hide();
            } else {
                popup.show();
            }
        }
    }

}
