package com.gluonhq.charm.glisten.control;

import com.gluonhq.impl.charm.glisten.control.skin.CardPaneSkin;

import javafx.beans.DefaultProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;
import javafx.util.Callback;

/**
 * <code>CardPane</code> is a control for displaying a collection of data and for handling 
 * dynamic changes to this collection. Use <code>CardPane</code> when you need to display and interact with a collection of data.
 * To create a <code>CardPane</code>, you have to provide the <code>items</code> list and a cell factory for
 * displaying <code>CardCells</code>.
 * <p>
 *     <code>
 *         CardPane cardPane = new CardPane();
 *         cardPane.setCellFactory(c -&gt; new CardCell());
 *     </code>
 * </p>
 * The cell factory is responsible for creating and modifying the <code>CardCells</code> according to the data from the <code>items</code> list.
 * By default it creates plain <code>CardCells</code>.
 * <p>The <code>items</code> should only be modified on the JavaFX Application Thread.</p>
 */
@DefaultProperty("items")
public class CardPane<T> extends Control {

    /**
     * Default CardPane constructor.
     */
    public CardPane() {
        getStyleClass().add("card-pane");
        
        // The default factory builds plain CardCell instances; replace it to customise cells.
        // Setting null leaves no factory at all.
        cellFactory.set((CardPane<T> param) -> new CardCell<>());
    }
    
    /**
     * This list should only be modified on the JavaFX Application Thread.
     */
    public final ObservableList<T> getItems() { return items; }
    /**
     * The list is final, with no setter: its contents change but the list itself is never swapped.
     */
    private final ObservableList<T> items = FXCollections.observableArrayList();
    
    
    /** {@inheritDoc} */
    @Override
    protected Skin<?> createDefaultSkin() {
        return new CardPaneSkin<>(this);
    }


    // Properties
    
    private final ObjectProperty<Callback<CardPane<T>, CardCell<T>>> cellFactory = new SimpleObjectProperty<Callback<CardPane<T>, CardCell<T>>>();
    /**
     * The cell factory for creating and modifying cells.
     */
    public final ObjectProperty<Callback<CardPane<T>, CardCell<T>>> cellFactoryProperty() { return cellFactory; }
    /**
     * The factory receives this pane and must return a new cell.
     */
    public final void setCellFactory(Callback<CardPane<T>, CardCell<T>> factory) { this.cellFactory.set(factory); }
    public final Callback<CardPane<T>, CardCell<T>> getCellFactory() { return cellFactory.get(); }
    
    
    /**
     * Unlike the other properties, this one is created without a bean or a name.
     */
    private final ObjectProperty<Node> placeholder = new SimpleObjectProperty<Node>();
    /**
     * A {@code Node} to be used as placeholder.
     */
    public final ObjectProperty<Node> placeholderProperty() { return placeholder; }

    public final void setPlaceholder(Node node) {this.placeholder.set(node);}

    public Node getPlaceholder() {return placeholder.get();}
    
    
    /**
     * The property reports the name "swipeRefresh", not "onPullToRefresh".
     */
    private final ObjectProperty<EventHandler<ActionEvent>> onPullToRefresh = new SimpleObjectProperty<>(this, "swipeRefresh");

    /**
     * The onPullToRefresh event handler.
     */
    public final ObjectProperty<EventHandler<ActionEvent>> onPullToRefreshProperty() {return onPullToRefresh;}

    public final void setOnPullToRefresh(EventHandler<ActionEvent> eventHandler) {onPullToRefresh.set(eventHandler);}

    public final EventHandler<ActionEvent> getOnPullToRefresh() {return onPullToRefresh.get();}
    
}
