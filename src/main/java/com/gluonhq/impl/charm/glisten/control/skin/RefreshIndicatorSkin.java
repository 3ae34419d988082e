/*
 * Draws a pull-to-refresh indicator: a white circle behind a group that holds either an
 * arrow-tipped arc or a progress indicator, depending on the control's mode. Pull progress from
 * the control goes through updateArc, which sets the arc's length, rotation and opacity, and then
 * updatePath, which rebuilds the arc's path elements from those values and the shared radius.
 * Listeners keep the radius, mode and CSS colour in step with the control. The styleable colour is
 * set on the arc's stroke and fill, and is passed to the progress indicator as an inline style.
 */
package com.gluonhq.impl.charm.glisten.control.skin;

import com.gluonhq.charm.glisten.control.ProgressIndicator;
import com.gluonhq.impl.charm.glisten.control.RefreshIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.css.CssMetaData;
import javafx.css.SimpleStyleableObjectProperty;
import javafx.css.Styleable;
import javafx.css.StyleableObjectProperty;
import javafx.css.StyleableProperty;
import javafx.css.converter.PaintConverter;
import javafx.scene.Group;
import javafx.scene.control.Control;
import javafx.scene.control.SkinBase;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.ArcTo;
import javafx.scene.shape.Circle;
import javafx.scene.shape.ClosePath;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;

/**
 * Path coordinates are built around the origin, so the group can be centred on the background
 * circle in layoutChildren.
 */
public class RefreshIndicatorSkin extends SkinBase<RefreshIndicator> {
	/**
	 * Extra radius for the white circle and the transparent circle beyond the arc radius.
	 */
	private static final int CIRCLE_PADDING = 10;
    private static final int ANGLE_OFFSET = 60;
    
    private ProgressIndicator progressIndicator;
    
    private Circle circle;
    private Circle transparentCircle;
    private Path arcPath;

    /**
     * Signed sweep of the arc in degrees; updateArc makes it negative, and updatePath uses its
     * absolute value for the size thresholds.
     */
    private double arcLength = 300f;
    private double radius = 0;
    private double rotation = 0;
    
    private final Group group;
    
    public RefreshIndicatorSkin(RefreshIndicator control) {
    	super(control);
    	
    	radius = control.getRadius();
    	
    	// The constructor's only caller is the constructor itself, but the field initialiser of
    	// color runs after super(control) and before this body, so color already holds its default
    	// here.
    	circle = new Circle(radius + CIRCLE_PADDING, Color.WHITE);
        circle.getStyleClass().setAll("circle");
    	
        progressIndicator = new ProgressIndicator();
        progressIndicator.setRadius(radius);
        
    	arcPath = new Path();
    	arcPath.setStroke(color.getValue());
    	arcPath.setFill(color.getValue());
    	
        // The transparent circle has the same size as the white one, so the group's bounds stay
        // fixed while the arc changes shape.
        transparentCircle = new Circle(radius + CIRCLE_PADDING, Color.TRANSPARENT);
        
        if(control.getMode() == RefreshIndicator.Mode.REFRESHING) {
        	showProgressIndicator();
        }else{
        	showArcIndicator();
        }
        
        // A radius change resizes every shape and requests layout so the group is centred again;
        // the arc path is only rebuilt on the next pull-progress change.
        control.radiusProperty().addListener(e -> {
        	radius = control.getRadius();
        	progressIndicator.setRadius(radius);
        	circle.setRadius(radius+CIRCLE_PADDING);
        	transparentCircle.setRadius(radius+CIRCLE_PADDING);
        	
        	control.requestLayout();
        });
        
        color.addListener((v,old,changed)-> {
            if (changed != null) {
            	arcPath.setStroke(changed);
            	arcPath.setFill(changed);
            	// Only the progress indicator gets this inline style; the arc takes the Paint
            	// directly.
            	progressIndicator.setStyle("-fx-color: #"+Integer.toHexString(color.get().hashCode())+";");
            }
        });
        
        
    	// The group holds the shapes that switch with mode; the circle stays outside it so it is
    	// always shown.
    	group = new Group(transparentCircle, arcPath, progressIndicator);

        getChildren().addAll(circle, group);

        control.pullProgressProperty().addListener((o, ov, nv) -> {
        	updateArc(nv.doubleValue());
        	updatePath();
        });
        
        control.modeProperty().addListener((v, o, n) -> {
        	if(n == RefreshIndicator.Mode.REFRESHING) {
        		showProgressIndicator();
        	}else{
        		showArcIndicator();
        	}
        });
        
        progressIndicator.progressProperty().bind(control.progressProperty());
    }
    
