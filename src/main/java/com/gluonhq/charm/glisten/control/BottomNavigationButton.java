/*
 * Button that can be marked selected: firing it runs its action handler and then selects it, and
 * the selected flag switches the :selected CSS pseudo-class.
 */
package com.gluonhq.charm.glisten.control;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.css.PseudoClass;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Button;

public class BottomNavigationButton extends Button {

	public BottomNavigationButton() {
		this("");
	}

	public BottomNavigationButton(String text) {
		this(text, null);
	}

	public BottomNavigationButton(String text, Node graphic) {
		this(text, graphic, null);
	}

	/**
	 * A null handler, as the shorter constructors pass, leaves the button without an action;
	 * bottom-nav-button is added next to Button's own style classes.
	 */
	public BottomNavigationButton(String text, Node graphic, EventHandler<ActionEvent> actionEventEventHandler) {
		super(text, graphic);
		setOnAction(actionEventEventHandler);
		getStyleClass().add(DEFAULT_STYLE_CLASS);
	}

	private static final PseudoClass PSEUDO_CLASS_SELECTED = PseudoClass.getPseudoClass("selected");

	/**
	 * Each change turns :selected on or off to match, so stylesheets can highlight the chosen
	 * button; nothing here clears other buttons.
	 */
	private final BooleanProperty selected = new SimpleBooleanProperty(this, "selected", false) {
		@Override protected void invalidated() {
			pseudoClassStateChanged(PSEUDO_CLASS_SELECTED, get());
		}
	};
	public final BooleanProperty selectedProperty() {
		return selected;
	}
	public final boolean isSelected() {
		return selected.get();
	}
	public final void setSelected(boolean value) {
		selected.set(value);
	}

	@Override public void fire() {
		// The handler runs before selection, so while it runs isSelected still shows the earlier
		// state.
		super.fire();
		setSelected(true);
	}

	private static final String DEFAULT_STYLE_CLASS = "bottom-nav-button";
}
