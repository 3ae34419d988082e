/*
 * Shows a modal date chooser and returns the date picked, or no result on cancel. The dialog holds
 * one shared date property. A header panel shows that date and switches between a month grid and a
 * scrolling year list. Selecting a day in the grid or a year in the list writes back into the
 * shared property, and listeners on that property push the value back into both calendars. Month
 * paging slides two grid panes side by side, either from chevron buttons or from horizontal scroll
 * gestures, and the month count paged is kept as a single offset from the starting month.
 */
package com.gluonhq.charm.glisten.control;

import com.gluonhq.charm.glisten.application.AppManager;
import com.gluonhq.charm.glisten.application.GlassPane;
import com.gluonhq.charm.glisten.visual.MaterialDesignIcon;
import com.gluonhq.impl.charm.glisten.control.skin.HeaderDialogPanel;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.Month;
import java.time.Period;
import java.time.Year;
import java.time.YearMonth;
import java.time.chrono.ChronoLocalDate;
import java.time.chrono.Chronology;
import java.time.chrono.IsoChronology;
import java.time.format.DateTimeFormatter;
import java.time.format.DecimalStyle;
import java.time.temporal.ChronoUnit;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.css.PseudoClass;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.DateCell;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollBar;
import javafx.scene.control.skin.ListViewSkin;
import javafx.scene.control.skin.VirtualFlow;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Rectangle;
import javafx.util.Duration;

/**
 * Dialog whose result is the chosen LocalDate; the date shown and edited lives in dateProperty,
 * which the content panel both reads and writes.
 */
public class DatePicker extends Dialog<LocalDate> {

    /**
     * Share of the glass pane's shorter side used as the square preferred size of each calendar
     * view.
     */
    private static final Double WIDTH_OF_DIALOG = 0.8;

    /**
     * Read once when the class loads, so header text, weekday names, digits and the first day of
     * the week follow the default locale at that moment.
     */
    private static final Locale LOCALE = Locale.getDefault();

    public DatePicker() {
        this(LocalDate.now());
    }

    /**
     * The date must be set before the panel is built, because the panel's constructor reads
     * dateProperty at once to seed both calendars; a null date falls back to today.
     */
    public DatePicker(LocalDate date) {
        rootNode.getStyleClass().add(DEFAULT_STYLE_CLASS);
        setDate(date == null ? LocalDate.now() : date);

        // The panel receives the dialog's own property, not a copy, so edits in the calendars
        // become the dialog's current date.
        setContent(new DatePickerPanel(dateProperty()));

        // Accept copies the current date into the dialog result before hiding; cancel hides
        // without setting a result.
        final Button acceptButton = new Button("ACCEPT");
        acceptButton.setOnAction(e -> {
            setResult(getDate());
            hide();
        });
        final Button cancelButton = new Button("CANCEL");
        cancelButton.setOnAction(e -> {
            hide();
        });
        // Added in this order, so CANCEL precedes ACCEPT in the button bar.
        getButtons().addAll(cancelButton, acceptButton);
    }

    /**
     * Header with the year and a short date label above a stack that holds the year list under the
     * month grid; clicking a header label picks which of the two is faded in.
     */
    private static class DatePickerPanel extends HeaderDialogPanel {

        private static final PseudoClass PSEUDO_CLASS_UNSELECTED = PseudoClass.getPseudoClass("unselected");
        private static final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("EEE, MMM d", LOCALE);

        private final VBox dateBox;

        private final Label yearLabel;
        private final Label dateLabel;

        private final ObjectProperty<LocalDate> dateProperty;

        private final MonthlyCalendar currentMonthCalendar;
        private final YearlyCalendar currentYearCalendar;

        /**
         * Starts on the month grid, which matches the initial opacity and mouse settings applied
         * at the end of the constructor.
         */
        private CalendarView view = CalendarView.MONTHS;

        /**
         * Both calendars are built from the property's value before any listener is attached, so
         * the value must be non-null here.
         */
        public DatePickerPanel(ObjectProperty<LocalDate> dateProperty) {
            currentMonthCalendar = new MonthlyCalendar(dateProperty.get());
            currentYearCalendar = new YearlyCalendar(Year.from(dateProperty.get()));

            this.dateProperty = dateProperty;

            // Outside changes to the date, for example a later setDate on the dialog, are pushed
            // into both calendars.
            dateProperty.addListener((obs, ov, nv) -> {
                currentMonthCalendar.setDate(nv);
                currentYearCalendar.setSelectedYear(Year.from(nv));
            });

            // Header
            yearLabel = new Label();
            // The year text is recomputed whenever the shared property changes, so it never needs
            // to be set by hand.
            yearLabel.textProperty().bind(Bindings.createStringBinding(
                    () -> "" + this.dateProperty.get().getYear(),
                    this.dateProperty));
            yearLabel.getStyleClass().addAll("year");
            yearLabel.setOnMouseClicked(e -> setView(CalendarView.YEARS));

            dateLabel = new Label();
            dateLabel.textProperty().bind(Bindings.createStringBinding(
                    () -> dateFormatter.format(this.dateProperty.get()),
                    this.dateProperty));
            dateLabel.getStyleClass().addAll("date");
            dateLabel.setOnMouseClicked(e -> setView(CalendarView.MONTHS));

            // The year label starts marked unselected because the month view is shown first.
            yearLabel.pseudoClassStateChanged(PSEUDO_CLASS_UNSELECTED, true);
            dateLabel.pseudoClassStateChanged(PSEUDO_CLASS_UNSELECTED, false);

            // A day picked in the grid becomes the shared date, and the year list is moved to the
            // same year. A bound property cannot be written, so this case is rejected with an
            // error naming the class.
            currentMonthCalendar.selectedDateProperty().addListener((obs, ov, nv) -> {
                if (this.dateProperty.isBound()) {
                    throw new RuntimeException(DatePicker.class.getName() + ": A bound value cannot be set.");
                }
                this.dateProperty.set(currentMonthCalendar.selectedDateProperty().get());
                currentYearCalendar.selectedYearProperty().set(Year.from(this.dateProperty.get()));
            });

            // A year picked in the list keeps the grid's month and day and swaps in the new year.
            currentYearCalendar.selectedYearProperty().addListener((obs, ov, nv) -> {
                if (this.dateProperty.isBound()) {
                    throw new RuntimeException(DatePicker.class.getName() + ": A bound value cannot be set.");
                }
                // Only a day that does not exist in the chosen year throws here, which with these
                // inputs means February 29 in a non-leap year.
                try {
                    final LocalDate date = LocalDate.of(currentYearCalendar.selectedYearProperty().get().getValue(),
                            currentMonthCalendar.selectedDateProperty().get().getMonthValue(),
                            currentMonthCalendar.selectedDateProperty().get().getDayOfMonth());
                    this.dateProperty.set(date);
                } catch (DateTimeException e) {
                    int daysInMonth;
                    switch (currentMonthCalendar.selectedDateProperty().get().getMonthValue()) {
                        case 2:
                            daysInMonth = IsoChronology.INSTANCE.isLeapYear(currentYearCalendar.selectedYearProperty().get().getValue()) ? 29 : 28;
                            break;
                        case 4:
                        case 6:
                        case 9:
                        case 11:
                            daysInMonth = 30;
                            break;
                        default:
                            daysInMonth = 31;
                            break;
                    }
                    if (currentMonthCalendar.selectedDateProperty().get().getDayOfMonth() > daysInMonth) {
                        final LocalDate date = LocalDate.of(currentYearCalendar.selectedYearProperty().get().getValue(),
                                currentMonthCalendar.selectedDateProperty().get().getMonthValue(), daysInMonth);
                        this.dateProperty.set(date);
                    }
                }

                // A null old value means the very first set, which must not switch views; any
                // later year change returns the user to the month grid.
                if (ov != null) {
                    setView(CalendarView.MONTHS);
                }
            });

            dateBox = new VBox(yearLabel, dateLabel);
            dateBox.setAlignment(Pos.CENTER_LEFT);
            dateBox.setMaxWidth(Double.MAX_VALUE);

            setHeader(dateBox);

            // Center
            setCenter(new StackPane(currentYearCalendar, currentMonthCalendar));

            // The year list starts invisible and ignores clicks, so only the month grid responds
            // until setView switches.
            currentYearCalendar.setOpacity(0.0);
            currentYearCalendar.setMouseTransparent(true);
        }

