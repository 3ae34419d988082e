package com.gluonhq.charm.glisten.control;

import com.gluonhq.impl.charm.glisten.control.skin.CharmListViewSkin;
import com.gluonhq.impl.charm.glisten.control.support.GroupedSortedList;

import java.util.Comparator;
import java.util.function.Function;

import javafx.beans.DefaultProperty;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;
import javafx.util.Callback;
import javafx.util.StringConverter;

/**
 * The CharmListView allows for creating list views with a sticky header. 
 * The list to be displayed is a combination of a list of T elements, like a normal view, and a list 
 * of objects of class K, which will be displayed as the sticky headers. 
 * Both lists can be combined via the <code>headersFunction</code>, which returns the object of class 
 * K associated with an instance of class T. The CharmListView will combine both lists, sorting the resulting 
 * list via the <code>comparator</code>.
 * <br/>
 * In order to sort both objects of class T and K, the class K needs to implement the <code>Comparable</code>
 * interface and a comparator for the T objects can be provided. 
 * If needed, a different comparator can be provided to sort the K objects in the GroupedSortedList.
 * 
 * <p>A CellFactory needs to be set to display the items of type T in a list. For the items of type K,
 * we can set a HeaderCellFactory, or use the converter for type K objects, if available, 
 * or K.toString() on the K object.</p>
 */
@DefaultProperty("items")
public class CharmListView<T, K extends Comparable> extends Control {

    /**************************************************************************
     *                                                                        *
     * Private fields                                                         *
     *                                                                        *
     *************************************************************************/

    private GroupedSortedList<T, K> headerList;

    /**
     * These four are created lazily. Each one's invalidated() rebuilds headerList as a new
     * GroupedSortedList over a new SortedList of the current items, ordered by the bundled
     * comparator.
     */
    private ListProperty<T> items;
    private ObjectProperty<Function<? super T, K>> headersFunction;
    private ObjectProperty<Comparator<? super T>> comparator;
    private ObjectProperty<Comparator<? super K>> headersComparator;

    /***************************************************************************
     *                                                                         *
     * Constructors                                                            *
     *                                                                         *
     **************************************************************************/
    
    /**
     * Creates an empty list view.
     */
    public CharmListView() {
        this(FXCollections.<T>observableArrayList());
    }
    
    /**
     * Creates a list view with the provided items. 
     * You can still add/remove items to/from the list after creation.
     * @param items the items to display
     */
    public CharmListView(ObservableList<T> items) {
        // Creating and setting the items property builds headerList, so getHeadersList() is
        // non-null after construction. A null list fails, because SortedList rejects a null
        // source.
        itemsProperty().set(items);
        getStyleClass().add("charm-list-view");
    }
    
    
    /***************************************************************************
     *                                                                         *
     * Customized Public API                                                   *
     *                                                                         *
     **************************************************************************/
    
    // We expose the headersList associated to the GroupedSortedList used in the skin
    public final ObservableList<T> getHeadersList() { return headerList; }
    
    /**
     * Each call replaces headerList with a new instance.
     */
    public final void setItems(ObservableList<T> value) { itemsProperty().set(value); }
    
    public final ListProperty<T> itemsProperty() {
        if (items == null) {
            // Every rebuild makes a fresh list, so callers should fetch getHeadersList() again
            // rather than keep an old reference.
            items = new SimpleListProperty<T>(this, "items") {
                @Override
                protected void invalidated() {
                    // We create here the sorted list
                    headerList = new GroupedSortedList<T, K>(
                            new SortedList<T>(items.get(), getBundledComparator()),
                            getHeadersFunction());
                }
            };
        }
        return items;
    }
    
    public final ObjectProperty<Function<? super T, K>> headersFunctionProperty() {
        if (headersFunction == null) {
            // The property reports the name "function". Changing it regroups and resorts the
            // items.
            headersFunction = new SimpleObjectProperty<Function<? super T, K>>(this, "function") {
                @Override
                protected void invalidated() {
                    // We create  here the sorted list
                    headerList = new GroupedSortedList<T, K>(
                            new SortedList<T>(items.get(), getBundledComparator()),
                            getHeadersFunction());
                }
            };
        }
        return headersFunction;
    }
    public final Function<? super T, K> getHeadersFunction() {
        // Returns null without creating the property, so reading never allocates it.
        return headersFunction == null ? null : headersFunction.get();
    }
    public final void setHeadersFunction(Function<? super T, K> function) {
        headersFunctionProperty().set(function);
    }
    
