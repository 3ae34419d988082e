/*
 * Wraps another list change so it can be reported as a change of a different ObservableList, the
 * one passed to the base constructor. Range, removed items, update flag, reset and text all come
 * straight from the wrapped change. Only the permutation is copied, lazily, and next() drops that
 * copy.
 */
package com.gluonhq.impl.charm.glisten.control.support;

import java.util.List;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

public class ForwardingChange<T> extends ListChangeListener.Change<T> {

    private final ListChangeListener.Change<? extends T> source;
    private int[] permutation;

    public ForwardingChange(ObservableList<T> list, ListChangeListener.Change<? extends T> source) {
        super(list);
        this.source = source;
    }

    @Override
    public boolean next() {
        // remove cached data
        permutation = null;
        return source.next();
    }

    @Override
    public void reset() {
        source.reset();
    }

    @Override
    public int getFrom() {
        return source.getFrom();
    }

    @Override
    public int getTo() {
        return source.getTo();
    }

    @Override
    public List<T> getRemoved() {
        return (List<T>) source.getRemoved();
    }

    @Override
    public boolean wasUpdated() {
        return source.wasUpdated();
    }

    @Override
    protected int[] getPermutation() {
        // Built once per step and indexed from getFrom(): with from 3 and to 6 it holds
        // source.getPermutation(3), (4) and (5). The base Change derives wasPermutated() from a
        // non-empty array.
        if (permutation == null) {
            if (source.wasPermutated()) {
                int from = getFrom();
                int length = getTo() - from;
                permutation = new int[length];
                for (int i = 0; i < length; i++) {
                    permutation[i] = source.getPermutation(from + i);
                }
            } else {
                // empty array, not null (would imply re-checking)
                permutation = new int[0];
            }
        }
        return permutation;
    }

    @Override 
    public String toString() {
        return source.toString();
    }

}
