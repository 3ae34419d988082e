/*
 * Looks up the name a view was registered under. It returns null instead of failing when either
 * the view or the AppManager instance is missing.
 */
package com.gluonhq.impl.charm.glisten.util;

import com.gluonhq.charm.glisten.application.AppManager;
import com.gluonhq.charm.glisten.mvc.View;

/**
 * Names of views.
 */
public class ViewUtils {

    private ViewUtils() { }

    /**
     * @return the name the view was created under by the AppManager, or null
     */
    public static String findViewName(View view) {
        AppManager manager = AppManager.getInstance();
        return view == null || manager == null ? null : manager.findViewName(view);
    }
}