        /**
         * Fades between the month grid and the year list; calling it with the view already shown
         * does nothing and starts no animation.
         */
        public void setView(CalendarView view) {
            if (this.view.equals(view)) {
                return;
            }
            this.view = view;
            if (view.equals(CalendarView.YEARS)) {
                // The target view is brought up to date with the shared date before it fades in.
                currentYearCalendar.setSelectedYear(Year.from(dateProperty.get()));
            } else {
                currentMonthCalendar.setDate(dateProperty.get());
            }

            // Exactly one header label is marked unselected at a time: the year label in the month
            // view and the date label in the year view.
            yearLabel.pseudoClassStateChanged(PSEUDO_CLASS_UNSELECTED, view.equals(CalendarView.MONTHS));
            dateLabel.pseudoClassStateChanged(PSEUDO_CLASS_UNSELECTED, view.equals(CalendarView.YEARS));

            final Interpolator interpolator = Interpolator.SPLINE(0.250, 0.100, 0.250, 1.000);
            // Over one second the leaving view's opacity goes from 1 to 0 and the arriving view's
            // from 0 to 1; the first key frame fixes both start values.
            final Timeline timeline = new Timeline();
            timeline.getKeyFrames().addAll(
                    new KeyFrame(Duration.millis(0),
                            new KeyValue(currentMonthCalendar.opacityProperty(), view.equals(CalendarView.YEARS) ? 1 : 0, interpolator),
                            new KeyValue(currentYearCalendar.opacityProperty(), view.equals(CalendarView.YEARS) ? 0 : 1, interpolator)),
                    new KeyFrame(Duration.millis(1000),
                            new KeyValue(currentMonthCalendar.opacityProperty(), view.equals(CalendarView.YEARS) ? 0 : 1, interpolator),
                            new KeyValue(currentYearCalendar.opacityProperty(), view.equals(CalendarView.YEARS) ? 1 : 0, interpolator))
            );
            // Only after the fade ends is the hidden view sent back and made to ignore the mouse,
            // so clicks during the fade still reach the view that was shown before.
            timeline.setOnFinished(e -> {
                if (view.equals(CalendarView.YEARS)) {
                    currentMonthCalendar.toBack();
                    currentMonthCalendar.setMouseTransparent(true);
                    currentYearCalendar.setMouseTransparent(false);
                } else {
                    currentYearCalendar.toBack();
                    currentYearCalendar.setMouseTransparent(true);
                    currentMonthCalendar.setMouseTransparent(false);
                }
            });
            timeline.play();
        }
    }

    /**
     * Month view with chevron navigation on top of two stacked grid panes: currentMonth is the one
     * shown and newMonth waits one width to the left or right of it. A page turn slides both by
     * the same amount, then resets both to the new month and puts them back in place.
     */
    private static class MonthlyCalendar extends Region {

        private final YearMonth yearMonth;
        private final MonthlyCalendarPane currentMonth;
        private final MonthlyCalendarPane newMonth;

        private final HBox rowYearMonth;

        private enum Dir {
            LEFT, RIGHT
        }

        /**
         * Net number of months paged from the month passed to the constructor; both panes display
         * the month this many months after that starting month.
         */
        private final AtomicInteger counter;
        /**
         * The side newMonth currently waits on: RIGHT means it sits one width to the right and
         * holds the next month, LEFT means one width to the left and holds the previous month.
         */
        private Dir forward = Dir.RIGHT;

        /**
         * Sized in layoutChildren to the inner area of currentMonth, so the pane waiting beside it
         * is not drawn.
         */
        private final Rectangle clip;

        private final Interpolator WEB_EASE = Interpolator.SPLINE(0.250, 0.100, 0.250, 1.000);
        private double deltaX;
        /**
         * Gesture state: scrolling is set once a drag has started sliding the panes, inScrollEvent
         * lasts from scroll start until the settle animation ends, swipping marks a button
         * animation in progress, and outOfRange stops a drag that would pass the first or last
         * month.
         */
        private boolean scrolling = false;
        private boolean inScrollEvent = false;
        private boolean swipping = false;
        private boolean outOfRange = false;
        private double startTouchPos, lastTouchPos;
        private long startTouchTime, lastTouchTime;
        /**
         * Horizontal speed between the two latest scroll events, in pixels per millisecond.
         */
        private double touchVelocity;
        private boolean touchThresholdBroken;
        /**
         * SWIPE_THRESHOLD is compared to a scaled release speed and DELTA_THRESHOLD to the share
         * of the width dragged; passing either completes the page turn.
         */
        private static final double SWIPE_THRESHOLD = .3d;
        private static final double DELTA_THRESHOLD = .75d;
        /**
         * Pixels a drag must travel from where it started before the panes begin to move.
         */
        private static final double TOUCH_THRESHOLD = 15;

