/*
 * A dialog for picking a LocalTime on an analog clock, which hands the time back as its result
 * only when OK is pressed. The dialog, its header panel and the clock all share one time property.
 * The header labels are bound to it, A.M./P.M. clicks shift its hour by 12, and presses or drags
 * on a clock face replace its hour or minute. Every change to the property moves the clock hand.
 * Clicking the hours or minutes figure swaps a 12-entry hour face for a 60-entry minute face with
 * a short fade. Each face is drawn twice, and the top copy is clipped to the hand's shape, so only
 * the part under the hand shows through.
 */
package com.gluonhq.charm.glisten.control;

import com.gluonhq.charm.glisten.application.AppManager;
import com.gluonhq.charm.glisten.application.GlassPane;
import com.gluonhq.impl.charm.glisten.control.skin.HeaderDialogPanel;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import javafx.animation.FadeTransition;
import javafx.animation.ParallelTransition;
import javafx.animation.SequentialTransition;
import javafx.animation.Transition;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.css.PseudoClass;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Line;
import javafx.util.Duration;

public class TimePicker extends Dialog<LocalTime> {

    /**
     * Set on each header label together with PSEUDO_CLASS_UNSELECTED, always in opposite states,
     * so CSS can tell the chosen hours/minutes figure and meridian from the other.
     */
    private static final PseudoClass PSEUDO_CLASS_SELECTED = PseudoClass.getPseudoClass("selected");
    private static final PseudoClass PSEUDO_CLASS_UNSELECTED = PseudoClass.getPseudoClass("unselected");

    /**
     * Close to pi/2; subtracting it turns angle 0 to the top of the dial instead of the right,
     * e.g. angle 0 gives cos 0 and sin -1, a point straight above the center.
     */
    private static final Double DEGREES_90_IN_RADIANS = 1.5708;
    /**
     * Fraction of the glass pane's smaller side that a clock face asks for as its preferred size.
     */
    private static final Double WIDTH_OF_DIALOG = 0.80;
    /**
     * Fraction of a face's smaller side used as the diameter of the circle the numbers sit on,
     * e.g. a 300 px face gives a radius of 90.
     */
    private static final Double WIDTH_OF_CLOCK_INSIDE_DIALOG = 0.60;

    /**
     * Starts at the current time of day.
     */
    public TimePicker() {
        this(LocalTime.now());
    }

    /**
     * The time is set before the panel is built because the panel reads its hour at once to choose
     * A.M. or P.M., so a null time fails during construction.
     */
    public TimePicker(LocalTime time) {
        rootNode.getStyleClass().add("time-picker");
        setTime(time);

        TimePickerPanel panel = new TimePickerPanel(timeProperty());
        setContent(panel);

        Button okButton = new Button("OK");
        okButton.setOnAction(e -> {
            // The result is the property's value at the moment OK is pressed; earlier changes live
            // only in the property.
            setResult(getTime());
            hide();
        });

        Button cancelButton = new Button("CANCEL");
        // Closes without calling setResult, so the picked time is not handed back as the result.
        cancelButton.setOnAction(e -> {
            hide();
        });
        
        // Cancel is added before OK, so it comes first in the button list.
        getButtons().addAll(cancelButton, okButton);
    }
    
    /**
     * Holds the time being edited; the labels, the meridian state and the hand all follow it. The
     * constructor replaces its initial value straight away.
     */
    private final ObjectProperty<LocalTime> timeProperty = new SimpleObjectProperty<>(this, "time", LocalTime.now());
    public final ObjectProperty<LocalTime> timeProperty() {
        return timeProperty;
    }
    public final LocalTime getTime() {
        return timeProperty.get();
    }
    public final void setTime(LocalTime value) {
        timeProperty.set(value);
    }
    

    /**
     * Builds the header (hours, colon, minutes, A.M./P.M.) above the clock and keeps the meridian
     * choice and the shown face in step with the shared time property.
     */
    private static class TimePickerPanel extends HeaderDialogPanel {
        
        private ObjectProperty<LocalTime> timeProperty;
        /**
         * Current half of the day; Clock.setHour reads it to turn a picked 1-12 hour into 0-23, so
         * it has to match the property's hour.
         */
        private boolean isAM = true;
    
        private final HBox timeBox;
        
