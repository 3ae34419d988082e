package com.gluonhq.charm.glisten.control;

import com.gluonhq.impl.charm.glisten.control.skin.ToggleButtonGroupSkin;

import java.util.HashMap;

import javafx.beans.DefaultProperty;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.Control;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Skin;
import javafx.scene.control.ToggleButton;

/**
 * The ToggleButtonGroup control organizes ToggleButton Controls in a Layout.
 * In single selection mode, selecting one ToggleButton unselects all others.
 * 
 * <pre>
 * <code>ToggleButtonGroup toggleButtonGroup = new ToggleButtonGroup();
 * ToggleButton button1 = new ToggleButton("Entry 1");
 * ToggleButton button2 = new ToggleButton("Entry 2");
 * ToggleButton button3 = new ToggleButton("Entry 3");
 * toggleButtonGroup.getToggles().addAll(button1, button2, button3);
 * </code>
 * </pre>
 * 
 */
@DefaultProperty("toggles")
public class ToggleButtonGroup extends Control {

	private ObservableList<ToggleButton> toggles;

	/**
	 * Holds each button's listener so the same instance can be passed to removeListener when the
	 * button leaves the group.
	 */
	private HashMap<ToggleButton, SelectionListener> toggleButtonToSelectionListener;

	/**
	 * Default constructor
	 */
	public ToggleButtonGroup() {
		this.toggleButtonToSelectionListener = new HashMap<>();
		this.toggles = FXCollections.observableArrayList();

		getStyleClass().add(DEFAULT_STYLE_CLASS);

		// Registered before any button is added, so buttons passed to the varargs constructor also
		// get a selection listener.
		getToggles().addListener((ListChangeListener.Change<? extends ToggleButton> change) -> {
			togglesChanged(change);
		});
	}

	/**
	 * Constructor for initializing the Control and adding
	 * {@link ToggleButton ToggleButtons} (or subclasses). <br>
	 * Each of the ToggleButtons will be assigned to the group.
	 * 
	 * @param toggleButtons
	 *            Controls of type {@link ToggleButton} that should be added to
	 *            this group.
	 */
	public ToggleButtonGroup(ToggleButton... toggleButtons) {
		// Must run first: it creates the list and its change listener that addAll relies on.
		this();
		getToggles().addAll(toggleButtons);
	}

	/**
	 * The type of selection, either single or multiple.<br>
	 * The default implementation uses <code>SINGLE</code>.
	 */
	public final ObjectProperty<SelectionMode> selectionTypeProperty() {
		return selectionType;
	}

	public final void setSelectionType(SelectionMode value) {
		selectionType.set(value);
	}

	public final SelectionMode getSelectionType() {
		return selectionType.get();
	}

	private final ObjectProperty<SelectionMode> selectionType = new SimpleObjectProperty<>(SelectionMode.SINGLE);

	private static final String DEFAULT_STYLE_CLASS = "toggle-button-group";

	/**
	 * Returns an {@link ObservableList} with the {@link ToggleButton
	 * ToggleButtons} that belong to this group
	 * 
	 * @return ObservableList of all {@link ToggleButton ToggleButtons} in this
	 *         group
	 */
	public final ObservableList<ToggleButton> getToggles() {
		return this.toggles;
	}

	@Override
	protected Skin<?> createDefaultSkin() {
		return new ToggleButtonGroupSkin(this);
	}

	/**
	 * A single change can report several ranges, and a replace reports both added and removed
	 * buttons, so both branches are checked for each range; removals go first, so a button that
	 * the replace keeps ends with one listener, the one in the map.
	 */
	private void togglesChanged(ListChangeListener.Change<? extends ToggleButton> changed) {
		while (changed.next()) {
			if (changed.wasRemoved()) {
				for (ToggleButton button : changed.getRemoved()) {
					SelectionListener selectionListener = toggleButtonToSelectionListener.get(button);
					button.selectedProperty().removeListener(selectionListener);
					toggleButtonToSelectionListener.remove(button);
				}
			}

			if (changed.wasAdded()) {
				for (ToggleButton button : changed.getAddedSubList()) {
					SelectionListener selectionListener = new SelectionListener(button);
					toggleButtonToSelectionListener.put(button, selectionListener);
					button.selectedProperty().addListener(selectionListener);
				}
			}
		}
	}

	/**
	 * In SINGLE mode, selecting a button clears every other button in the group. Deselecting does
	 * nothing, so no button may end up selected. Clearing the others does not cascade, because
	 * their listeners act only on a selected button.
	 */
	private class SelectionListener implements InvalidationListener {

		private ToggleButton toggleButton;

		public SelectionListener(ToggleButton toggleButton) {
			this.toggleButton = toggleButton;
		}

		@Override
		public void invalidated(Observable observable) {
			// Switching from MULTIPLE to SINGLE leaves existing selections as they are until the
			// next button is selected.
			if (getSelectionType() == SelectionMode.SINGLE) {
				if (toggleButton.isSelected()) {
					for (ToggleButton button : ToggleButtonGroup.this.getToggles()) {
						if (button != toggleButton) {
							button.setSelected(false);
						}
					}
				}
			}
		}
	}
}