    public final ObjectProperty<Comparator<? super T>> comparatorProperty() {
        if (comparator == null) {
            // Changing the item comparator rebuilds the list.
            comparator = new SimpleObjectProperty<Comparator<? super T>>(this, "comparator") {
                @Override
                protected void invalidated() {
                    // We create a new grouped list here
                    headerList = new GroupedSortedList<T, K>(
                            new SortedList<T>(items.get(), getBundledComparator()),
                            getHeadersFunction());
                }
            };
        }
        return comparator;
    }
    public final Comparator<? super T> getComparator() {
        return comparator == null ? null : comparator.get();
    }
    public final void setComparator(Comparator<? super T> comparator) {
        comparatorProperty().set(comparator);
    }
    
    /**
     * The comparator used to sort the headers in the GroupedSortedList.
     * If null, the keys associated to items in the list need to be 
     * Comparable, and their own compareTo method will be used. 
     * Otherwise, the comparator will be used instead. Note that if the
     * headers comparator returns 0, the items comparator is used, if set.
     */
    public final ObjectProperty<Comparator<? super K>> headersComparatorProperty() {
        if (headersComparator == null) {
            // Changing the headers comparator rebuilds the list.
            headersComparator = new SimpleObjectProperty<Comparator<? super K>>(this, "headersComparator") {
                @Override
                protected void invalidated() {
                    // We create a new grouped list here
                    headerList = new GroupedSortedList<T, K>(
                            new SortedList<T>(items.get(), getBundledComparator()),
                            getHeadersFunction());
                }
            };
        }
        return headersComparator;
    }
    public final Comparator<? super K> getHeaderComparator() {
        // A null result means headers are ordered by K's own compareTo.
        return headersComparator == null ? null : headersComparator.get();
    }
    public final void setHeaderComparator(Comparator<? super K> headerComparator) {
        headersComparatorProperty().set(headerComparator);
    }
    
    // The comparator needs to be bundled with the K elements
    private Comparator<? super T> getBundledComparator() {
        // Without a headers function the item comparator is used as is. If that is also null,
        // SortedList keeps the source order.
        if (getHeadersFunction() == null) {
            return getComparator();
        }
        
        // Orders items by header key first, and by the item comparator among equal keys. Example:
        // x has key "B" and y has key "A", so y comes first whatever the item comparator says.
        // With equal keys the item comparator decides; without one the pair compares as 0.
        Comparator<T> bundledComparator = (o1, o2) -> { 
            // The properties are read on every comparison, so the function is checked again here.
            if (getHeadersFunction() == null) {
                if (getComparator() != null) {
                    return getComparator().compare(o1, o2);
                }
                return 0;
            }
            K k1 = getHeadersFunction().apply(o1);
            K k2 = getHeadersFunction().apply(o2);
            // An item with a null key is ordered only by the item comparator, or compares as 0 if
            // there is none.
            if (k1 == null || k2 == null) {
                if (getComparator() != null) {
                    return getComparator().compare(o1, o2);
                }
                return 0;
            }
            // Consider headers comparator
            if (getHeaderComparator() != null) {
                // If the headers comparator returns equality, we continue with the comparator
                if (getComparator() != null && getHeaderComparator().compare(k1, k2) == 0) {
                    return getComparator().compare(o1, o2);
                }
                return getHeaderComparator().compare(k1, k2);
            }
            // If the compareTo returns equality, we continue with the comparator
            if (getComparator() != null && k1.compareTo(k2) == 0) {
                return getComparator().compare(o1, o2);
            }
            return k1.compareTo(k2);
        };
        return bundledComparator;
    }
    
    
    /***************************************************************************
     *                                                                         *
     * Public Properties                                                       *
     *                                                                         *
     **************************************************************************/
    