        private final Label hoursLabel;
        private final Label colonLabel;
        private final Label minutesLabel;
        private final Label amLabel;
        private final Label pmLabel;
        private Clock clock;

        public TimePickerPanel(ObjectProperty<LocalTime> timeProperty) {
            this.timeProperty = timeProperty;

            // Needs this.timeProperty already set, because the Clock reads it from this panel in
            // its constructor and adds a listener to it.
            clock = new Clock(this);
            
            hoursLabel = new Label();
            hoursLabel.getStyleClass().addAll("hours");
            // Pressing the hours figure switches to the hour face; pressing the minutes figure
            // switches to the minute face.
            hoursLabel.setOnMousePressed(e -> setShowHours(true));

            // Hours 13-23 show as 1-11, e.g. 15 -> "3"; hour 0 shows as "12"; hours 1-12 show as
            // their own value.
            hoursLabel.textProperty().bind(Bindings.createStringBinding(() -> {
                LocalTime time = timeProperty.get();
                return time.getHour() % 12 == 0 ? "12" : time.getHour() % 12 + "";
            }, timeProperty));
            
            colonLabel = new Label(":");
            colonLabel.getStyleClass().addAll("colon");

            minutesLabel = new Label();
            minutesLabel.getStyleClass().addAll("minutes");
            minutesLabel.setOnMousePressed(e -> setShowHours(false));
            minutesLabel.textProperty().bind(Bindings.createStringBinding(() -> {
                LocalTime time = timeProperty.get();
                // Pads to two digits, e.g. minute 7 shows as "07" and 42 as "42".
                return time.getMinute() < 10 ? "0" + time.getMinute() : time.getMinute() + "";
            }, timeProperty));

            amLabel = new Label("A.M.");
            amLabel.getStyleClass().addAll("am");
            // Clicking a meridian also moves the stored hour when it lies in the other half.
            amLabel.setOnMousePressed(e -> setAM(true));
            pmLabel = new Label("P.M.");
            pmLabel.getStyleClass().addAll("pm");
            pmLabel.setOnMousePressed(e -> setAM(false));
            
            VBox box = new VBox(amLabel, pmLabel);
            box.setAlignment(Pos.CENTER);
            box.getStyleClass().add("meridians");

            timeBox = new HBox(5, hoursLabel, colonLabel, minutesLabel, box);
            timeBox.setMaxWidth(Double.MAX_VALUE);
            timeBox.setAlignment(Pos.CENTER_RIGHT);
            
            setHeader(timeBox);
            setCenter(clock);
            
            // The starting half follows the starting hour (below 12 is AM, as in the listener
            // below), so the starting time is kept.
            setShowHours(true);
            setAM(timeProperty.get().getHour() < 12);
            
            // Keeps the AM/PM choice in step with outside changes; hours 0-11 count as AM, 12-23
            // as PM.
            // setAM picks the same side from the same hour test, so it sets no new time and the
            // listener does not re-enter.
            timeProperty.addListener(o -> {
                LocalTime time = timeProperty.get();
                if (time == null) {
                    return;
                }
                setAM(time.getHour() < 12);
            });
        }
        
        /**
         * Clock ignores the request when that face is already shown; the labels are marked either
         * way.
         */
        private void setShowHours(boolean show) {
            clock.setShowHoursClock(show);
            hoursLabel.pseudoClassStateChanged(PSEUDO_CLASS_SELECTED, show);
            hoursLabel.pseudoClassStateChanged(PSEUDO_CLASS_UNSELECTED, !show);
            minutesLabel.pseudoClassStateChanged(PSEUDO_CLASS_SELECTED, !show);
            minutesLabel.pseudoClassStateChanged(PSEUDO_CLASS_UNSELECTED, show);            
        }
        