    @Override
    protected void layoutChildren(double contentX, double contentY, double contentWidth, double contentHeight) {
        // The centre of the content area is the point on which both the circle and the group are
        // centred.
        double centerX = snapSize(contentX + (contentWidth / 2));
        double centerY = snapSize(contentY + (contentHeight / 2));
        circle.setCenterX(centerX);
        circle.setCenterY(centerY);

        // The group's left and top come from its local bounds, so the group's middle lands on the
        // centre. For example, a 60-wide group with centreX 100 gives a left of 70.
        double groupLeft = snapSize(centerX - (group.getBoundsInLocal().getWidth()/2));
        double groupTop = snapSize(centerY - (group.getBoundsInLocal().getHeight()/2));
        
        if(getSkinnable().getMode() == RefreshIndicator.Mode.REFRESHING) {
        	group.relocate(groupLeft + 1, groupTop + 1);
        }else{
        	group.relocate(groupLeft, groupTop);
        }
    }
    
    private void updateArc(double pullProgress){
    	// Below a full pull the arc grows and is dimmed; past it only the rotation changes
    	if(pullProgress < 1){
    		arcPath.setOpacity(0.2);
    		// Example: a pullProgress of 0.5 gives an arcLength of -160 and a rotation of -30 at
    		// opacity 0.2. A pullProgress of 1.2 keeps the last arcLength and sets the rotation to
    		// -60.
    		arcLength = -(pullProgress / 1 * 320);
    		rotation = -pullProgress * (ANGLE_OFFSET);
    	}else{
    		arcPath.setOpacity(1);
    		rotation = -pullProgress * 50;
    	}
    }
    
    private void updatePath(){
    	// The arrow head's angle is capped at 30 degrees, so short arcs get a head that grows with
    	// the arc.
    	double angle = Math.abs(arcLength) > 30 ? 30 : Math.abs(arcLength);
    	double visualArcLength = Math.abs(arcLength) > 30 ? 30 : Math.abs(arcLength);
    	double tanAngle = Math.tan(Math.toRadians(angle));
    	double arcRadians = Math.toRadians(visualArcLength);
    	// The arc band is radius/6 thick once past 30 degrees and grows linearly before that. For
    	// example, a radius of 20 and an |arcLength| of 15 give about 1.67, and anything past 30
    	// gives about 3.33.
    	double extraArcWidth = Math.abs(arcLength) > 30 ? radius / 6 : (radius / 6) * Math.abs(arcLength) / 30;

    	// Start point of the path
        double arc1StartX = (radius - (extraArcWidth / 2) ) * Math.cos(Math.toRadians(rotation));
        // Y is negated because screen y grows downward, so positive angles turn counterclockwise
        // on screen.
        double arc1StartY = -(radius - (extraArcWidth / 2)) * Math.sin(Math.toRadians(rotation));

    	
    	// The arc runs from the rotation angle through arcLength; each end point below adds angle
    	// to it.
    	double arcEndAngle = arcLength + rotation;

    	// End point of the inner arc
        double arc1EndX = (radius - (extraArcWidth /2) ) * Math.cos(Math.toRadians(arcEndAngle + angle));
        double arc1EndY = -(radius - (extraArcWidth /2) )* Math.sin(Math.toRadians(arcEndAngle + angle));

    	// Arrow head points
        double controlPoint1X = radius * Math.cos(Math.toRadians(arcEndAngle + angle)) * (1 - arcRadians*tanAngle);
        double controlPoint1Y = -radius * Math.sin(Math.toRadians(arcEndAngle + angle)) * (1 - arcRadians*tanAngle);
        // The tip is offset from the inner corner by twice the head's half-width, along a
        // direction that turns with the arc end.
        double controlPoint2X = controlPoint1X+ 2*(radius * arcRadians*tanAngle * Math.cos(Math.toRadians(ANGLE_OFFSET - arcEndAngle - angle)));
        double controlPoint2Y = controlPoint1Y+2*(radius * arcRadians*tanAngle * Math.sin(Math.toRadians(ANGLE_OFFSET - arcEndAngle - angle)));
 
        double arc2EndX = radius * Math.cos(Math.toRadians(arcEndAngle + angle)) * (1 + arcRadians*tanAngle) ;
        double arc2EndY = -radius * Math.sin(Math.toRadians(arcEndAngle + angle)) * (1 + arcRadians*tanAngle);

        // Start and end points of the outer arc
        double arc2StartX = (radius + (extraArcWidth / 2) )* Math.cos(Math.toRadians(arcEndAngle + angle));
        double arc2StartY = -(radius + (extraArcWidth / 2)) * Math.sin(Math.toRadians(arcEndAngle + angle));

        double arc2EndRotationX = (radius + (extraArcWidth / 2) )* Math.cos(Math.toRadians(rotation));
        double arc2EndRotationY = -(radius + (extraArcWidth / 2) )* Math.sin(Math.toRadians(rotation));
        
        // The inner arc runs clockwise on screen from the start point to the end of the band's
        // inner edge.
        ArcTo arcTo = new ArcTo();
        arcTo.setX(arc1EndX);
        arcTo.setY(arc1EndY);
        arcTo.setRadiusX(radius - (extraArcWidth / 2));
        arcTo.setRadiusY(radius - (extraArcWidth / 2));
        
        arcTo.setSweepFlag(true);
    	// The large-arc flag is needed once the sweep passes 180 degrees plus the head angle, for
    	// example past 210 when the angle is 30. Otherwise ArcTo would take the short way round.
    	arcTo.setLargeArcFlag(Math.abs(arcLength) > 180+angle);

        // The outer arc runs back with the opposite sweep to the rotation point, which closes the
        // band.
        ArcTo arcTo2 = new ArcTo();
	    arcTo2.setX(arc2EndRotationX);
	    arcTo2.setY(arc2EndRotationY);
	    arcTo2.setRadiusX(radius+ (extraArcWidth / 2));
	    arcTo2.setRadiusY(radius+ (extraArcWidth / 2));
	    
	    arcTo2.setSweepFlag(false);
    	arcTo2.setLargeArcFlag(Math.abs(arcLength) > 180+angle);
        
        // Below 115 degrees the path is a plain band. From 115 up, the line between the two arcs
        // becomes the arrow head through both corners and the tip.
        if(Math.abs(arcLength) < 115){
        	arcPath.getElements().setAll(new MoveTo(arc1StartX, arc1StartY),
        			arcTo,
        			new LineTo(arc2StartX, arc2StartY),
        			arcTo2,
        			new ClosePath()
        	);
        }else{
        	arcPath.getElements().setAll(
        			new MoveTo(arc1StartX, arc1StartY),
        			arcTo,
        			
        			new LineTo(controlPoint1X, controlPoint1Y),
        			new LineTo(controlPoint2X, controlPoint2Y),
        			new LineTo(arc2EndX, arc2EndY),
        			new LineTo(arc2StartX, arc2StartY),
        			
        			arcTo2,
        			new ClosePath()
        	);
        }
    }
    