    private final ObjectProperty<StringConverter<K>> converter = new SimpleObjectProperty<>(this, "converter");
    /**
     * The converter to be used to display the header items.
     */
    public final ObjectProperty<StringConverter<K>> converterProperty() {
        return converter;
    }
    public final void setConverter(StringConverter<K> value) {
        converterProperty().set(value);
    }
    public final StringConverter<K> getConverter() {
        return converterProperty().get();
    }

    private ObjectProperty<Callback<CharmListView<T, K>, CharmListCell<T>>> cellFactory;
    /**
     * A function to be used to create cells for the list items of ListView. Each {@link CharmListCell} 
     * is responsible to render a single item to be presented to the user.
     */
    public final void setCellFactory(Callback<CharmListView<T, K>, CharmListCell<T>> value) {
        cellFactoryProperty().set(value);
    }
    
    public final Callback<CharmListView<T, K>, CharmListCell<T>> getCellFactory() {
        return cellFactory == null ? null : cellFactory.get();
    }
    
    public final ObjectProperty<Callback<CharmListView<T, K>, CharmListCell<T>>> cellFactoryProperty() {
        // Created on first access. getCellFactory returns null without creating it.
        if (cellFactory == null) {
            cellFactory = new SimpleObjectProperty<Callback<CharmListView<T, K>, CharmListCell<T>>>(this, "cellFactory");
        }
        return cellFactory;
    }
    
    private ObjectProperty<Callback<CharmListView<T, K>, CharmListCell<T>>> headerCellFactory;
    /**
     * A function to be used to create headers for the list items of ListView. Each {@link CharmListCell} 
     * is responsible to render a single header to be presented to the user.
     */
    public final void setHeaderCellFactory(Callback<CharmListView<T, K>, CharmListCell<T>> value) {
        cellHeaderFactoryProperty().set(value);
    }
    
    public final Callback<CharmListView<T, K>, CharmListCell<T>> getHeaderCellFactory() {
        return headerCellFactory == null ? null : headerCellFactory.get();
    }
    
    /**
     * The accessor is named cellHeaderFactoryProperty, while the property reports the name
     * "headerCellFactory".
     */
    public final ObjectProperty<Callback<CharmListView<T, K>, CharmListCell<T>>> cellHeaderFactoryProperty() {
        if (headerCellFactory == null) {
            headerCellFactory = new SimpleObjectProperty<Callback<CharmListView<T, K>, CharmListCell<T>>>(this, "headerCellFactory");
        }
        return headerCellFactory;
    }
    
    private BooleanProperty floatingHeaderVisible;
    /**
     * Whether the floating header is displayed at the top of the list or not. 
     * Its default value is true.
     *
     * @defaultValue true
     */
    public final void setFloatingHeaderVisible(boolean visible) {
        floatingHeaderVisibleProperty().set(visible);
    }
    
    public final boolean isFloatingHeaderVisible() {
        // Returns the default true without creating the property.
        return floatingHeaderVisible == null ? true : floatingHeaderVisible.get();
    }
    
    public final BooleanProperty floatingHeaderVisibleProperty() {
        if (floatingHeaderVisible == null) {
            floatingHeaderVisible = new SimpleBooleanProperty(this, "floatingHeaderVisible", true);
        }
        return floatingHeaderVisible;
    } 
    
    private ObjectProperty<Node> placeholder;
    /**
     * A {@code Node} to be used as placeholder.
     */
    public final ObjectProperty<Node> placeholderProperty() {
        if (placeholder == null) {
            placeholder = new SimpleObjectProperty<>(this, "placeholder");
        }
        return placeholder;
    }
    public final void setPlaceholder(Node value) {placeholderProperty().set(value);}
    public final Node getPlaceholder() {return placeholder == null ? null : placeholder.get();}

    /**
     * The property reports the name "swipeRefresh".
     */
    private final ObjectProperty<EventHandler<ActionEvent>> onPullToRefresh = new SimpleObjectProperty<>(this, "swipeRefresh");