        /**
         * Moves the hour by 12 to match the chosen half, keeping the minute and dropping seconds
         * and nanos: 14:05 with AM -> 2:05, 12:30 with AM -> 0:30, 9:00 with PM -> 21:00.
         */
        private void setAM(boolean am) {
            // Stored before the time is changed, so the listeners fired by the change and any
            // later hour pick see the new half; a null time still updates the labels and the flag.
            this.isAM = am;
            amLabel.pseudoClassStateChanged(PSEUDO_CLASS_SELECTED, am);
            amLabel.pseudoClassStateChanged(PSEUDO_CLASS_UNSELECTED, !am);
            pmLabel.pseudoClassStateChanged(PSEUDO_CLASS_SELECTED, !am);
            pmLabel.pseudoClassStateChanged(PSEUDO_CLASS_UNSELECTED, am);
            
            LocalTime time = timeProperty.get();
            if (time == null) {
                return;
            }
            if (am && time.getHour() >= 12) {
                timeProperty.set(LocalTime.of(time.getHour() - 12, time.getMinute()));
            } else if (!am && time.getHour() < 12) {
                timeProperty.set(LocalTime.of(time.getHour() + 12, time.getMinute()));
            }
        }   

        @Override 
        protected double computePrefWidth(double height) {
            // Only the clock's width is counted, not the header's.
            return clock.prefWidth(height) + snappedLeftInset() + snappedRightInset();
        }
    
    }

    /**
     * Lays a list of nodes evenly around a circle, clockwise from the top, on a square face region
     * clipped to a circle that encloses them. Each layout caches the circle's radius, its center
     * offset and the elements' average size, which Clock reads to place the hand.
     */
    private static class ClockFace extends Region {

        private Region clockFace;
        private Circle clockClip;
        private final Group elementsGroup;

        /**
         * List order is the order around the dial, starting at the top; for minutes Clock relies
         * on the index being equal to the minute.
         */
        private List<Node> elements;
        /**
         * Filled by layoutChildren, together with the offsets and averages, and 0 before the first
         * layout.
         */
        private double radius;

        private double offsetX;
        private double offsetY;
        /**
         * Means of the elements' preferred sizes; Clock adds half of them so the hand points at
         * the middle of a slot instead of its top-left corner.
         */
        private double avgElementWidth;
        private double avgElementHeight;
        
        public ClockFace() {
            getStyleClass().addAll("clock-face");

            // Starts with radius 0, so the face shows nothing until layoutChildren sizes the clip.
            clockClip = new Circle(0, Color.RED);
            clockFace = new Region();
            clockFace.getStyleClass().add("face");
            getChildren().add(clockFace);
            clockFace.setClip(clockClip);

            elementsGroup = new Group();
            getChildren().addAll(elementsGroup);
        }

        /**
         * The old list's nodes leave the group before the new ones join it; a null or empty list
         * adds or removes nothing.
         */
        public void setElements(List<Node> newElements) {
            if (elements != null && !elements.isEmpty()) {
                elementsGroup.getChildren().removeAll(elements);
            }

            this.elements = newElements;

            if (elements != null && !elements.isEmpty()) {
                elementsGroup.getChildren().addAll(elements);
            }
        }

        public List<Node> getElements() {
            return elements;
        }

