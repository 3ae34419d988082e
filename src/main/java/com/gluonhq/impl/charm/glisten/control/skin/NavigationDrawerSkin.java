/*
 * Skin for NavigationDrawer that puts the header at the top of a BorderPane and the items,
 * followed by the footer, in a scrolling VBox below it. Any change to the header, items or footer
 * rebuilds that layout. A separate list listener keeps one shared mouse-click handler attached to
 * each current item. Clicking an item makes it the selected item and fires ITEM_SELECTED on the
 * drawer. When the application's current view changes, the ViewItem whose view name matches is
 * selected.
 */
package com.gluonhq.impl.charm.glisten.control.skin;

import com.gluonhq.attach.display.DisplayService;
import com.gluonhq.charm.glisten.application.AppManager;
import com.gluonhq.charm.glisten.control.NavigationDrawer;
import com.gluonhq.charm.glisten.mvc.View;
import com.gluonhq.impl.charm.glisten.util.ViewUtils;

import javafx.beans.InvalidationListener;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SkinBase;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;

public class NavigationDrawerSkin extends SkinBase<NavigationDrawer> {

    private final BorderPane drawerPane;
    private final ScrollPane scrollPane;
    private final VBox itemContainer;
    
    /**
     * On phones the drawer leaves a 56 px margin beside it and is capped at 320 px; tablets use 64
     * px and 400 px.
     */
    private static final int SIDE_MARGIN = 56;
    private static final int MAX_WIDTH = 320;
    
    private final static int TABLET_SIDE_MARGIN = 64;
    private final static int TABLET_MAX_WIDTH = 400;

    /**
     * The event source is the item node the handler was added to. Selection is set before
     * ITEM_SELECTED is fired, so handlers of that event read the new selection.
     */
    private EventHandler<MouseEvent> itemClickHandler = e -> {
        Node item = (Node) e.getSource();
        getSkinnable().setSelectedItem(item);
        if (item instanceof NavigationDrawer.Item && ((NavigationDrawer.Item) item).isAutoClose()) {
            getSkinnable().close();
        }
        Event.fireEvent(getSkinnable(), new Event(NavigationDrawer.ITEM_SELECTED));
    };
    
    public NavigationDrawerSkin(NavigationDrawer control) {
        super(control);

        itemContainer = new VBox();
        itemContainer.getStyleClass().add("container");
        scrollPane = new ScrollPane(itemContainer);
        scrollPane.setFitToWidth(true);

        drawerPane = new BorderPane();
        drawerPane.setCenter(scrollPane);

        // tablets use a different side margin and width limit
        double prefWidth = Math.min(control.getScene().getWidth() - SIDE_MARGIN, MAX_WIDTH);
        // The control must already be in a scene, since the scene width is read here. A 360 px
        // phone scene gives min(304, 320) = 304, and an 800 px tablet scene gives min(736, 400) =
        // 400.
        drawerPane.setPrefWidth(DisplayService.create()
                .filter(DisplayService::isTablet)
                .map(ds -> Math.min(control.getScene().getWidth() - TABLET_SIDE_MARGIN, TABLET_MAX_WIDTH))
                .orElse(prefWidth));
        
        drawerPane.setMaxWidth(MAX_WIDTH);
        
        getChildren().add(drawerPane);
        
        updateContent();
        getSkinnable().headerProperty().addListener(obs -> {
            updateContent();
        });
        // The cast selects the invalidation overload. This rebuild listener is separate from the
        // list change listener below, which manages the click handlers.
        getSkinnable().getItems().addListener(((InvalidationListener) (obs) -> {
            updateContent();
        }));
        getSkinnable().footerProperty().addListener(obs -> {
            updateContent();
        });
        
        for (Node item: getSkinnable().getItems()) {
            addItemHandler(item);
        }
        getSkinnable().getItems().addListener((ListChangeListener.Change<? extends Node> c) -> {
            // A replace both removes and adds; removals go first, so a kept item keeps its handler.
            while (c.next()) {
                if (c.wasRemoved()) {
                    for (Node item: c.getRemoved()) {
                        removeItemHandler(item);
                    }
                }
                if (c.wasAdded()) {
                    for (Node item: c.getAddedSubList()) {
                        addItemHandler(item);
                    }
                }
            }
        });

        // Selection follows the current view now and on every later view change.
        AppManager manager = AppManager.getInstance();
        selectViewItem(manager.getView());

        manager.viewProperty().addListener(obs -> {
            selectViewItem(manager.getView());
        });
    }

    @Override
    protected void layoutChildren(final double x, final double y,
            final double w, final double h) {
        drawerPane.resizeRelocate(x, y, w, h);
    }

    private void updateContent() {
        Node header = getSkinnable().getHeader();
        ObservableList<Node> items = getSkinnable().getItems();
        Node footer = getSkinnable().getFooter();
        // The VBox is cleared and refilled with the items, and the footer goes after them, so the
        // footer scrolls with the items while the header stays fixed.
        drawerPane.setTop(header);
        itemContainer.getChildren().clear();
        if (items != null) {
            itemContainer.getChildren().setAll(items);
        }
        if (footer != null) {
            itemContainer.getChildren().add(footer);
        }
    }

    private void addItemHandler(Node item) {
        item.addEventHandler(MouseEvent.MOUSE_CLICKED, itemClickHandler);
    }

    private void removeItemHandler(Node item) {
        item.removeEventHandler(MouseEvent.MOUSE_CLICKED, itemClickHandler);
    }

    /**
     * The first ViewItem whose name equals the view's name is selected; if none matches, the
     * selection is left as it was.
     */
    private void selectViewItem(View view) {
        for (Node item: getSkinnable().getItems()) {
            if (item instanceof NavigationDrawer.ViewItem &&
                ((NavigationDrawer.ViewItem) item).getViewName().equals(ViewUtils.findViewName(view))) {
                getSkinnable().setSelectedItem(item);
                break;
            }
        }
    }

}
