package com.gluonhq.charm.glisten.application;

import com.gluonhq.charm.glisten.mvc.View;

import java.util.List;
import java.util.Optional;
import java.util.Stack;
import java.util.function.Function;

/**
 * A Stack to save the application workflow.
 */
class ViewStack {

    /**
     * A stack to save the application workflow.
     */
    private final List<String> stack = new Stack<String>();

    /**
     * Returns the current view.
     * @return current view
     */
    public Optional<View> getCurrentView() {
        // The top of the stack is the most recently added name.
        return getView(0);
    }

    /**
     * Returns the previous view.
     * @return previous view (empty if there is none)
     */
    public Optional<View> getPreviousView() {
        return getView(1);
    }

    /**
     * Go back one step in the stack.
     * @see #back(int)
     */
    public void back() {
        back(1);
    }

    /**
     * Go back in the stack, switching to the view that many steps below the top.
     * @param steps number of steps to jump backwards in the stack.
     */
    public void back(int steps) {
        // Switches without popping the stack. If steps reaches past the bottom, nothing happens.
        // Example: with [a, b, c], back(1) switches to b.
        getViewName(steps).ifPresent(AppManager.getInstance()::switchView);
    }

    /**
     * Clears the stack.
     */
    public void clear() {
        stack.clear();
    }

    /**
     * Removes the top of the stack.
     */
    void pop() {
        if (!stack.isEmpty()) {
            stack.remove(stack.size() - 1);
        }
    }

    /**
     * Add a view name to the stack.
     * @param name view name
     */
    public void add(String name) {
        stack.add(name);
    }

    private Optional<String> getViewName(int fromTop) {
        // fromTop 0 is the last element, so with size 3 it reads index 2. fromTop must not be
        // negative, since -1 would index past the end.
        return Optional.ofNullable((!stack.isEmpty() && stack.size() > fromTop) ? stack.get(stack.size() - fromTop - 1) : null);
    }

    private Optional<View> getView(int fromTop) {
        final Optional<String> viewName = getViewName(fromTop);
        if (viewName.isPresent()) {
            return viewName.flatMap(AppManager.getInstance()::retrieveView);
        } else {
            return Optional.empty();
        }
    }
}
