package com.gluonhq.charm.glisten.application;

/**
 * How a view switch treats the view history kept by the {@link AppManager}.
 */
public enum ViewStackPolicy {
    /** The view switched to is recorded in the history, so the back action returns to the view before it. */
    USE
}
