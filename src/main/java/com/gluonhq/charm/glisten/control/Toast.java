/*
 * Shows messages one at a time through a single ToastView shared by all toasts. show creates that
 * view on first use, then either displays this toast or, if the view is busy, appends it to
 * pendingToasts; cancel takes a toast out of the queue if it is waiting, otherwise asks the view
 * to cancel it.
 */
package com.gluonhq.charm.glisten.control;

import java.util.LinkedList;
import java.util.List;

/**
 * A short message shown over the application for {@link #LENGTH_SHORT} by default. A toast shown
 * while another is up waits in {@link #pendingToasts} and follows it.
 */
public class Toast extends Message {

    /** The layer that shows the toasts; made on the first show, once the application runs. */
    private static ToastView toastView;
    /**
     * Static and package-private, so every toast shares one list, kept in the order show was
     * called.
     */
    static final List<Toast> pendingToasts = new LinkedList<>();

    public Toast(String message) {
        setMessage(message);
        setDuration(LENGTH_SHORT);
    }

    @Override
    public void show() {
        if (toastView == null) {
            toastView = new ToastView();
        }
        if (toastView.isShowing()) {
            pendingToasts.add(this);
        } else {
            toastView.show(this);
        }
    }

    @Override
    public void cancel() {
        // remove returns false when the toast was not waiting; only then is the view asked, and
        // only if one was ever made.
        if (!pendingToasts.remove(this) && toastView != null) {
            toastView.cancel(this);
        }
    }
}
