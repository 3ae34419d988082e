/*
 * Lays out a Chip as one row: an optional avatar, then the text, then an optional delete cross.
 * The constructor builds the nodes once and keeps the children list in step with the chip's
 * graphic and deletable properties through listeners. The layout and size methods read those same
 * properties to decide which nodes take part. Pressing the cross forwards an ActionEvent to the
 * chip's delete handler. Min and max sizes both equal the preferred size, so the chip neither
 * stretches nor shrinks.
 */
package com.gluonhq.impl.charm.glisten.control.skin;

import com.gluonhq.charm.glisten.control.Avatar;
import com.gluonhq.charm.glisten.control.Chip;

import java.util.List;

import javafx.css.CssMetaData;
import javafx.css.Styleable;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Label;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.StackPane;

public class ChipSkin extends SkinBase<Chip> {

   /**
    * The cross label sits inside deleteContainer, which carries the "cross-container" style class;
    * the container, not the label, is what joins and leaves the skin's children.
    */
   private final Label crossLabel = new Label();
   private final Label textLabel = new Label();
   private final StackPane deleteContainer;
   /**
    * One Avatar serves for the skin's whole life; a new graphic only replaces its image.
    */
   private Avatar avatar;

    public ChipSkin(Chip chip) {
        super(chip);
       
        deleteContainer = new StackPane();
        avatar = new Avatar();

        // Bound, so later text changes reach the label without a listener here.
        textLabel.textProperty().bind(chip.textProperty());
        deleteContainer.getChildren().add(crossLabel);
        // The constructor adds children in the order avatar, text, cross, which matches their
        // left-to-right layout.
        if (chip.getGraphic() != null) {
            avatar.setImage(chip.getGraphic());
            getChildren().add(avatar);
        }
        getChildren().add(textLabel);
        if (chip.isDeletable()) {
            getChildren().add(deleteContainer);
        }
        
        deleteContainer.getStyleClass().add("cross-container");
        crossLabel.getStyleClass().add("cross");
        
        // Fires on press, not release; the event's source is the chip and its target is null. With
        // no delete handler set the press does nothing, and the cross stays shown unless deletable
        // is cleared.
        crossLabel.setOnMousePressed(e -> {
            EventHandler<ActionEvent> onDeleteAction = chip.getOnDeleteAction();
            if (onDeleteAction != null) {
                onDeleteAction.handle(new ActionEvent(getSkinnable(), null));
            }
        });
        
        // The cross container is appended at the end, the same place it would have had in the
        // constructor.
        chip.deletableProperty().addListener((obs, ov, nv) -> {
            if (nv) {
                getChildren().add(deleteContainer);
            } else {
                getChildren().remove(deleteContainer);
            }
        });
        // The children list only affects stacking, because layoutChildren places each node by x
        // and not by its position in the list.
        chip.graphicProperty().addListener((obs, ov, nv) -> {
            if (nv != null) {
                avatar.setImage(nv);
                // The contains check stops a second add when one graphic replaces another; adding
                // the same node twice to a children list throws.
                if (! getChildren().contains(avatar)) {
                    getChildren().add(avatar);
                }
            } else {
                getChildren().remove(avatar);
            }
        });    
    }

    @Override
    protected void layoutChildren(double x, double y, double w, double h) {
        Chip chip = getSkinnable();
        // startX runs across the row; e.g. with x = 4, a 32 wide avatar and a 60 wide label, the
        // label starts at 36 and the cross at 96.
        double startX = x;
        if (chip.getGraphic() != null) {
            avatar.setLayoutX(startX);
            // The avatar is top-aligned at y, while the label and the cross are centred vertically
            // in h.
            avatar.setLayoutY(y);
            avatar.resize(snapSize(avatar.prefWidth(-1)), snapSize(avatar.prefHeight(-1)));
            startX += snapPosition(avatar.prefWidth(-1));
        }
        textLabel.setLayoutX(startX);
        textLabel.setLayoutY(snapPosition(y+(h/2) - textLabel.prefHeight(-1)/2));
        textLabel.resize(snapSize(textLabel.prefWidth(-1)), snapSize(textLabel.prefHeight(-1)));
        startX += snapPosition(textLabel.prefWidth(-1));
        if (chip.isDeletable()) {
            deleteContainer.setLayoutX(startX);
            deleteContainer.setLayoutY(snapPosition(y + (h / 2) - deleteContainer.prefHeight(-1) / 2));
            // The label and its container both take their own preferred sizes; the container is
            // not stretched to fill h.
            crossLabel.resize(snapSize(crossLabel.prefWidth(-1)), snapSize(crossLabel.prefHeight(-1)));
            deleteContainer.resize(snapSize(deleteContainer.prefWidth(-1)), snapSize(deleteContainer.prefHeight(-1)));
        }
    }

    @Override 
    protected double computeMinWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
        // Min width and height, and likewise the max sizes below, defer to the preferred size.
        return computePrefWidth(height, topInset, rightInset, bottomInset, leftInset );
    }

    @Override 
    protected double computeMinHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        return computePrefHeight(width, topInset, rightInset, bottomInset, leftInset);
    }

    @Override 
    protected double computePrefWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
        Chip chip = getSkinnable();
        // Three cases add up the widths of exactly the nodes that layoutChildren places; e.g.
        // deletable with no graphic gives leftInset + text width + cross width + rightInset.
        if (!chip.isDeletable() && chip.getGraphic() == null) {
            return leftInset + textLabel.prefWidth(-1) + rightInset;
        }  else if (chip.isDeletable() && chip.getGraphic() == null) {
            return leftInset + textLabel.prefWidth(-1) + deleteContainer.prefWidth(-1)+ rightInset;
        } else {
            return leftInset + avatar.prefWidth(-1) + textLabel.prefWidth(-1) + (chip.isDeletable() ? deleteContainer.prefWidth(-1) : 0) + rightInset;
        }
    }

    /**
     * Height starts from the text and can be raised by the cross container, when deletable, and by
     * the avatar, when there is a graphic.
     */
    @Override 
    protected double computePrefHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        Chip chip = getSkinnable();
        double prefHeight = textLabel.prefHeight(-1);
        if (chip.isDeletable() && chip.getGraphic() == null) {
            prefHeight = Math.max(deleteContainer.prefHeight(-1), prefHeight);
        } else if (chip.isDeletable() && chip.getGraphic() != null) {
            prefHeight = Math.max(deleteContainer.prefHeight(-1), prefHeight);
            prefHeight = Math.max(avatar.prefHeight(-1), prefHeight);
        } else if (chip.getGraphic() != null) {
            prefHeight = Math.max(avatar.prefHeight(-1), prefHeight);
        }
        return topInset + prefHeight + bottomInset;
    }

    @Override 
    protected double computeMaxWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
        return computePrefWidth(height, topInset, rightInset, bottomInset, leftInset );
    }

    @Override 
    protected double computeMaxHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        return computePrefHeight(width, topInset, rightInset, bottomInset, leftInset);
    }
    
    @Override
    public List<CssMetaData<? extends Styleable, ?>> getCssMetaData() {
        return getClassCssMetaData();
    }
}
