package com.gluonhq.impl.charm.glisten.control.support;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.function.Function;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ObjectPropertyBase;
import javafx.collections.ListChangeListener;
import javafx.collections.transformation.SortedList;
import javafx.collections.transformation.TransformationList;

/**
 * A GroupedSortedList is a list transformation where a function is used to
 * obtain the key that will be the header for one or more items, that is, it
 * will inject in the original list instances of the header and audit the
 * original index of the elements.
 *
 * @param <E> Any object type
 * @param <K> The type of the header, a Comparable
 */
public class GroupedSortedList<E, K extends Comparable>
    extends TransformationList<E, E> {

    private int size;
    private IndexedElement<E>[] entries;
    private KeyExtractor<E,K> keyExtractor;
    private BitSet headers = new BitSet();

    private ObjectProperty<Function<? super E, K>> functionProperty;

    /**
     * Creates a GroupedSortedList using a SortedList as a source, without
     * specifying a function.
     * @param source The SortedList source
     */
    public GroupedSortedList(SortedList<? extends E> source) {
        this(source, null);
    }

    /**
     * Creates a GroupedSortedList using a SortedList as a source and a function
     * to obtain the headers.
     * @param source The SortedList source
     * @param keyExtractor The function to obtain the headers
     */
    public GroupedSortedList(SortedList<? extends E> source, Function<? super E, K> keyExtractor) {
        super(source);
        // Room for the source elements plus one inserted entry per element, with one slot to
        // spare.
        entries = new IndexedElement[source.size()*2 + 1];
        size = source.size();
        for (int i=0; i < size; i++) {
            entries[i] = new IndexedElement<E>(source.get(i), i);
        }
        headers = new BitSet(size);
        if (keyExtractor !=  null) {
            setFunction(keyExtractor);
        }
    }

    /**
     * Defines the function property, used to obtain the headers
     * @return A property holding a Function
     */
    public final ObjectProperty<Function<? super E,K>> functionProperty() {
        if (functionProperty == null) {
            functionProperty = new ObjectPropertyBase<Function<? super E, K>>() {

                @Override
                protected void invalidated() {
                    Function<? super E, K> function = get();
                    // The entries are rebuilt from the source, so a null function clears the
                    // extractor and leaves them ungrouped, and a new one groups them only once.
                    keyExtractor = function !=  null ? new KeyExtractor<E,K>(function) : null;
                    rebuildFromSource();
                }

                @Override public Object getBean() {
                    return GroupedSortedList.this;
                }

                @Override public String getName() {
                    return "function";
                }
            };
        }
        return functionProperty;
    }
    
    /**
     * Obtains the current function, used to build the headers
     * @return The current function
     */
    public final Function<? super E, K> getFunction() {
        return functionProperty == null ? null : functionProperty.get();
    }

    /**
     * Sets the function to use when obtaining the headers.
     * @param function The function that will extract the headers
     */
    public final void setFunction(Function<? super E,K> function) {
        functionProperty().set(function);
    }

    @Override
    protected void sourceChanged(ListChangeListener.Change<? extends E> c) {
        // Any change, a permutation or an update as well as an add or remove, rebuilds all
        // entries from the source and regroups, once for all its ranges.
        rebuildFromSource();
    }

    private void rebuildFromSource() {
        List<E> removed = new ArrayList<>(this);
        size = getSource().size();
        entries = new IndexedElement[size*2 + 1];
        for (int i=0; i < size; i++) {
            entries[i] = new IndexedElement<E>(getSource().get(i), i);
        }
        regroup();
        // The inserted headers shift the source's ranges, so listeners get one change that
        // replaces the old contents with the regrouped ones.
        beginChange();
        nextReplace(0, size, removed);
        endChange();
    }

    @Override
    public int getSourceIndex(int index) {
        return index;
    }

    @Override
    public int getViewIndex(int index) {
        return index;
    }

    @Override
    public E get(int index) {
        // Checked against size rather than the array, whose spare slots past size are null.
        if (index >= size) {
            throw new IndexOutOfBoundsException();
        }
        return entries[index].element;
    }

    @Override
    public int size() {
        return size;
    }

    /**
     * Obtains the index of the headers, each index in the regular list will be
     * backed by a bit indicating if it is a header. 
     * @return A BitSet with the indices of those entries that are headers
     */
    public BitSet getHeadersIndex() {
        return headers;
    }

    private static class IndexedElement<E> {
        private E element;
        private int index;

        public IndexedElement(E element, int index) {
            this.element = element;
            this.index = index;
        }
    }

    private static class KeyExtractor<E,K> implements Function {
        private final Function<? super E,K> keyFunction;

        public KeyExtractor(Function<? super E,K> keyFunction) {
            this.keyFunction = keyFunction;
        }

        public K keyOf(IndexedElement<E> p) {
            return keyFunction != null && p != null && p.element != null 
                    ? keyFunction.apply(p.element) : null;
        }

        @Override
        public Object apply(Object t) {
            return keyOf((IndexedElement)t);
        }
    }

    /**
     * Grows to twice the requested size plus one, copying only the first this.size slots.
     */
    private void ensureSize(int size) {
        if (entries.length < size) {
            IndexedElement[] newEntries = new IndexedElement[size*2+1];
            System.arraycopy(entries, 0, newEntries, 0, this.size);
            entries = newEntries;
        }
    }

    /**
     * The second argument is an offset added to every index at or above from.
     */
    private void shiftIndices(int from, int offset) {
        for (int i=0; i < size; i++) {
            if (entries[i].index >= from) {
                entries[i].index+=offset;
            }
        }
    }

    private void regroup() {
        // The general plan of this algorithm:
        // for each different key, starting with the greatest
        //   find the first occurrence and duplicate it, pushing the rest one slot to the right

        if (keyExtractor ==  null) {
            headers = new BitSet(size);
            return;
        }
        
        // Obtain a set of the different keys available
        SortedSet<K> keys = new TreeSet<K>();
        // Spare null slots yield a null key and are skipped.
        for (IndexedElement<E> item : entries) {
            K key = keyExtractor.keyOf(item);
            if (key != null) {
                keys.add(key);
            }
        }

        while(keys.size() > 0) {
            // Each pass duplicates the first entry carrying the greatest key still left, then
            // drops that key.
            Comparable currentKey = keys.last();

            for (IndexedElement<E> item : entries) {
                if ( item == null) {
                    continue;
                }
                if (keyExtractor.keyOf(item) == null) {
                    continue;
                }
                if (! keyExtractor.keyOf(item).equals(currentKey)) {
                    continue;
                }
                ensureSize(size + 1);
                // This also bumps the matched entry's own index, so the copy below starts one slot
                // past it and leaves it in place. The duplicate goes right after it, and the
                // original's index is restored. Example: [a, b, b] for key b becomes [a, b, b', b]
                // with indices 0 to 3.
                shiftIndices(item.index, 1);
                System.arraycopy(entries, item.index, entries, item.index + 1, size - item.index);
                size+=1;
                entries[item.index] = new IndexedElement<E>(item.element, item.index);

                entries[item.index -1].index--;
                break;
            }
            keys.remove(currentKey);
        }

        // Each group now starts with a duplicated entry that acts as its header;
        // mark the positions where a key differs from the one before it
        headers = new BitSet(size);

        for (int i=0; i < size; i++) {
            // Only the first entry of each group is marked, so two equal source elements next to
            // each other are not.
            K key = keyExtractor.keyOf(entries[i]);
            headers.set(i,
                key != null &&
                (i == 0 || !key.equals(keyExtractor.keyOf(entries[i-1]))));
        }

    }

}