        /**
         * Both panes start on the same month; newMonth only gets a different offset when a turn
         * begins.
         */
        public MonthlyCalendar(LocalDate localDate) {
            yearMonth = YearMonth.from(localDate);

            getStyleClass().add("monthly-calendar");

            Pane pane = new Pane();
            HBox.setHgrow(pane, Priority.ALWAYS);

            rowYearMonth = new HBox();
            rowYearMonth.getStyleClass().add("navigation");
            rowYearMonth.setAlignment(Pos.CENTER);

            currentMonth = new MonthlyCalendarPane(yearMonth);
            newMonth = new MonthlyCalendarPane(yearMonth);

            // Set after the panes exist, since this property belongs to currentMonth and its
            // change handler marks a cell in that pane's grid.
            selectedDateProperty().set(localDate);

            counter = new AtomicInteger();

            // The left chevron pages back one month and the right chevron forward one month, with
            // the same slide as a completed swipe.
            final Button backButton = MaterialDesignIcon.CHEVRON_LEFT.button(e -> swipeTransition(Dir.LEFT));
            final Button forwardButton = MaterialDesignIcon.CHEVRON_RIGHT.button(e -> swipeTransition(Dir.RIGHT));

            rowYearMonth.getChildren().addAll(
                    backButton,
                    pane,
                    forwardButton
            );

            // Added last, the navigation row sits on top of both panes and keeps receiving the
            // chevron clicks.
            getChildren().addAll(newMonth, currentMonth, rowYearMonth);

            // Resets all gesture state for a new drag and records where and when it began.
            setOnScrollStarted(e -> {
                inScrollEvent = true;
                deltaX = e.getDeltaX();
                lastTouchPos = startTouchPos = e.getTotalDeltaX();
                lastTouchTime = startTouchTime = System.currentTimeMillis();
                touchThresholdBroken = false;
                scrolling = false;
                outOfRange = false;
                e.consume();
            });
            // Drags are ignored while a button animation runs, after a drag has been found out of
            // range, or after the scroll that started them has already settled.
            setOnScroll(e -> {
                if (outOfRange || swipping || !inScrollEvent) {
                    return;
                }

                // Speed from the last sample, for example 30 pixels in 10 milliseconds gives 3
                // pixels per millisecond.
                touchVelocity = (e.getTotalDeltaX() - lastTouchPos) / (System.currentTimeMillis() - lastTouchTime);
                lastTouchPos = e.getTotalDeltaX();
                lastTouchTime = System.currentTimeMillis();

                // Distance from the drag start; until it passes TOUCH_THRESHOLD nothing moves,
                // which keeps small jitters from turning a page.
                double startDelta = e.getTotalDeltaX() - startTouchPos;
                if (!touchThresholdBroken && Math.abs(startDelta) > TOUCH_THRESHOLD) {
                    touchThresholdBroken = true;
                }

                if (touchThresholdBroken) {
                    // Limits the shift to one pane width either way; with a 400 pixel pane, a
                    // total drag of -520 gives -400.
                    deltaX = e.getTotalDeltaX() < 0 ? Math.max(e.getTotalDeltaX(), -currentMonth.getWidth()) : Math.min(e.getTotalDeltaX(), currentMonth.getWidth());
                    if (!scrolling) {
                        // Initting scrolling
                        Dir dir = deltaX > 0 ? Dir.LEFT : Dir.RIGHT;
                        // A drag to the right (positive delta) reveals the previous month and a
                        // drag to the left the next; past January 1900 or December 2099 the whole
                        // drag is ignored.
                        outOfRange = !isNewMonthInRange(dir);
                        if (!outOfRange) {
                            currentMonth.setCache(true);
                            newMonth.setCache(true);
                            // newMonth is loaded with the neighbouring month before it moves into
                            // view.
                            newMonth.setOffsetMonth(counter.get() + (deltaX < 0 ? 1 : -1));
                            // newMonth only needs to move when the drag goes the other way from
                            // its current side; otherwise it already waits on the correct side.
                            if (forward != dir) {
                                forward = dir;
                                double availableWidth = getWidth() - (snappedLeftInset() + snappedRightInset());
                                newMonth.relocate(snappedLeftInset() + (forward == Dir.RIGHT ? availableWidth : -availableWidth), snappedTopInset());
                            }
                        }
                        scrolling = true;
                    }
                    // Both panes move by the same amount, so the month coming in stays right next
                    // to the one going out.
                    if (!outOfRange) {
                        currentMonth.setTranslateX(deltaX);
                        newMonth.setTranslateX(deltaX);
                    }
                }
                e.consume();
            });
            // On release the panes either finish the page turn or slide back to where they were.
            setOnScrollFinished(e -> {
                if (outOfRange || swipping) {
                    return;
                }
                if (scrolling) {
                    double distance = e.getTotalDeltaX() - startTouchPos;
                    long time = System.currentTimeMillis() - startTouchTime;
                    boolean shortTime = time < 300;
                    // For releases within 300 milliseconds the average speed of the whole drag is
                    // used; for slower drags the speed of the last sample is used.
                    double velocity = shortTime ? distance / time : touchVelocity;

                    final double finalVelocity = 500 * velocity;
                    double availableWidth = getWidth() - (snappedLeftInset() + snappedRightInset());
                    // Example with a 400 pixel width: a drag of -200 pixels in 100 milliseconds
                    // gives a speed of -2, a scaled speed of -1000 and a swipe ratio of 2.5, above
                    // 0.3, so the turn completes; that drag covers 0.5 of the width, which alone
                    // would not pass 0.75.
                    final double finalSwipe = Math.abs(finalVelocity / availableWidth);
                    final double deltaSwipe = Math.abs(distance / availableWidth);
                    deltaX = e.getTotalDeltaX() < 0 ? Math.max(e.getTotalDeltaX(), -currentMonth.getWidth()) : Math.min(e.getTotalDeltaX(), currentMonth.getWidth());
                    // Current shift, signed so that after negation in the key frames it matches
                    // the panes' present translateX for either direction.
                    final double currentTranslate = Math.abs(deltaX) * (forward == Dir.RIGHT ? 1 : -1);
                    // A full pane width in the direction of newMonth when a threshold is passed,
                    // otherwise 0, which slides both panes back to their start.
                    final double destTranslate = finalSwipe > SWIPE_THRESHOLD || deltaSwipe > DELTA_THRESHOLD ? currentMonth.getWidth() * (forward == Dir.RIGHT ? 1 : -1) : 0;

                    // The time scales with the distance left, 300 milliseconds for a full width;
                    // with a 400 pixel pane and 300 pixels left it takes 225 milliseconds.
                    final Timeline timeline = new Timeline();
                    timeline.getKeyFrames().addAll(
                            new KeyFrame(Duration.millis(0),
                                    new KeyValue(currentMonth.translateXProperty(), -currentTranslate, WEB_EASE),
                                    new KeyValue(newMonth.translateXProperty(), -currentTranslate, WEB_EASE)),
                            new KeyFrame(Duration.millis(300d / currentMonth.getWidth() * Math.abs(destTranslate - currentTranslate)),
                                    new KeyValue(currentMonth.translateXProperty(), -destTranslate, WEB_EASE),
                                    new KeyValue(newMonth.translateXProperty(), -destTranslate, WEB_EASE))
                    );

                    // Only a completed turn moves the month counter and reloads both panes;
                    // inScrollEvent is cleared here, so drag events that arrive before the panes
                    // settle are ignored.
                    timeline.setOnFinished(event -> {
                        if (destTranslate != 0) {
                            counter.getAndAdd(forward == Dir.RIGHT ? 1 : -1);
                            updateMonths();
                        }
                        currentMonth.setCache(false);
                        newMonth.setCache(false);
                        inScrollEvent = false;
                    });
                    timeline.play();
                }
                e.consume();
            });

            clip = new Rectangle();
            setClip(clip);
        }

