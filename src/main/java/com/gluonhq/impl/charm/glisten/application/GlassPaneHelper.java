/*
 * Gives code outside GlassPane static access to its layer list and its hide-all-layers flag,
 * through an accessor object that GlassPane hands to setGlassPaneAccessor. The static initializer
 * loads GlassPane first, so its registration can run before any getter here is used. If no
 * accessor is registered, every getter throws a NullPointerException.
 */
package com.gluonhq.impl.charm.glisten.application;

import com.gluonhq.charm.glisten.application.GlassPane;
import com.gluonhq.charm.glisten.layout.Layer;

import javafx.collections.ObservableList;

public class GlassPaneHelper {

    private static GlassPaneAccessor accessor;

    // Force GlassPane initialization so it registers its accessor
    static {
        try {
            // The true argument makes the class initialize, which runs its static initializers; if
            // the class is not found, the exception is swallowed and accessor stays null.
            Class.forName(GlassPane.class.getName(), true, GlassPane.class.getClassLoader());
        } catch (ClassNotFoundException e) {
        }
    }

    public static ObservableList<Layer> getLayers() {
        return accessor.getLayers();
    }

    public static boolean isHideAllLayers() {
        return accessor.isHideAllLayers();
    }

    public static void setHideAllLayers(boolean hideAllLayers) {
        accessor.setHideAllLayers(hideAllLayers);
    }

    public static void setGlassPaneAccessor(GlassPaneAccessor glassPaneAccessor) {
        // A second registration still replaces the first; the message and stack dump only report
        // it.
        if (GlassPaneHelper.accessor != null) {
            System.out.println("Warning: GlassPane accessor already set: " + glassPaneAccessor);
            Thread.dumpStack();
        }
        GlassPaneHelper.accessor = glassPaneAccessor;
    }

    public interface GlassPaneAccessor {
        ObservableList<Layer> getLayers();
        boolean isHideAllLayers();
        void setHideAllLayers(boolean hideAllLayers);
    }
}