        /**
         * Needs a non-empty element list whose first entry is a Label, since that label's width
         * and text set the offsets and the choice between hour and minute handling.
         */
        @Override
        public void layoutChildren() {
            double width = getWidth();
            double height = getHeight();
            
            // the face is a square, and the size depends on the parent. If it is wider,
            // the height is depended upon
            double dimension = Math.min(width, height);
            
            // the elements are placed on a circle smaller than the face
            radius = (dimension) * WIDTH_OF_CLOCK_INSIDE_DIALOG / 2;

            double angle = 0;
            // 12 hour labels give pi/6 (30 degrees) per step, and 60 minute entries give pi/30 (6
            // degrees).
            double angleStep = Math.PI * 2 / elements.size();

            Label firstElement = (Label) elements.get(0);
            double firstElementHalfWidth = firstElement.prefWidth(-1) / 2;
            
            // firstElementHalfWidth is already half the label width, so the center shifts left by that
            // half.
            offsetX = snapSize(width / 2 - firstElementHalfWidth);
            offsetY = snapSize(height / 2);
            
            // An hour face is recognised by its first label reading "12", which createHourElements
            // puts first; every other face is treated as a minute face.
            boolean isHour = firstElement.getText().equals("12");
            
            double minX = Double.MAX_VALUE;
            double minY = Double.MAX_VALUE;
            avgElementHeight = 0;
            avgElementWidth = 0;
            double maxHeight = 0, maxWidth = 0;

            for (int i = 0; i < elements.size(); i++) {
                Node element = elements.get(i);

                double elementPrefWidth = element.prefWidth(-1);
                double elementPrefHeight = element.prefHeight(elementPrefWidth);
                
                // These are top-left corners of the slots: angle 0 gives (offsetX, offsetY -
                // radius), straight above the center.
                double xPos = getAngleXPos(angle, radius, offsetX);
                double yPos = getAngleYPos(angle, radius, offsetY);
                
                minX = Math.min(minX, xPos);
                minY = Math.min(minY, yPos);

                // These hold the largest right and bottom edges, not sizes, so the extent below is
                // this value minus the minimum.
                maxWidth = Math.max(maxWidth, xPos + elementPrefWidth);
                maxHeight = Math.max(maxHeight, yPos + elementPrefHeight);
                
                avgElementWidth += elementPrefWidth;
                avgElementHeight += elementPrefHeight;
                element.resize(snapSize(elementPrefWidth), snapSize(elementPrefHeight));
                // The shift comes after the bounds are taken, so it moves the element but not the
                // face size: two-digit hours move left by a quarter of their width, and every
                // minute entry moves left by 20.
                if (isHour) {
                    if (((Label) element).getText().length() > 1) {
                        xPos -= (elementPrefWidth / 4);
                    }
                } else {
                    xPos -= 20;
                }
                
                element.relocate(snapPosition(xPos), snapPosition(yPos));

                angle += angleStep;
            }
            avgElementWidth /= elements.size();
            avgElementHeight /= elements.size();
            
            elementsGroup.resizeRelocate(minX, minY, elementsGroup.prefWidth(-1), elementsGroup.prefHeight(-1));

            double padding = 40;
            // Example: elements spanning 180 by 170 give a 220 px square and a clip radius of 110.
            double size = Math.max(maxWidth - minX, maxHeight - minY) + padding;
            double faceRadius = size / 2;

            // The square starts 20 px above and left of the outermost elements, moved left by a
            // further quarter of the first label's width, and the clip circle is centered in it.
            clockFace.resizeRelocate(snapPosition(minX - 20 - firstElementHalfWidth / 2),
                    snapPosition(minY - 20), size, size);
            clockClip.setRadius(faceRadius);
            clockClip.setCenterX(size / 2);
            clockClip.setCenterY(size / 2);
        }

        @Override
        protected double computePrefWidth(double height) {
            // Both preferred sizes come from prefSize, so the face asks for a square.
            return prefSize();
        }

        @Override
        protected double computePrefHeight(double width) {
            return prefSize();
        }

        /**
         * 80% of the glass pane's smaller side, e.g. a 400 by 700 pane gives 320; the pane size is
         * read on each call.
         */
        private double prefSize() {
            GlassPane glassPane = AppManager.getInstance().getGlassPane();
            final double width = glassPane.getWidth();
            final double height = glassPane.getHeight();

            // use the smallest of the two sizes
            if (width > height) {
                return snapSize(height * WIDTH_OF_DIALOG);
            }
            return snapSize(width * WIDTH_OF_DIALOG);
        }

        /**
         * These overloads use the radius and offsets cached by the last layout, so they return 0
         * until layoutChildren has run.
         */
        public double getAngleXPos(double angle) {
            return getAngleXPos(angle, radius, offsetX);
        }

        public double getAngleYPos(double angle) {
            return getAngleYPos(angle, radius, offsetY);
        }

        /**
         * Angles run clockwise from the top because y grows downward: pi/2 gives (offsetX +
         * radius, offsetY), the 3 o'clock slot.
         */
        public double getAngleXPos(double angle, double radius, double offsetX) {
            return snapPosition(radius * Math.cos(angle - DEGREES_90_IN_RADIANS) + offsetX);
        }

        public double getAngleYPos(double angle, double radius, double offsetY) {
            return snapPosition(radius * Math.sin(angle - DEGREES_90_IN_RADIANS) + offsetY);
        }

        public double getRadius() {
            return radius;
        }

        public double getOffsetX() {
            return offsetX;
        }

        public double getOffsetY() {
            return offsetY;
        }

        public double getAvgElementWidth() {
            return avgElementWidth;
        }

        public double getAvgElementHeight() {
            return avgElementHeight;
        }
    }