        @Override
        protected void layoutChildren() {
            final double width = getWidth() - (snappedLeftInset() + snappedRightInset());
            final double height = getHeight() - (snappedTopInset() + snappedBottomInset());
            // The 45 pixel navigation row lies over the top of currentMonth, the same height as
            // that pane's month label row.
            rowYearMonth.resizeRelocate(snappedLeftInset(), snappedTopInset(), width, 45d);
            currentMonth.resizeRelocate(snappedLeftInset(), snappedTopInset(), width, height);
            // newMonth waits one inner width to the side given by forward.
            newMonth.resizeRelocate(snappedLeftInset() + (forward == Dir.RIGHT ? width : -width), snappedTopInset(), width, height);
            // The clip is narrowed on both sides by the pane's left padding, so a sliding pane
            // shows only inside that padded area.
            final double translate = currentMonth.paddingProperty().get().getLeft();
            clip.setX(snappedLeftInset() + translate);
            clip.setY(snappedTopInset());
            clip.setWidth(width - 2 * translate);
            clip.setHeight(height);
        }

        @Override
        protected double computePrefWidth(double height) {
            return prefSize();
        }

        @Override
        protected double computePrefHeight(double width) {
            return prefSize();
        }

        /**
         * Returns 80 percent of the glass pane's shorter side, for example 480 for a 1000 by 600
         * glass pane; used as both the preferred width and the preferred height, so the view is
         * square.
         */
        private double prefSize() {
            final GlassPane glassPane = AppManager.getInstance().getGlassPane();
            final double width = glassPane.getWidth();
            final double height = glassPane.getHeight();
            if (width > height) {
                return snapSize(height * WIDTH_OF_DIALOG);
            } else {
                return snapSize(width * WIDTH_OF_DIALOG);
            }
        }

        /**
         * Allows a page turn unless it would go before January 1900 or after December 2099, the
         * same span as the year list.
         */
        private boolean isNewMonthInRange(Dir dir) {
            return !(dir.equals(Dir.LEFT) && currentMonth.getYearMonth().equals(YearMonth.of(1900, Month.JANUARY))) &&
                    !(dir.equals(Dir.RIGHT) && currentMonth.getYearMonth().equals(YearMonth.of(2099, Month.DECEMBER)));
        }

        /**
         * Button page turn; ignored while another button animation runs or when the target month
         * is out of range.
         */
        private void swipeTransition(Dir dir) {
            if (swipping || !isNewMonthInRange(dir)) {
                return;
            }
            swipping = true;
            currentMonth.setCache(true);
            newMonth.setCache(true);
            // Starts from whatever shift the panes already have, which is 0 when they are at rest.
            final double initialTranslate = Math.abs(currentMonth.getTranslateX()) * (dir == Dir.RIGHT ? 1 : -1);
            final double finalTranslate = currentMonth.getWidth() * (dir == Dir.RIGHT ? 1 : -1);
            newMonth.setOffsetMonth(counter.get() + (dir == Dir.RIGHT ? 1 : -1));
            if (forward != dir) {
                forward = dir;
                double availableWidth = getWidth() - (snappedLeftInset() + snappedRightInset());
                newMonth.relocate(snappedLeftInset() + (forward == Dir.RIGHT ? availableWidth : -availableWidth), snappedTopInset());
            }

            final Timeline timeline = new Timeline();
            timeline.getKeyFrames().addAll(
                    new KeyFrame(Duration.millis(0),
                            new KeyValue(currentMonth.translateXProperty(), -initialTranslate, WEB_EASE),
                            new KeyValue(newMonth.translateXProperty(), -initialTranslate, WEB_EASE)),
                    new KeyFrame(Duration.millis(300d / currentMonth.getWidth() * Math.abs(finalTranslate - initialTranslate)),
                            new KeyValue(currentMonth.translateXProperty(), -finalTranslate, WEB_EASE),
                            new KeyValue(newMonth.translateXProperty(), -finalTranslate, WEB_EASE))
            );

            // The counter moves only once the slide has finished, and the pane reset in
            // updateMonths puts the new month back in the resting position.
            timeline.setOnFinished(event -> {
                counter.getAndAdd(forward == Dir.RIGHT ? 1 : -1);
                updateMonths();
                swipping = false;
                currentMonth.setCache(false);
                newMonth.setCache(false);
            });
            timeline.play();
        }

        /**
         * Both panes show the counter's month and return to no shift; newMonth is hidden again
         * because it sits outside the clip.
         */
        private void updateMonths() {
            currentMonth.setOffsetMonth(counter.get());
            newMonth.setOffsetMonth(counter.get());
            currentMonth.setTranslateX(0);
            newMonth.setTranslateX(0);
        }

