package com.gluonhq.charm.glisten.layout.layer;

import com.gluonhq.impl.charm.glisten.control.skin.MenuContentSkin;

import javafx.beans.NamedArg;
import javafx.scene.Node;
import javafx.scene.control.Menu;

/**
 * A PopupView that shows the items of a {@code Menu} next to an owner node.
 * <p>
 * Showing the popup also shows the menu, and the popup is hidden when the
 * menu stops showing.
 */
public class MenuPopupView extends PopupView {

    private final Menu menu;

    public MenuPopupView(@NamedArg("ownerNode") Node ownerNode, @NamedArg("menu") Menu menu) {
        super(ownerNode, new MenuContentSkin(menu));
        this.menu = menu;
        // The popup follows the menu: when the menu stops showing by any route, the popup hides.
        menu.showingProperty().addListener(observable -> {
            if (!menu.isShowing()) {
                hide();
            }
        });
    }

    @Override
    public void show() {
        // The popup is shown before the menu is asked to show.
        super.show();
        menu.show();
    }

}