    /**
     * Shows one face at a time, each with a clipped twin on top whose clip is the hand. It turns
     * presses and drags into hour or minute changes of the shared property and redraws the hand on
     * every change.
     */
    private static class Clock extends Region {

        private final ClockFace hoursClockFace;
        /**
         * The twins get their own element lists because a node can have only one parent; they also
         * carry the "clipped" style class.
         */
        private final ClockFace clippedHoursClockFace;
        private final ClockFace minutesClockFace;
        private final ClockFace clippedMinutesClockFace;

        private ClockFace currentClockFace;
        private ClockFace currentClippedClockFace;

        /**
         * Hand parts serve only as the clip of the current clipped face, so their coordinates are
         * in that face's space.
         */
        private Group hand;
        private Circle innerCircle;
        private Line line;
        private Circle outerCircle;
        /**
         * Minute whose tick is shown in the clipped minute face, or -1 when none is tracked.
         */
        private int previousMinute;

        private boolean showHoursClock = true;
        /**
         * True until the first layout, where the hand is placed once because the face offsets
         * exist only after layout.
         */
        private boolean isFirstRun = true;

        private final TimePickerPanel pickerPanel;
        private final ObjectProperty<LocalTime> timeProperty;
        
        public Clock(TimePickerPanel dialogPanel) {
            getStyleClass().add("clock");
            pickerPanel = dialogPanel;
            timeProperty = pickerPanel.timeProperty;

            // creation of hours clock
            hoursClockFace = new ClockFace();
            hoursClockFace.setElements(createHourElements());

            clippedHoursClockFace = new ClockFace();
            clippedHoursClockFace.getStyleClass().add("clipped");
            clippedHoursClockFace.setElements(createHourElements());

            // creation of the minutes clock
            minutesClockFace = new ClockFace();
            minutesClockFace.setElements(createMinuteElements(false));

            clippedMinutesClockFace = new ClockFace();
            clippedMinutesClockFace.getStyleClass().add("clipped");
            clippedMinutesClockFace.setElements(createMinuteElements(true));

            previousMinute = -1;

            currentClockFace = hoursClockFace;
            currentClippedClockFace = clippedHoursClockFace;

            // Only the current pair is a child; the clipped face is added second so it draws over
            // the plain one.
            getChildren().addAll(currentClockFace, currentClippedClockFace);

            buildClip();

            // buildClip has to run first, since it creates the hand used as the clip here.
            clippedHoursClockFace.setClip(hand);

            // Every change of the time moves the hand, whether it comes from the header, a
            // meridian click or a pick.
            timeProperty.addListener(o -> updateHandPosition());

            // Only the plain faces take pointer input; drags keep updating the value, so the hand
            // follows the pointer.
            hoursClockFace.setOnMouseDragged(event -> onMousePressOrDraggedForHours(event));
            hoursClockFace.setOnMousePressed(event -> onMousePressOrDraggedForHours(event));

            minutesClockFace.setOnMouseDragged(event -> onMousePressOrDraggedForMinutes(event));
            minutesClockFace.setOnMousePressed(event -> onMousePressOrDraggedForMinutes(event));

        }

        /**
         * Hidden ticks count when picking, so any minute 0-59 can be chosen. The tick from the
         * last pick is hidden and this one shown in the clipped face; get(minute) works because
         * the list index equals the minute.
         */
        private void onMousePressOrDraggedForMinutes(MouseEvent event) {
            int minute = getSelectedTime(event, minutesClockFace);
            if (previousMinute != -1) {
                Node element = clippedMinutesClockFace.getElements().get(previousMinute);
                element.setVisible(false);
            }
            previousMinute = minute;

            Node element = clippedMinutesClockFace.getElements().get(minute);
            element.setVisible(true);

            setMinute(minute);
        }

        private void onMousePressOrDraggedForHours(MouseEvent event) {
            int hour = getSelectedTime(event, hoursClockFace);
            setHour(hour);
        }