        public final void setDate(LocalDate newDate) {
            // Shifts the shown month by the whole-month gap between it and newDate's month, so a
            // month paged to is counted. For example, from January 2024 to 2024-03-02 is +2. The
            // date is selected only after the grid is rebuilt, so its cell can be found and marked.
            counter.getAndAdd((int) Period.between(currentMonth.getYearMonth().atDay(1), newDate.withDayOfMonth(1)).toTotalMonths());
            updateMonths();
            selectedDateProperty().set(newDate);
        }

        /**
         * Selection lives in currentMonth; newMonth's own selection property is never read.
         */
        public final ObjectProperty<LocalDate> selectedDateProperty() {
            return currentMonth.selectedDateProperty();
        }
    }

    /**
     * Grid of one month: a month and year label, a row of weekday names and six rows of seven day
     * cells that also show the end of the previous month and the start of the next. A circle is
     * drawn behind the picked day.
     */
    private static class MonthlyCalendarPane extends Region {

        private static final int DAYS_PER_WEEK = 7;
        /**
         * Six week rows always fit any month, since a 31-day month that starts on the last column
         * needs six rows.
         */
        private static final int NUMBER_OF_ROWS = 6;
        /**
         * Five pattern letters select the narrow form of the day of week name.
         */
        private static final DateTimeFormatter weekDayNameFormatter = DateTimeFormatter.ofPattern("eeeee");
        private static final DateTimeFormatter dayCellFormatter = DateTimeFormatter.ofPattern("d");

        private YearMonth yearMonth;
        private final YearMonth initialYearMonth;

        private final GridPane gridPane;
        private final HBox hBoxYearMonth;
        private final Label labelYearMonth;

        private final List<DateCell> dayNameCells = new ArrayList<>();
        /**
         * Rebuilt with 42 new cells in createDayCells each time the offset changes.
         */
        protected List<DateCell> dayCells = new ArrayList<>();
        /**
         * The date shown in each of the 42 cells, in grid order.
         */
        private LocalDate[] dayCellDates;

        /**
         * Height of the month label row at the top; the grid starts below it.
         */
        private final double labelHeight = 45d;

        private final Circle circle;

        public MonthlyCalendarPane(YearMonth yearMonth) {
            getStyleClass().add("monthly-calendar-pane");

            // Fixed for the life of the pane; the displayed month is derived from it plus
            // offsetMonth.
            initialYearMonth = yearMonth;

            gridPane = new GridPane();
            gridPane.setFocusTraversable(true);
            gridPane.getStyleClass().add("calendar-grid");
            // Negative gaps make adjacent cells overlap by one pixel.
            gridPane.setVgap(-1);
            gridPane.setHgap(-1);

            for (int i = 0; i< DAYS_PER_WEEK; i++) {
                final DateCell dateCell = new DateCell();
                dateCell.getStyleClass().add("day-name-cell");
                dayNameCells.add(dateCell);
            }

            circle = new Circle();
            circle.setVisible(false);
            circle.getStyleClass().add("circle");
            // Half of the smaller of one column's width and one row's height, since the grid has 7
            // rows and 7 columns; for a 280 by 350 grid that is min(50, 40) / 2 = 20.
            circle.radiusProperty().bind(Bindings.createDoubleBinding(
                    () -> Math.min(gridPane.getHeight() / 7, gridPane.getWidth() / 7) / 2,
                    gridPane.widthProperty(), gridPane.heightProperty()));

            labelYearMonth = new Label();
            labelYearMonth.getStyleClass().add("year-month-label");
            hBoxYearMonth = new HBox(labelYearMonth);
            hBoxYearMonth.getStyleClass().add("year-month-hbox");
            hBoxYearMonth.setAlignment(Pos.CENTER);
            getChildren().addAll(circle, gridPane, hBoxYearMonth);

            // Any change of the month offset rebuilds the whole grid for the new month.
            offsetMonthProperty().addListener(observable -> initialize());

            // The cells must exist before selectedDate is first set, since its change handler
            // searches them.
            initialize();
        }

        // -- selectedDate
        private final ObjectProperty<LocalDate> selectedDate = new SimpleObjectProperty<>() {

            // Marks the cell whose date equals the new value, checking the 42 cells in order and
            // stopping at the first match, so a date that also appears as a neighbouring-month
            // cell is matched only where it comes first.
            @Override protected void invalidated() {
                super.invalidated();
                for (int i = 0; i < NUMBER_OF_ROWS * DAYS_PER_WEEK; i++) {
                    DateCell dc = dayCells.get(i);
                    if (dc.getItem().equals(get())) {
                        updateSelection(dc);
                        break;
                    }
                }
            }
        };

        public final LocalDate getSelectedDate() { return selectedDate.get(); }

        public final void setSelectedDate(LocalDate value) { selectedDate.set(value); }

        public final ObjectProperty<LocalDate> selectedDateProperty() { return selectedDate; }
        // ---

        // -- offsetMonth
        private final IntegerProperty offsetMonth = new SimpleIntegerProperty();

        public final int getOffsetMonth() { return offsetMonth.get(); }

        public final void setOffsetMonth(int value) { offsetMonth.set(value); }

        public final IntegerProperty offsetMonthProperty() { return offsetMonth; }
        // ---

        public void setDate(LocalDate date) {
            // Resets the offset to 0 and then selects the date; selectedDate's handler looks for
            // the date among the cells built for that offset.
            yearMonth = YearMonth.from(date);
            setOffsetMonth(0);
            setSelectedDate(date);
        }

        /**
         * The displayed month, for example a starting month of December 2023 with an offset of 2
         * gives February 2024.
         */
        public YearMonth getYearMonth() {
            return initialYearMonth.plusMonths(offsetMonth.get());
        }

