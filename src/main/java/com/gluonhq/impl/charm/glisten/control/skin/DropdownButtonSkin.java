/*
 * Shows the text of the DropdownButton's selected item next to an arrow, and opens a MenuPopupView
 * of the control's items when pressed. The control's items are mirrored into a private Menu that
 * feeds the popup. Each mirrored item gets an action handler that writes it back as the control's
 * selected item. The handlers are kept in a map so they can be detached when their item leaves the
 * list. A listener on the selected item keeps the label in step, so a choice in the popup flows
 * from the item action to the control property to the label.
 */
package com.gluonhq.impl.charm.glisten.control.skin;

import com.gluonhq.charm.glisten.control.DropdownButton;
import com.gluonhq.charm.glisten.layout.layer.MenuPopupView;

import java.util.HashMap;
import java.util.List;

import javafx.collections.ListChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SkinBase;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;

public class DropdownButtonSkin extends SkinBase<DropdownButton> {

    /**
     * Holds the same items as the control; the popup is built on this menu rather than on the
     * control's list.
     */
    private final Menu dropdownMenu;
    private final HBox container;
    private final Label selectedLabel;
    private final Region arrow;
    private final MenuPopupView popupView;
    
    /**
     * Maps each mirrored item to the exact handler instance added to it, so a removal can detach
     * that same instance.
     */
    private final HashMap<MenuItem, EventHandler<ActionEvent>> actionHandlers = new HashMap<>();
    
    public DropdownButtonSkin(DropdownButton control) {
        super(control);
        
        selectedLabel = new Label();
        arrow = new Region();
        container = new HBox();
        dropdownMenu = new Menu();
        popupView = new MenuPopupView(container, dropdownMenu) {
            @Override protected boolean useContentSize() {
                return false;
            }
        };
        
        
        container.getStyleClass().add("container");
        arrow.getStyleClass().add("arrow");
        
        // Runs before the list listener is added, so items already present are mirrored once and
        // not a second time by onItemsChanged.
        addMenuItems(getSkinnable().getItems());
        
        control.getItems().addListener((ListChangeListener.Change<? extends MenuItem> c) -> {
            onItemsChanged(c);
        });
        
        
        container.setAlignment(Pos.CENTER);
        container.getChildren().addAll(selectedLabel, arrow);
        getChildren().add(container);
        
        // The label is filled from any initial selection; the listener below covers later changes,
        // including a change to null, which blanks the label.
        if (control.getSelectedItem() != null) {
            setSelectedItem(control.getSelectedItem());
        }
        control.selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            setSelectedItem(control.getSelectedItem());
        });
        
        
        container.setOnMousePressed((MouseEvent event) -> showPopup());
    }

    private void showPopup() {
        // The width is read on every press, so the popup's preferred width follows the container's
        // current width even after a resize.
        popupView.setPrefWidth(container.getBoundsInLocal().getWidth());
        popupView.show();
    }
    
    
    private void onItemsChanged(ListChangeListener.Change<? extends MenuItem> c) {
        // A replace reports both added and removed items, so both branches may run for one change.
        // Removals go first, so an item that the replace keeps is added back afterwards.
        while (c.next()) {
            if (c.wasRemoved()) {
                dropdownMenu.getItems().removeAll(c.getRemoved());
                
                for (MenuItem menuItem: c.getRemoved()) {
                    EventHandler<ActionEvent> actionHandler = actionHandlers.get(menuItem);
                    menuItem.removeEventHandler(ActionEvent.ACTION, actionHandler);
                    actionHandlers.remove(menuItem);
                }        
            }

            if (c.wasAdded()) {
                addMenuItems(c.getAddedSubList());
            }
        }
    }

    /**
     * Appends the items to the menu in list order, then attaches a selecting handler to each and
     * records it. An empty list returns at once, so get(0) below only runs once the menu has an
     * item.
     */
    private void addMenuItems(List<? extends MenuItem> addedSubList) {
        if (addedSubList.isEmpty()) {
            return;
        }
        dropdownMenu.getItems().addAll(addedSubList);
        for (MenuItem menuItem: addedSubList) {
            EventHandler<ActionEvent> actionHandler = (ActionEvent event) -> {
                getSkinnable().setSelectedItem(menuItem);
            };
            menuItem.addEventHandler(ActionEvent.ACTION, actionHandler);
            actionHandlers.put(menuItem, actionHandler);
        }
        // With nothing selected yet, the first menu item becomes selected; e.g. adding A and B to
        // an empty control selects A, which the selection listener then shows in the label.
        if (getSkinnable().getSelectedItem() == null) {
            getSkinnable().setSelectedItem(dropdownMenu.getItems().get(0));
        }
    }

    
    private void setSelectedItem(MenuItem selectedItem) {
        // A null item blanks the label instead of failing.
        selectedLabel.setText(selectedItem == null ? "" : selectedItem.getText());
    }
    
    @Override 
    protected double computePrefWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
        // Preferred size is the container's plus insets, and the max sizes below equal it, so the
        // control does not grow past its content; min size is not overridden here.
        return leftInset + container.prefWidth(height) + rightInset;
    }

    @Override 
    protected double computePrefHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        return topInset + container.prefHeight(width) + bottomInset;
    }

    @Override 
    protected double computeMaxWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
        return computePrefWidth(height, topInset, rightInset, bottomInset, leftInset);
    }

    @Override 
    protected double computeMaxHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        return computePrefHeight(width, topInset, rightInset, bottomInset, leftInset);
    }

}