    /**
     * The arc and the transparent circle are shown, and unmanaged along with hidden nodes so they
     * take no part in the layout, while the other set is hidden.
     */
    private void showArcIndicator(){
    	arcPath.setManaged(true);
    	arcPath.setVisible(true);
    	transparentCircle.setManaged(true);
    	transparentCircle.setVisible(true);
    	progressIndicator.setManaged(false);
    	progressIndicator.setVisible(false);
    }
    
    private void showProgressIndicator(){
    	arcPath.setManaged(false);
    	arcPath.setVisible(false);
    	transparentCircle.setManaged(false);
    	transparentCircle.setVisible(false);
    	progressIndicator.setManaged(true);
    	progressIndicator.setVisible(true);
    }
    
    
    
    // Color
    private static final String DEFAULT_COLOR = "#3C87EE";
    /**
     * Maps the -fx-color CSS property to the skin's color, with a default of DEFAULT_COLOR. Both
     * methods cast the control's current skin to this class, so they assume this skin is
     * installed.
     */
    private static final CssMetaData<RefreshIndicator, Paint> colorMetaData = 
    		new CssMetaData<RefreshIndicator, Paint>("-fx-color", PaintConverter.getInstance(), Paint.valueOf(DEFAULT_COLOR)) {
        public boolean isColorSettable(RefreshIndicator control) {
            RefreshIndicatorSkin rs = (RefreshIndicatorSkin) control.getSkin();
            // CSS may not set the colour while it is bound.
            return rs.color == null || !rs.color.isBound();
        }

        public StyleableProperty<Paint> getColorProperty(RefreshIndicator control) {
            return ((RefreshIndicatorSkin) control.getSkin()).color;
        }

        @Override
        public StyleableProperty<Paint> getStyleableProperty(RefreshIndicator control) {
            return getColorProperty(control);
        }

        @Override
        public boolean isSettable(RefreshIndicator control) {
            return isColorSettable(control);
        }

    };
    private StyleableObjectProperty<Paint> color = 
    		new SimpleStyleableObjectProperty<>(colorMetaData, this, "color", Paint.valueOf(DEFAULT_COLOR));
    
    private static final List<CssMetaData<? extends Styleable, ?>> cssMetaDataList;

    static {
        // The class CSS metadata is Control's list plus -fx-color, made read-only so callers
        // cannot change the shared list.
        List<CssMetaData<? extends Styleable, ?>> styleables = new ArrayList<>(Control.getClassCssMetaData());
        styleables.add(colorMetaData);
        cssMetaDataList = Collections.unmodifiableList(styleables);
    }
    
    public static List<CssMetaData<? extends Styleable, ?>> getClassCssMetaData() {
        return cssMetaDataList;
    }
    
    @Override
    public List<CssMetaData<? extends Styleable, ?>> getCssMetaData() {
        return getClassCssMetaData();
    }
}