        /**
         * Measures the straight-line distance from the pointer to each element's local origin in
         * scene coordinates. On an exact tie, a later element wins only if its value is a multiple
         * of 5. Every element must carry an Integer user data, and with no elements minNode stays
         * null when it is read.
         */
        private int getSelectedTime(MouseEvent event, ClockFace clockFace) {
            double eventX = event.getSceneX();
            double eventY = event.getSceneY();

            double minDelta = Double.MAX_VALUE;
            Node minNode = null;
            for (Node element : clockFace.getElements()) {
                Point2D pos = element.localToScene(0, 0);
                double delta = Math.sqrt(Math.pow(eventX - pos.getX(), 2) + Math.pow(eventY - pos.getY(), 2));

                if (delta < minDelta
                   || delta == minDelta && (Integer) element.getUserData() % 5 == 0) {
                    minDelta = delta;
                    minNode = element;
                }
            }

            return (Integer) minNode.getUserData();
        }

        /**
         * Makes a new group on each call: a 3 px dot at the center, a 2 px line and a 20 px circle
         * at the tip.
         */
        private void buildClip() {
            innerCircle = new Circle(3, Color.RED);
            line = new Line();
            line.setStrokeWidth(2);
            outerCircle = new Circle(20, Color.RED);
            hand = new Group(innerCircle, line, outerCircle);
        }

        public void setShowHoursClock(boolean showHours) {
            // Returns at once when the requested face is already shown, so no fade replays.
            if (showHoursClock == showHours) {
                return;
            }

            if (!showHours && showHoursClock) {
                // Leaving the hour face drops the last shown minute tick from tracking, so the
                // next minute pick hides nothing first.
                previousMinute = -1;
            }

            this.showHoursClock = showHours;

            final ClockFace nextClockFace = showHours ? hoursClockFace : minutesClockFace;

            Duration duration = Duration.millis(150);
            Transition fadeOutHand = fadeOut(hand, duration);

            Transition fadeOutClockFaceElements = fadeOut(currentClockFace.elementsGroup, duration);
            // The swap happens once the old elements have faded. The old pair leaves the scene and
            // loses the hand as its clip. The new pair gets a fresh hand, an immediate layout so
            // its cached offsets are current, and the hand set for the current time.
            fadeOutClockFaceElements.setOnFinished(e -> {
                getChildren().removeAll(currentClockFace, currentClippedClockFace);
                currentClippedClockFace.setClip(null);

                currentClockFace = nextClockFace;
                // Kept invisible until the second phase's fade raises it.
                currentClockFace.elementsGroup.setOpacity(0);

                currentClippedClockFace = showHours ? clippedHoursClockFace : clippedMinutesClockFace;

                buildClip();
                currentClippedClockFace.setClip(hand);

                getChildren().addAll(currentClockFace, currentClippedClockFace);
                layoutChildren();
                updateHandPosition();
            });

            Transition fadeInHand = fadeIn(hand, duration);

            FadeTransition changeClockFaceTransition = new FadeTransition(duration);
            changeClockFaceTransition.setNode(nextClockFace.elementsGroup);
            changeClockFaceTransition.setFromValue(0.0);
            changeClockFaceTransition.setToValue(1.0);
            changeClockFaceTransition.setCycleCount(1);

            // Phase one fades the hand and the old elements out together over 150 ms; phase two
            // fades the new elements in over another 150 ms.
            SequentialTransition sequentialTransition = new SequentialTransition(
                    new ParallelTransition(fadeOutHand, fadeOutClockFaceElements),
                    new ParallelTransition(fadeInHand, changeClockFaceTransition));
            sequentialTransition.play();
        }

        private Transition fadeOut(Node node, Duration duration) {
            FadeTransition fadeOut = new FadeTransition(duration);
            fadeOut.setNode(node);
            fadeOut.setFromValue(1.0);
            fadeOut.setToValue(0.0);
            return fadeOut;
        }

        private Transition fadeIn(Node node, Duration duration) {
            FadeTransition fadeIn = new FadeTransition(duration);
            fadeIn.setNode(node);
            fadeIn.setFromValue(0.0);
            fadeIn.setToValue(1.0);
            return fadeIn;
        }

        private List<Node> createHourElements() {
            List<Node> nodes = new ArrayList<>();

            for (int i = 0; i < 12; i++) {

                // Index 0 holds 12 with user data 12, so 12 sits at the top and ClockFace
                // recognises the hour face by this first text.
                int nodeText = i == 0 ? 12 : i;

                Label node = new Label(nodeText + "");
                node.setUserData(nodeText);
                nodes.add(node);
            }

            return nodes;
        }

