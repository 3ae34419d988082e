/*
 * Shows a Menu's items as a vertical stack of labeled controls, one node per item. The nodes sit
 * in the VBox in the same order as the menu's item list and are also kept in a map. The
 * constructor builds nodes for the existing items, then listens to the item list so that additions
 * and removals are mirrored. A check item or radio item becomes a CheckBox or RadioButton whose
 * selection is bound both ways to the item. Every other item, including a nested Menu, becomes a
 * plain Label.
 */
package com.gluonhq.impl.charm.glisten.control.skin;

import java.util.HashMap;

import javafx.collections.ListChangeListener;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioButton;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;

public class MenuContentSkin extends ContentContainer {

    private final VBox itemBox = new VBox();
    /**
     * Maps each menu item to the node created for it, which is how a removed item's node is found
     * again.
     */
    private final HashMap<MenuItem, Node> itemNodes;

    public MenuContentSkin(Menu menu) {
        setContent(itemBox);
        getRootNode().getStyleClass().setAll("menu");
        itemNodes = new HashMap<>();
        for (MenuItem menuItem: menu.getItems()) {
            Node node = createNode(menu, menuItem);
            itemNodes.put(menuItem, node);
            itemBox.getChildren().add(node);
        }
        menu.getItems().addListener((ListChangeListener.Change<? extends MenuItem> change) -> {
            updateItems(menu, itemBox, change);
        });
    }
    
    private void updateItems(Menu menu, VBox box, ListChangeListener.Change<? extends MenuItem> c) {
        while (c.next()) {
            // Removals first, so an item that is both removed and added keeps its new node.
            if (c.wasRemoved()) {
                for (MenuItem item: c.getRemoved()) {
                    box.getChildren().remove(itemNodes.get(item));
                    itemNodes.remove(item);
                }
            }
            if (c.wasAdded()) {
                // The VBox children mirror the item list position for position, so added nodes
                // start at the change's index. Two items inserted at index 1 land at box indexes 1
                // and 2.
                int index = c.getFrom();
                for (MenuItem item: c.getAddedSubList()) {
                    Node node = createNode(menu, item);
                    itemNodes.put(item, node);
                    box.getChildren().add(index++, node);
                }
            }
        }
    }
    
    private static Node createNode(Menu menu, MenuItem item) {
        if (item instanceof CheckMenuItem) {
            CheckMenuItem cmi = (CheckMenuItem) item;
            CheckBox checkBox = configureLabeled(menu, item, new CheckBox());
            checkBox.selectedProperty().bindBidirectional(cmi.selectedProperty());
            return checkBox;
        } else if (item instanceof RadioMenuItem) {
            RadioMenuItem rmi = (RadioMenuItem) item;
            RadioButton radioButton = configureLabeled(menu, item, new RadioButton());
            radioButton.selectedProperty().bindBidirectional(rmi.selectedProperty());
            return radioButton;
        } else {
            return configureLabeled(menu, item, new Label());
        }
    }
    
    /**
     * Style classes are copied once at creation, while disable, text and graphic stay bound to the
     * item. A click fires the item and then hides the menu.
     */
    private static <T extends Labeled> T configureLabeled(Menu menu, MenuItem item, T labeled) {
        labeled.getStyleClass().addAll(item.getStyleClass());

        labeled.disableProperty().bind(item.disableProperty());
        labeled.textProperty().bind(item.textProperty());
        labeled.graphicProperty().bind(item.graphicProperty());
        labeled.setMaxWidth(Double.MAX_VALUE);
        labeled.setWrapText(true);
        labeled.addEventHandler(MouseEvent.MOUSE_CLICKED, e -> {
            item.fire();
            menu.hide();
        });
        return labeled;
    }

}
