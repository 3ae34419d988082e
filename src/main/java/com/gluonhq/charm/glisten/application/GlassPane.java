/*
 * Hosts the content node and the layers in one Pane whose child order is also the drawing order,
 * later children on top; a listener on the layers list keeps the children in step with it. Each
 * show brings a layer to the front, and updateFade then moves the single black Region to just
 * below the topmost showing layer that asks for a fade. getShowingLayers reads the showing layers
 * from the child order, top first, and serves both the press filter and the back handling in
 * AppManager.
 */
package com.gluonhq.charm.glisten.application;

import com.gluonhq.charm.glisten.layout.Layer;
import com.gluonhq.impl.charm.glisten.application.GlassPaneHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;

/**
 * The whole area of the application: the app bar and view at the bottom, and the {@link Layer}s
 * shown over them. Under the top layer that asks for a background fade it paints a black veil of
 * that opacity; a press outside the top auto-hide layer hides it.
 */
public class GlassPane extends Pane {

    static {
        // Gives code outside this package access to the layers list and the hide-all flag of the
        // glass pane that AppManager currently holds.
        GlassPaneHelper.setGlassPaneAccessor(new GlassPaneHelper.GlassPaneAccessor() {
            @Override public ObservableList<Layer> getLayers() {
                return AppManager.getInstance().getGlassPane().layers;
            }
            @Override public boolean isHideAllLayers() {
                return AppManager.getInstance().getGlassPane().hideAllLayers;
            }
            @Override public void setHideAllLayers(boolean hideAllLayers) {
                AppManager.getInstance().getGlassPane().hideAllLayers = hideAllLayers;
            }
        });
    }

    private final ObservableList<Layer> layers = FXCollections.observableArrayList();
    private final Region fade = new Region();
    private boolean hideAllLayers;

    GlassPane(Node content) {
        getStyleClass().add("glass-pane");
        fade.setBackground(new Background(new BackgroundFill(Color.BLACK, null, null)));
        fade.setVisible(false);
        getChildren().addAll(content, fade);
        // Removed layers leave the children; added ones join at the end and get listeners for
        // their showing state and background fade.
        layers.addListener((ListChangeListener<Layer>) c -> {
            while (c.next()) {
                c.getRemoved().forEach(getChildren()::remove);
                for (Layer layer : c.getAddedSubList()) {
                    getChildren().add(layer);
                    layer.showingProperty().addListener((o, ov, showing) -> {
                        if (showing) {
                            // A layer being shown goes to the front, so the most recently shown
                            // layer is on top and first in getShowingLayers, and it is then laid
                            // out again.
                            layer.toFront();
                            layer.requestLayout();
                        }
                        updateFade();
                    });
                    layer.backgroundFadeProperty().addListener(o -> updateFade());
                }
            }
            // Runs once per change batch, after all added layers have become children.
            updateFade();
        });
        // As a filter, it sees the press before any node beneath does. Walking top first: a press
        // inside a showing layer is let through; the first layer it falls outside of that
        // auto-hides is hidden and the press is consumed, so it never reaches what lies beneath; a
        // layer that does not auto-hide passes the check to the next one down.
        addEventFilter(MouseEvent.MOUSE_PRESSED, e -> {
            for (Layer layer : getShowingLayers()) {
                if (contains(layer, e.getPickResult().getIntersectedNode())) {
                    return;
                }
                if (layer.isAutoHide()) {
                    layer.hide();
                    e.consume();
                    return;
                }
            }
        });
    }

    /** @return the showing layers, the top one first */
    List<Layer> getShowingLayers() {
        // Children run bottom to top, so reversing puts the top layer first; the list is new, so
        // callers may hide layers while walking it.
        List<Layer> showing = new ArrayList<>();
        for (Node child : getChildren()) {
            if (child instanceof Layer && ((Layer) child).isShowing()) {
                showing.add((Layer) child);
            }
        }
        Collections.reverse(showing);
        return showing;
    }

    private static boolean contains(Node parent, Node node) {
        // Walks up the parent chain from the picked node; a null pick gives false.
        for (Node n = node; n != null; n = n.getParent()) {
            if (n == parent) {
                return true;
            }
        }
        return false;
    }

    private void updateFade() {
        // The topmost showing layer with a fade above 0 decides; if there is none, the veil is
        // hidden.
        Layer faded = getShowingLayers().stream().filter(l -> l.getBackgroundFade() > 0).findFirst().orElse(null);
        fade.setVisible(faded != null);
        if (faded != null) {
            fade.setOpacity(faded.getBackgroundFade());
            int index = getChildren().indexOf(faded);
            if (getChildren().indexOf(fade) != index - 1) {
                // The veil must sit just under that layer: with the layer at index 5, the veil
                // goes to 4. The layer's index is looked up again after the removal, because
                // removing the veil from below it shifts the layer down by one.
                getChildren().remove(fade);
                getChildren().add(getChildren().indexOf(faded), fade);
            }
        }
    }

    @Override
    protected void layoutChildren() {
        // Every managed child, whether content, veil or layer, is given the whole pane, placed at
        // the origin.
        for (Node child : getChildren()) {
            if (child.isManaged()) {
                child.resizeRelocate(0, 0, getWidth(), getHeight());
            }
        }
    }
}