        private List<Node> createMinuteElements(boolean isClipped) {
            List<Node> nodes = new ArrayList<>();

            // Sixty entries with the index equal to the minute. Multiples of 5 are labels ("00",
            // "5", "10", ...); the rest are hidden 5 px circles, shown in the clipped face only
            // when picked.
            for (int i = 0; i < 60; i++) {

                if (i % 5 == 0) {
                    Label node = new Label();
                    nodes.add(node);

                    node.setUserData(i);
                   
                    if (i == 0) {
                        node.setText("00");
                    } else if (i % 5 == 0) {
                        node.setText(i + "");
                    }
                } 
                else {
                    Circle circle = new Circle(5, Color.web("#C67631"));
                    nodes.add(circle);

                    circle.setUserData(i);
                    circle.setVisible(false);
                }
            }

            return nodes;
        }

        private int getHour() {
            int hour = timeProperty.get().getHour();
            // Maps 13-23 to 1-11 but keeps 0 and 12; both land at the top, since 0 * 2pi/12 = 0
            // and 12 * 2pi/12 = 2pi.
            return hour > 12 ? hour - 12 : hour;
        }

        private void updateHandPosition() {
            LocalTime time = timeProperty.get();
            // Hour face: 15:00 gives 3, angle pi/2, the right side; minute face: minute 45 gives
            // angle 3pi/2, the left side.
            if (showHoursClock) {
                setHandPosition(getHour(), 12);
            } else {
                setHandPosition(time.getMinute(), 60);
            }
        }
        
        /**
         * 12 counts as 0, then PM adds 12, e.g. 3 in PM -> 15, 12 in AM -> 0 (midnight), 12 in PM
         * -> 12 (noon). Seconds are reset to 0.
         */
        private void setHour(int hour) {
            hour %= 12;
            if (!pickerPanel.isAM) {
                hour += 12;
            }
            LocalTime time = timeProperty.get();
            timeProperty.set(LocalTime.of(hour % 24, time.getMinute(), 0));
        }

        private void setMinute(int minute) {
            LocalTime time = timeProperty.get();
            // Keeps the hour, and so the A.M./P.M. half, and zeroes seconds.
            timeProperty.set(LocalTime.of(time.getHour(), minute, 0));
        }

        private void setHandPosition(int amount, int totalNumber) {
            // The hand runs from the face center to the slot at that angle, both moved by half the
            // average element size because slots are stored as top-left corners.
            double angle = amount * Math.PI * 2 / totalNumber;

            double offsetX = currentClockFace.getOffsetX();
            double offsetY = currentClockFace.getOffsetY();
            double avgElementWidth = currentClockFace.getAvgElementWidth() / 2;
            double avgElementHeight = currentClockFace.getAvgElementHeight() / 2;

            double angleXPos = currentClockFace.getAngleXPos(angle);
            double angleYPos = currentClockFace.getAngleYPos(angle);

            innerCircle.setCenterX(offsetX + avgElementWidth);
            innerCircle.setCenterY(offsetY + avgElementHeight);

            line.setStartX(offsetX + avgElementWidth);
            line.setStartY(offsetY + avgElementHeight);

            line.setEndX(angleXPos + avgElementWidth);
            line.setEndY(angleYPos + avgElementHeight);

            outerCircle.setCenterX(angleXPos + avgElementWidth);
            outerCircle.setCenterY(angleYPos + avgElementHeight);
        }

        @Override
        protected void layoutChildren() {
            // Both faces get the same bounds, so the hand, drawn in the clipped face's
            // coordinates, can use the plain face's cached offsets.
            double w = getWidth() - (snappedLeftInset() + snappedRightInset());
            double h = getHeight() - (snappedTopInset() + snappedBottomInset());

            currentClockFace.resizeRelocate(snappedLeftInset(), snappedTopInset(), w, h);
            currentClippedClockFace.resizeRelocate(snappedLeftInset(), snappedTopInset(), w, h);

            // Laid out at once so its radius and offsets are current before the hand reads them.
            currentClockFace.layoutChildren();

            // The time listener fires only on change, so the hand for the starting time is set
            // here, on the first layout, when the offsets exist.
            if (isFirstRun) {
                isFirstRun = false;
                updateHandPosition();
            }
        }

    }

}
