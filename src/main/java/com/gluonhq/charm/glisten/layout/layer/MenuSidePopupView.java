package com.gluonhq.charm.glisten.layout.layer;

import com.gluonhq.impl.charm.glisten.control.skin.MenuContentSkin;

import javafx.beans.NamedArg;
import javafx.geometry.Side;
import javafx.scene.control.Menu;

/**
 * A SidePopupView that shows the items of a {@link Menu}.
 * The popup is hidden when the menu fires an action, and hiding the popup
 * also hides the menu.
 */
public class MenuSidePopupView extends SidePopupView {

    private Menu menu;

    /**
     * Defaults to Side.BOTTOM.
     */
    public MenuSidePopupView(@NamedArg("menu") Menu menu) {
        this(menu, Side.BOTTOM);
    }

    /**
     * setOnAction below replaces any action handler already set on the menu.
     */
    public MenuSidePopupView(@NamedArg("menu") Menu menu, @NamedArg("side") Side side) {
        super(new MenuContentSkin(menu).getRootNode(), side, true);
        this.menu = menu;
        // close the popup when the menu fires an action
        menu.setOnAction(e -> hide());
    }

    @Override
    public void hide() {
        // The menu is hidden first, so every path that hides the popup also closes the menu.
        menu.hide();
        super.hide();
    }

}