    /**
     * The onPullToRefresh event handler.
     */
    public final ObjectProperty<EventHandler<ActionEvent>> onPullToRefreshProperty() {return onPullToRefresh;}

    public final void setOnPullToRefresh(EventHandler<ActionEvent> eventHandler) {onPullToRefresh.set(eventHandler);}

    public final EventHandler<ActionEvent> getOnPullToRefresh() {return onPullToRefresh.get();}
    
    
    private final BooleanProperty refreshIndicatorVisible = new SimpleBooleanProperty(this, "refreshIndicatorVisible", false);

    /**
     * Whether the refresh indicator is visible.
     *
     * @return property whether the refresh indicator is visible
     */
    public final BooleanProperty refreshIndicatorVisibleProperty() {return refreshIndicatorVisible;}

    public final void setRefreshIndicatorVisible(boolean value) {refreshIndicatorVisible.set(value);}

    public final boolean isRefreshIndicatorVisible() {return refreshIndicatorVisible.get();}
    
    private final ObjectProperty<T> selectedItem = new SimpleObjectProperty<>(this, "selectedItem");

    /**
     * The selected item
     *
     * @return property pointing to the selected item
     */
    public final ObjectProperty<T> selectedItemProperty() {return selectedItem;}

    public final T getSelectedItem() {return selectedItem.get();}

    public final void setSelectedItem(T value) {this.selectedItem.set(value);}
    
    // Convenience methods
    
    /**
     * Scrolls the CharmListView so that the given object is the first index of
     * the visible items.
     * @param object the object to scroll to, if it is in the list
     */
    public void scrollTo(T object) {
        // Needs both the built list and a skin. Before a skin exists the call does nothing.
        if (getHeadersList() != null && getSkin() != null) {
            int index = getHeadersList().indexOf(object);
            // Example: an object at index 5 scrolls to index 4. Index 0 has nothing before it, and
            // -1 means the object is not in the list; both scroll nothing.
            if (isFloatingHeaderVisible()) {
                // If the floating header is being used, we scroll to the index before the object
                if (index > 0) {
                    ((CharmListViewSkin) getSkin()).scrollTo(index - 1);
                }
            } else {
                // Here the object itself becomes the first visible row.
                if (index >= 0) {
                    ((CharmListViewSkin) getSkin()).scrollTo(index);
                }
            }
        }
    }
    
    /**
     * Scrolls to the header associated to the given object, which is the
     * closest header at or before the object's position in the list.
     * @param object the item whose header the list should be scrolled to.
     */
    public void scrollToHeader(T object) {
        if (getHeadersList() != null && getSkin() != null) {
            int index = getHeadersList().indexOf(object);
            // This is the nearest header index at or before the object. A negative result scrolls
            // nothing.
            int headerIndex = headerList.getHeadersIndex().previousSetBit(index);
            if (headerIndex >= 0) {
                ((CharmListViewSkin) getSkin()).scrollTo(headerIndex);
            }
        }
    }
    
    /**
     * Returns the string representation for the given object, besides converting 
     * the object to a header K object, and then sending it to the converter 
     * (if available).
     * @param item the item to be converted to a header K object, and then to 
     * the final string representation.
     * @return the final string representation
     */
    public String toString(T item) {
        // Returns an empty string, never null, when there is no function, the item is null, or its
        // key is null.
        if (getHeadersFunction() == null || item == null) {
            return "";
        }
        K k = getHeadersFunction().apply(item);
        if (k == null) {
            return "";
        } else if (getConverter() != null) {
            return getConverter().toString(k);
        } else {
            return k.toString();
        }
    }
    
    /**
     * Requests the skin to recreate the list cells.
     */
    public void refresh() {
        // The request is only recorded in the properties map under "listRecreateKey" with value
        // TRUE; this class does nothing else with it.
        getProperties().put("listRecreateKey", Boolean.TRUE);
    }

    /***************************************************************************
     *                                                                         *
     * Skin                                                                    *
     *                                                                         *
     **************************************************************************/

    /** {@inheritDoc} */
    @Override
    protected Skin<?> createDefaultSkin() {
        return new CharmListViewSkin<>(this);
    }
    
}