        /**
         * Rebuilds the whole grid for the current offset: new cells, constraints, weekday names,
         * dates, styles and the label.
         */
        private void initialize() {
            createDayCells();

            // The grid is cleared first, so repeated calls never leave old cells or constraints in
            // place.
            gridPane.getColumnConstraints().clear();
            gridPane.getRowConstraints().clear();
            gridPane.getChildren().clear();

            ColumnConstraints column = new ColumnConstraints();
            column.setPercentWidth((double) 100 / DAYS_PER_WEEK);
            for (int i = 0; i< DAYS_PER_WEEK; i++) {
                gridPane.getColumnConstraints().add(column);
            }

            RowConstraints row = new RowConstraints();
            // Each of the seven rows, the weekday row plus six weeks, takes one seventh of the
            // height.
            row.setPercentHeight((double) 100 / (NUMBER_OF_ROWS + 1));
            for (int i = 0; i< DAYS_PER_WEEK; i++) {
                gridPane.getRowConstraints().add(row);
            }

            for (int i = 0; i< DAYS_PER_WEEK; i++) {
                gridPane.add(dayNameCells.get(i), i, 0);
            }

            for (int week = 0; week < NUMBER_OF_ROWS; week++) {
                for (int col = 0; col < DAYS_PER_WEEK; col++) {
                    final DateCell dateCell = dayCells.get(week * DAYS_PER_WEEK + col);
                    gridPane.add(dateCell, col, week + 1);
                }
            }

            // Names of Day of Week (dayNameCells)
            // July 12th, 2009 is a Sunday, so adding the first day of week value lands on that weekday
            LocalDate date = LocalDate.of(2009, 7, 12 + WeekFields.of(LOCALE).getFirstDayOfWeek().getValue());

            for (int weekday = 0; weekday < DAYS_PER_WEEK; weekday++) {
                final String weekdayName = weekDayNameFormatter.withLocale(LOCALE).format(date.plus(weekday, ChronoUnit.DAYS));
                dayNameCells.get(weekday).setText(titleCaseWord(weekdayName));
                dayNameCells.get(weekday).setAlignment(Pos.CENTER);
            }

            // Days of months (dayCells)
            final int firstOfMonthDayOfWeek = determineFirstOfMonthDayOfWeek();
            // Lengths and neighbouring months are computed once, on first use, and reused for
            // every later cell in the same pass.
            YearMonth previousYearMonth = null;
            YearMonth nextYearMonth = null;
            int previousMonthNumberOfDays = -1;
            int currentMonthNumberOfDays = -1;
            Chronology chronology = null;

            if (chronology == null) {
                chronology = IsoChronology.INSTANCE;
            }
            for (int dayOfMonth = 0; dayOfMonth < NUMBER_OF_ROWS * DAYS_PER_WEEK; dayOfMonth++) {
                DateCell dateCell = dayCells.get(dayOfMonth);
                // Style classes and other state are reset, so only the classes added below apply.
                dateCell.getStyleClass().setAll("cell", "date-cell", "day-cell");
                dateCell.setDisable(false);
                dateCell.setStyle(null);
                dateCell.setGraphic(null);
                dateCell.setTooltip(null);
                dateCell.setAlignment(Pos.CENTER);

                try {
                    if (currentMonthNumberOfDays == -1) {
                        currentMonthNumberOfDays = yearMonth.lengthOfMonth();
                    }

                    YearMonth yearMonthToUse = yearMonth;
                    // Day number for cells inside the month, where index firstOfMonthDayOfWeek is
                    // day 1; for example, with three leading cells, index 3 is day 1 and index 10
                    // is day 8.
                    int calendarDate = dayOfMonth - firstOfMonthDayOfWeek + 1;
                    if (dayOfMonth < firstOfMonthDayOfWeek) {
                        // Set this to a previous month
                        if (previousYearMonth == null) {
                            previousYearMonth = yearMonth.minusMonths(1);
                            previousMonthNumberOfDays = previousYearMonth.lengthOfMonth();
                        }
                        yearMonthToUse = previousYearMonth;
                        // Leading cells count back from the previous month's end; with a 31-day
                        // previous month and three leading cells, index 0 shows day 29.
                        calendarDate = dayOfMonth + previousMonthNumberOfDays - firstOfMonthDayOfWeek + 1;
                        dateCell.getStyleClass().add("previous-month");
                    } else if (dayOfMonth >= firstOfMonthDayOfWeek + currentMonthNumberOfDays) {
                        // Set this to the next month
                        if (nextYearMonth == null) {
                            nextYearMonth = yearMonth.plusMonths(1);
                        }
                        yearMonthToUse = nextYearMonth;
                        // Trailing cells count up from 1; for a 30-day month with three leading
                        // cells, index 33 is the first day of the next month.
                        calendarDate = dayOfMonth - currentMonthNumberOfDays - firstOfMonthDayOfWeek + 1;
                        dateCell.getStyleClass().add("next-month");
                    }

                    LocalDate theDate = yearMonthToUse.atDay(calendarDate);
                    dayCellDates[dayOfMonth] = theDate;
                    ChronoLocalDate chronoDate = chronology.date(theDate);
    
                    dateCell.setDisable(false);
    
                    if (isToday(theDate)) {
                        dateCell.getStyleClass().add("today");
                    }

                    // Only cells of the displayed month get the picked style; the same date shown
                    // as a neighbouring-month cell is left plain.
                    if (theDate.equals(getSelectedDate())) {
                        if (!(dateCell.getStyleClass().contains("previous-month") || dateCell.getStyleClass().contains("next-month"))) {
                            dateCell.getStyleClass().add("picked");
                        }
                    }

                    // The day number is formatted with the locale's decimal style, so it appears
                    // in that locale's digits.
                    dateCell.setText(dayCellFormatter.withLocale(LOCALE).withChronology(chronology).withDecimalStyle(DecimalStyle.of(LOCALE)).format(chronoDate));
                    dateCell.updateItem(theDate, false);
                } catch (DateTimeException ex) {
                    dateCell.setText(" ");
                    dateCell.setDisable(true);
                }
            }

            // The month label uses a fixed pattern with the full month name and a four-digit year.
            labelYearMonth.setText(yearMonth.format(DateTimeFormatter.ofPattern("MMMM yyyy")));
        }

        /**
         * Upper-cases only the first code point to title case, handling characters outside the
         * Basic Multilingual Plane; an empty string is returned unchanged.
         */
        private String titleCaseWord(String word) {
            if (word.length() > 0) {
                int first = word.codePointAt(0);
                if (!Character.isTitleCase(first)) {
                    word = new String(new int[]{Character.toTitleCase(first)}, 0, 1) + word.substring(Character.offsetByCodePoints(word, 0, 1));
                }
            }
            return word;
        }

