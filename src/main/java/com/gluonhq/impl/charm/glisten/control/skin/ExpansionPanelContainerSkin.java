/*
 * Stacks the container's ExpansionPanels vertically, with a thin separator between neighbours, and
 * animates a gap around a panel when it expands or collapses. The items list drives two listeners:
 * updateItems rebuilds the children from scratch, and PanelStack attaches a PanelExpansionListener
 * to each panel's expanded property. Those listeners are tracked in a map so that removals and
 * dispose can detach them. When a panel toggles, its listener edits the separators around that
 * panel in place and runs a Transition. layoutChildren reads the transition's progress to grow or
 * shrink the gap.
 */
package com.gluonhq.impl.charm.glisten.control.skin;

import com.gluonhq.charm.glisten.control.ExpansionPanel;
import com.gluonhq.charm.glisten.control.ExpansionPanelContainer;

import java.util.HashMap;

import javafx.animation.Transition;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.Separator;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.Region;
import javafx.util.Duration;

public class ExpansionPanelContainerSkin extends SkinBase<ExpansionPanelContainer> {

    /**
     * Vertical space in pixels opened above and below an expanded panel; while its animation runs
     * it is scaled by expansionProgress.
     */
    private static final double PANEL_GAP = 20;
    private static final Duration ANIMATION_DURATION = Duration.millis(350);

    /**
     * The skin's single child; the panels and separators are children of this stack, not of the
     * skin.
     */
    private PanelStack panelContainer;

    public ExpansionPanelContainerSkin(ExpansionPanelContainer control) {
        super(control);
        panelContainer = new PanelStack();
        getChildren().add(panelContainer);
        // Any change to the items, whatever its kind, rebuilds the whole child list.
        registerListChangeListener(control.getItems(), (c) -> updateItems());
        updateItems();
        panelContainer.getStyleClass().add("container");
    }

    /**
     * SkinBase removes the listeners registered on the items; the panels' listeners go here.
     */
    @Override
    public void dispose() {
        panelContainer.listeners.forEach((panel, listener) -> panel.expandedProperty().removeListener(listener));
        super.dispose();
    }
    
    /**
     * Clearing and re-adding yields n panels and n − 1 separators in list order; e.g. three items
     * give panel, separator, panel, separator, panel, whatever their expanded state.
     */
    private void updateItems() {
        panelContainer.getChildren().clear();
        ObservableList<ExpansionPanel> items = getSkinnable().getItems();
        for (int i=0; i<items.size(); i++) {
            if (i > 0) {
                panelContainer.getChildren().add(createSeparator());
            }
            panelContainer.getChildren().add(items.get(i));
        }
    }

    private Separator createSeparator() {
        Separator separator = new Separator(Orientation.HORIZONTAL);
        // layoutChildren gives each node its preferred height, so each separator takes up a one
        // pixel row.
        separator.setPrefHeight(1);
        return separator;
    }
    
    private class PanelStack extends Region {

        /**
         * Direction of the running animation; interpolate reads it to turn frac into progress.
         */
        private boolean expanding;
        /**
         * 1.0 when idle; during an animation it runs from 0 to 1 when expanding and from 1 to 0
         * when collapsing.
         */
        private double expansionProgress;
        /**
         * The panel whose gaps are scaled by expansionProgress, or null when no animation is
         * running; a toggle during an animation takes this field over.
         */
        private ExpansionPanel animatingPanel;
        
        private HashMap<ExpansionPanel, PanelExpansionListener> listeners = new HashMap<>();
        
        public PanelStack() {
            expansionProgress = 1.0;
            // Keeps the map in step with the items: added panels get a new listener, and removed
            // panels have theirs taken out of the map and detached.
            registerListChangeListener(getSkinnable().getItems(), (c) -> {
                while (c.next()) {
                    if (c.wasAdded()) {
                        for (Object item: c.getAddedSubList()) {
                            ExpansionPanel panel = (ExpansionPanel) item;
                            PanelExpansionListener listener = new PanelExpansionListener(panel);
                            panel.expandedProperty().addListener(listener);
                            listeners.put(panel, listener);
                        }
                    }
                    if (c.wasRemoved()) {
                        for (Object item: c.getRemoved()) {
                            ExpansionPanel panel = (ExpansionPanel) item;
                            panel.expandedProperty().removeListener(listeners.remove(panel));
                        }
                    }
                }
            });
            
            // Panels present at creation are attached here, because the list listener only sees
            // later changes.
            for (ExpansionPanel panel: getSkinnable().getItems()) {
                PanelExpansionListener listener = new PanelExpansionListener(panel);
                panel.expandedProperty().addListener(listener);
                listeners.put(panel, listener);
            }

        }