        /**
         * Number of leading cells before day 1. For a locale whose week starts on Sunday (7) and a
         * month that starts on Wednesday (3), 3 - 7 = -4, plus 7 gives 3.
         */
        private int determineFirstOfMonthDayOfWeek() {
            int firstDayOfWeek = WeekFields.of(LOCALE).getFirstDayOfWeek().getValue();
            int dow = yearMonth.atDay(1).getDayOfWeek().getValue();
            int ret = dow - firstDayOfWeek;
            if (ret < 0) {
                ret += DAYS_PER_WEEK;
            }
            return ret;
        }

        /**
         * Compared to the current date at the time the grid is built, so the today style is
         * refreshed only when the grid is rebuilt.
         */
        private boolean isToday(final LocalDate theDate) {
            return theDate.equals(LocalDate.now());
        }

        /**
         * The same handler serves all 42 cells; only primary-button clicks on cells of the
         * displayed month change the selection.
         */
        private void createDayCells() {
            EventHandler<MouseEvent> handler = ev -> {
                if(ev.getButton() != MouseButton.PRIMARY) return;

                DateCell dc = (DateCell) ev.getSource();
                if (dc.getStyleClass().contains("previous-month") || dc.getStyleClass().contains("next-month")) return;
                selectedDate.set(dc.getItem());
            };
            // The displayed month is recomputed here, so every rebuild follows the current offset.
            yearMonth = initialYearMonth.plusMonths( getOffsetMonth() );
            dayCells.clear();
            for (int row = 0; row < NUMBER_OF_ROWS; row++) {
                for (int col = 0; col < DAYS_PER_WEEK; col++) {
                    DateCell cell = new DateCell();
                    cell.addEventHandler(MouseEvent.MOUSE_CLICKED, handler);
                    dayCells.add(cell);
                }
            }
            dayCellDates = new LocalDate[NUMBER_OF_ROWS * DAYS_PER_WEEK];
        }

        /**
         * Leaves the picked style on the given cell alone and removes it from every other cell;
         * neighbouring-month cells never gain it.
         */
        private void updateSelection(DateCell selectedDate) {
            for (int i = 0; i < NUMBER_OF_ROWS * DAYS_PER_WEEK; i++) {
                DateCell d = dayCells.get(i);
                if (d.equals(selectedDate)) {
                    if (! (d.getStyleClass().contains("picked") || d.getStyleClass().contains("previous-month") || d.getStyleClass().contains("next-month"))) {
                        d.getStyleClass().add("picked");
                    }
                } else if (d.getStyleClass().contains("picked")) {
                    d.getStyleClass().remove("picked");
                }
            }
            // The new layout pass calls updateCircle, which moves the circle onto the newly picked
            // cell.
            requestLayout();
        }

        /**
         * Shows the circle only when the selected date is in the displayed month and its cell has
         * been laid out with a non-zero width.
         */
        private void updateCircle() {
            if (selectedDate.get() != null && YearMonth.from(selectedDate.get()).equals(yearMonth)) {
                // Finds the first node below the grid with the picked style class.
                final DateCell selectedCell = (DateCell) gridPane.lookup(".picked");
                if (selectedCell != null) {
                    final Bounds selectedBounds = selectedCell.getBoundsInParent();
                    if (selectedBounds.getWidth() > 0) {
                        circle.setCenterX(selectedBounds.getMinX() + (selectedBounds.getWidth() / 2));
                        // The grid sits labelHeight lower than the top of this pane, where the
                        // circle is drawn, so that height is added to the cell's y position.
                        circle.setCenterY(labelHeight + selectedBounds.getMinY() + (selectedBounds.getHeight() / 2));
                        circle.setVisible(true);
                    } else {
                        circle.setVisible(false);
                    }
                } else {
                    circle.setVisible(false);
                }
            } else {
                circle.setVisible(false);
            }
        }

        @Override
        protected void layoutChildren() {
            final double width = getWidth() - (snappedLeftInset() + snappedRightInset());
            final double height = getHeight() - (snappedTopInset() + snappedBottomInset());

            updateCircle();

            // The label row takes the top 45 pixels and the grid fills the rest.
            hBoxYearMonth.resizeRelocate(snappedLeftInset(), snappedTopInset(), width, labelHeight);
            gridPane.resizeRelocate(snappedLeftInset(), snappedTopInset() + labelHeight, width, height - labelHeight);

            // Update the circle again once the grid cells have been laid out
            Platform.runLater(() -> updateCircle());
        }

        @Override
        protected double computePrefWidth(double height) {
            return prefSize();
        }

        @Override
        protected double computePrefHeight(double width) {
            return prefSize();
        }

        /**
         * Same square sizing as the month view: 80 percent of the glass pane's shorter side.
         */
        private double prefSize() {
            final GlassPane glassPane = AppManager.getInstance().getGlassPane();
            final double width = glassPane.getWidth();
            final double height = glassPane.getHeight();
            if (width > height) {
                return snapSize(height * WIDTH_OF_DIALOG);
            } else {
                return snapSize(width * WIDTH_OF_DIALOG);
            }
        }
    }

    /**
     * Scrolling list of the years 1900 to 2099; clicking a row sets selectedYear, which the panel
     * turns into a new date.
     */
    private static class YearlyCalendar extends Region {

        public static final int YEAR_MIN = 1900;
        /**
         * Exclusive upper bound of the list, so the last year shown is 2099.
         */
        public static final int YEAR_MAX = 2100;
        private static final PseudoClass YEAR_SELECTED = PseudoClass.getPseudoClass("year-selected");

        /**
         * Number of rows shown, measured each time the list fades in and used to center the
         * selected year.
         */
        private int visibleYears = 3;
        private YearVirtualFlow flow;
        private ScrollBar scrollBar;
        private ListView<String> listView;
        private StackPane thumb;
        private Timeline timeline;