        /**
         * Widens Region's protected getChildren to public, so the enclosing skin can edit the
         * stack's children.
         */
        @Override
        public ObservableList<Node> getChildren() {
            return super.getChildren();
        }

        /**
         * Walks the children top to bottom, giving each the full inner width, its preferred height
         * for that width and a running y. Extra gaps surround panels: a panel whose previous item
         * is collapsed gets PANEL_GAP before it when expanded, and an expanded panel that is not
         * last gets PANEL_GAP after it. While a panel animates, its gaps become expansionProgress
         * * PANEL_GAP, e.g. 10 px halfway through.
         */
        @Override
        protected void layoutChildren() {
            double x = snappedLeftInset();
            double y = snappedTopInset();
            double w = getWidth() - snappedLeftInset() - snappedRightInset();
            
            for (Node node: getChildren()) {
                double h = node.prefHeight(w);
                node.setLayoutX(x);
                
                if (node instanceof ExpansionPanel) {
                    ExpansionPanel panel = (ExpansionPanel) node;
                    ObservableList<ExpansionPanel> items = getSkinnable().getItems();
                    int index = items.indexOf(panel);
                    
                    // A leading gap is added only when the previous panel is collapsed; an
                    // expanded previous panel has already added its trailing gap, so the two don't
                    // double up.
                    if (items.indexOf(panel) != 0) {
                        ExpansionPanel prev = items.get(index-1);
                        if (!prev.isExpanded()) {
                            // inset 
                            if (animatingPanel == panel) {
                                y += expansionProgress * PANEL_GAP;
                            } else if (panel.isExpanded()) {
                                y += PANEL_GAP;
                            }
                        }
                    }
                    
                    panel.setLayoutY(y);
                    
                    // The last panel adds no trailing gap.
                    if (items.indexOf(panel) != items.size() - 1) {
                        if (animatingPanel == panel) {
                            y += expansionProgress * PANEL_GAP;
                        } else if (panel.isExpanded()) {
                            y += PANEL_GAP;
                        }
                    }
                    
                } else {
                    node.setLayoutY(y);
                }
                
                node.resize(w, h);
                y += h;
            }
        }
        
        private class PanelExpansionListener implements ChangeListener {

            private ExpansionPanel panel;
            
            public PanelExpansionListener(ExpansionPanel panel) {
                this.panel = panel;
            }
            
            
            /**
             * Expanding removes the separators on both sides of the panel, since the gaps take
             * their place. Collapsing puts a separator back on a side only when the neighbour
             * there is a collapsed panel; next to an expanded neighbour, that neighbour's gap
             * stays instead.
             */
            public void onExpandedChanged(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean expanding) {
                animatingPanel = panel;
                
                int index = getChildren().indexOf(panel);
                
                if (expanding) {
                    
                    if (index > 0 && getChildren().get(index-1) instanceof Separator) {
                        getChildren().remove(index-1);
                        // Removing the separator in front of the panel moves the panel down one
                        // index, so index follows it for the check on the next side.
                        index--;
                    }
                    
                    if (index != getChildren().size() - 1) {
                        if (getChildren().get(index+1) instanceof Separator) {
                            getChildren().remove(index+1);
                        }
                    }
                    PanelStack.this.expanding = true;
                } else {
                    
                    if (index > 0) {
                        Node prev = getChildren().get(index-1);
                        if (prev instanceof ExpansionPanel && !((ExpansionPanel) prev).isExpanded()) {
                            getChildren().add(index, createSeparator());
                            // Inserting in front of the panel moves it up one index, so index
                            // follows it for the check on the next side.
                            index++;
                        }
                    }
                    
                    if (index != getChildren().size() - 1) {
                        Node next = getChildren().get(index+1);
                        if (next instanceof ExpansionPanel && !((ExpansionPanel) next).isExpanded()) {
                            getChildren().add(index + 1, createSeparator());
                        }
                    }
                    
                    PanelStack.this.expanding = false;
                    
                }
                
                // Each toggle gets a new transition: every frame sets the progress and requests
                // layout, and on finish the progress returns to 1.0 and animatingPanel is cleared,
                // so the gaps take their resting size from isExpanded.
                Transition transition = new Transition() {

                    {
                        setCycleDuration(ANIMATION_DURATION);
                    }
                    
                    @Override
                    protected void interpolate(double frac) {
                        PanelStack.this.expansionProgress = (PanelStack.this.expanding) ? 
                                frac : 1.0 - frac;
                        requestLayout();
                    }
                };
                
                transition.setOnFinished((event) -> {
                    PanelStack.this.expansionProgress = 1.0;
                    animatingPanel = null;
                });
                
                transition.playFromStart();
            }

            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                // The listener is only ever added to expanded properties, so both values can be
                // cast to Boolean.
                onExpandedChanged(observable, (Boolean) oldValue, (Boolean) newValue);
            }
        }
    }
}