        public YearlyCalendar(Year year) {
            getStyleClass().add("yearly-calendar");

            selectedYearProperty().set(year);
            listView = new ListView<>();

            // A custom skin is installed only to keep the flow it creates, which gives access to
            // visible cells and the scroll bar; the scroll bar ignores the mouse.
            listView.setSkin(new ListViewSkin<String>(listView) {
                @Override protected VirtualFlow<ListCell<String>> createVirtualFlow() {
                    flow = new YearVirtualFlow();
                    scrollBar = flow.getScrollBar();
                    scrollBar.getStyleClass().add("calendar");
                    scrollBar.setMouseTransparent(true);
                    return flow;
                }
            });
            listView.setCellFactory(param -> new ListCell<>() {
                private final Label label = new Label();
                private final HBox hBox = new HBox(label);

                private String year;

                {
                    hBox.setAlignment(Pos.CENTER);
                    hBox.getStyleClass().add("year-cell");
                    hBox.setMaxWidth(Double.MAX_VALUE);
                    // A click on a row that holds a year highlights it and selects that year; the
                    // property listener then refreshes the highlight on all rows.
                    hBox.setOnMouseClicked(e -> {
                        if (year != null) {
                            hBox.pseudoClassStateChanged(YEAR_SELECTED, true);
                            setSelectedYear(Year.parse(year));
                        }
                    });
                }

                @Override
                protected void updateItem(String item, boolean empty) {
                    super.updateItem(item, empty);
                    year = item;
                    if (item != null && !empty) {
                        // Only the row holding the selected year gets the highlight, which is set
                        // again each time a cell is reused.
                        hBox.pseudoClassStateChanged(YEAR_SELECTED, getSelectedYear().equals(Year.parse(item)));
                        label.setText(item);
                        setGraphic(hBox);
                    } else {
                        setGraphic(null);
                    }
                }
            });

            // Adds 200 items, from 1900 up to and including 2099.
            for (int i = YEAR_MIN; i < YEAR_MAX; i++) {
                listView.getItems().add(Integer.toString(i));
            }

            // The thumb is looked up once and kept; while scrolling it is fully visible.
            listView.setOnScrollStarted(e -> {

                if (thumb == null) {
                    thumb = (StackPane) listView.lookup(".thumb");
                }

                if (thumb != null) {
                    thumb.setOpacity(1.0);
                }
            });
            // Built once and replayed on each scroll end: the thumb stays visible for 1.5 seconds,
            // then fades out over half a second.
            listView.setOnScrollFinished(e -> {
                if (thumb != null && timeline == null) {
                    timeline = new Timeline();
                    timeline.getKeyFrames().addAll(
                            new KeyFrame(Duration.millis(0), new KeyValue(thumb.opacityProperty(), 1.0)),
                            new KeyFrame(Duration.millis(1500), new KeyValue(thumb.opacityProperty(), 1.0)),
                            new KeyFrame(Duration.millis(2000), new KeyValue(thumb.opacityProperty(), 0.0))
                    );
                }

                if (timeline != null) {
                    timeline.play();
                }
            });

            // Runs once per fade-in, when opacity leaves 0, so the list is scrolled as it starts
            // to appear.
            opacityProperty().addListener((obs, ov, nv) -> {
                if (ov.doubleValue() == 0.0 && nv.doubleValue() > 0.0) {
                    ListCell lastVisibleCellWithinViewport = flow.getLastVisibleCellWithinViewport();
                    ListCell firstVisibleCellWithinViewport = flow.getFirstVisibleCellWithinViewport();
                    // Counts the visible rows from the first and last visible indexes; for indexes
                    // 10 and 16 that is 7, and if no cell is visible the result is not negative.
                    visibleYears = Math.max(0, (lastVisibleCellWithinViewport != null ? lastVisibleCellWithinViewport.getIndex() : -1 ) -
                            (firstVisibleCellWithinViewport != null ? firstVisibleCellWithinViewport.getIndex() : -1) + 1);
                    // Scrolls so that about half the visible rows come before the selected year;
                    // with 7 rows and 2024 selected, the list starts at 2021, and it never starts
                    // before 1900.
                    listView.scrollTo(Integer.toString(Math.max(YEAR_MIN, getSelectedYear().minusYears(visibleYears / 2).getValue())));
                }
            });

            getChildren().addAll(listView);

            // Selects the year given to the constructor; the listener below keeps the selection in
            // step with later changes.
            listView.getSelectionModel().select(getSelectedYear().toString());
            // The refresh re-runs updateItem on the visible cells, so the highlight moves to the
            // new year.
            selectedYearProperty().addListener((obs, ov, nv) -> {
                listView.getSelectionModel().select(nv.toString());
                listView.refresh();
            });
        }

        // -- selectedYear
        private final ObjectProperty<Year> selectedYear = new SimpleObjectProperty<>();

        public final Year getSelectedYear() { return selectedYear.get(); }

        public final void setSelectedYear(Year year) { selectedYear.set(year); }

        public final ObjectProperty<Year> selectedYearProperty() { return selectedYear; }
        // --

        @Override
        protected void layoutChildren() {
            final double width = getWidth() - (snappedLeftInset() + snappedRightInset());
            final double height = getHeight() - (snappedTopInset() + snappedBottomInset());

            listView.resizeRelocate(snappedLeftInset(), snappedTopInset(), width, height);
        }

        @Override
        protected double computePrefWidth(double height) {
            return prefSize();
        }

        @Override
        protected double computePrefHeight(double width) {
            return prefSize();
        }

        private double prefSize() {
            final GlassPane glassPane = AppManager.getInstance().getGlassPane();
            final double width = glassPane.getWidth();
            final double height = glassPane.getHeight();
            if (width > height) {
                return snapSize(height * WIDTH_OF_DIALOG);
            } else {
                return snapSize(width * WIDTH_OF_DIALOG);
            }
        }
    }

    private enum CalendarView {
        YEARS, MONTHS
    }

    /**
     * Overrides these protected methods only to return the parent's results, which makes them
     * callable from YearlyCalendar, a class in the same package.
     */
    static class YearVirtualFlow extends VirtualFlow<ListCell<String>> {

        @Override
        protected ListCell<String> getFirstVisibleCellWithinViewport() {
            return super.getFirstVisibleCellWithinViewport();
        }

        @Override
        protected ListCell<String> getLastVisibleCellWithinViewport() {
            return super.getLastVisibleCellWithinViewport();
        }

        @Override
        protected void recreateCells() {
            super.recreateCells();
        }

        /**
         * Exposes the flow's vertical scroll bar.
         */
        public ScrollBar getScrollBar() {
            return super.getVbar();
        }
    }

    // Date picker
    private final ObjectProperty<LocalDate> dateProperty = new SimpleObjectProperty<>(this, "date");

    public final ObjectProperty<LocalDate> dateProperty() {
        return dateProperty;
    }

    public final LocalDate getDate() { return dateProperty.get(); }

    /**
     * Writing a null here fails in the panel's listener, which takes the year from the new value.
     */
    public final void setDate(LocalDate value) { dateProperty.set(value); }

    private static final String DEFAULT_STYLE_CLASS = "charm-date-picker";
}
