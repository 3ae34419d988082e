/*
 * Tests dialogs, the date and time pickers, snackbars, toasts, the floating action button, icons
 * and themes on the shared application. showAndWait() runs Dialog.showAndWait on the FX thread,
 * where it blocks. The action that answers the dialog is queued from a SHOWN lifecycle handler on
 * the glass pane, and its result is then returned to the test thread. Showing and hiding are
 * animated, so the other tests poll with waitFor. They also wait until their layers are gone,
 * because every test shares one glass pane.
 */
package com.gluonhq.charm.glisten.control;

import static com.gluonhq.charm.glisten.GlistenFx.app;
import static com.gluonhq.charm.glisten.GlistenFx.fx;
import static com.gluonhq.charm.glisten.GlistenFx.press;
import static com.gluonhq.charm.glisten.GlistenFx.run;
import static com.gluonhq.charm.glisten.GlistenFx.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gluonhq.charm.glisten.application.MobileApplication;
import com.gluonhq.charm.glisten.layout.Layer;
import com.gluonhq.charm.glisten.mvc.View;

import com.gluonhq.impl.charm.glisten.application.GlassPaneHelper;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DialogsAndMessagesTest {

    private MobileApplication app;

    @BeforeEach
    void home() {
        app = app();
        run(() -> app.goHome());
    }

    /** Shows the dialog and waits for its result, running the action once the dialog is shown. */
    private <T> Optional<T> showAndWait(Dialog<T> dialog, Runnable action) {
        // Everything runs on the FX thread. The test thread stays blocked in fx() until the dialog
        // hides and its result comes back.
        return fx(() -> {
            EventHandler<LifecycleEvent> once = new EventHandler<>() {
                @Override
                public void handle(LifecycleEvent e) {
                    // A toast or snackbar of an earlier test may still be showing: only the dialog counts.
                    if (!(e.getTarget() instanceof DialogView || e.getTarget() instanceof FullScreenDialogView)) return;
                    // The handler removes itself, so the action runs once even when later SHOWN
                    // events arrive.
                    app.getGlassPane().removeEventHandler(LifecycleEvent.SHOWN, this);
                    // The action is queued instead of run here. It runs after this event has been
                    // handled, while showAndWait is still waiting.
                    Platform.runLater(action);
                }
            };
            app.getGlassPane().addEventHandler(LifecycleEvent.SHOWN, once);
            return dialog.showAndWait();
        });
    }

    @Test
    void datePickerGivesThePickedDateOnAcceptAndNothingOnCancel() {
        DatePicker picker = fx(() -> new DatePicker(LocalDate.of(2024, 1, 10)));
        LocalDate picked = LocalDate.of(2024, 2, 29);
        // Here button 1 acts as accept and button 0 as cancel, as the expected results show. 29
        // February 2024 is a valid leap day.
        assertEquals(Optional.of(picked), showAndWait(picker, () -> {
            picker.setDate(picked);
            picker.getButtons().get(1).fire();
        }));
        assertEquals(Optional.empty(), showAndWait(picker, () -> picker.getButtons().get(0).fire()));
    }

    @Test
    void datePickerShowsTheMonthOfADateSetAfterPagingAway() {
        DatePicker picker = fx(() -> new DatePicker(LocalDate.of(2024, 1, 10)));
        run(picker::show);
        Parent content = (Parent) picker.getContent();
        // The second navigation button pages to the next month.
        Button next = fx(() -> (Button) List.copyOf(content.lookupAll(".navigation > .button")).get(1));
        waitFor("the calendar laid out", () -> content.lookup(".monthly-calendar-pane").getLayoutBounds().getWidth() > 0);
        Supplier<Set<String>> months = () -> fx(() -> content.lookupAll(".year-month-label").stream()
                .map(l -> ((Label) l).getText()).collect(Collectors.toSet()));
        run(next::fire);
        // Paging from January 2024 shows February.
        waitFor("the next month", () -> months.get().equals(Set.of(monthOf(2024, 2))));
        run(() -> picker.setDate(LocalDate.of(2024, 3, 5)));
        // Setting a date brings its month into view straight away, with no wait needed.
        assertEquals(Set.of(monthOf(2024, 3)), months.get());
        // hide() is ignored while the show transition still runs, so it is asked again until taken
        waitFor("the picker hidden", () -> {
            picker.hide();
            return !picker.isShowing();
        });
    }

    private static String monthOf(int year, int month) {
        // Uses the default locale, so the test depends on the picker labelling months in that
        // locale too.
        return YearMonth.of(year, month).format(DateTimeFormatter.ofPattern("MMMM yyyy"));
    }

    @Test
    void timePickerKeepsAnAfternoonTimeAndGivesNothingOnCancel() {
        TimePicker picker = fx(() -> new TimePicker(LocalTime.of(15, 30)));
        // Accepting without any change gives back the 15:30 the picker started with.
        assertEquals(Optional.of(LocalTime.of(15, 30)), showAndWait(picker, () -> picker.getButtons().get(1).fire()));
        assertEquals(Optional.empty(), showAndWait(picker, () -> picker.getButtons().get(0).fire()));
    }

    @Test
    void timePickerTakesTwelveAsNoonInThePmAndAsMidnightInTheAm() {
        TimePicker picker = fx(() -> new TimePicker(LocalTime.of(12, 30)));
        run(picker::show);
        Parent content = (Parent) picker.getContent();
        // Finds the label "12" on the clock face that isn't marked clipped.
        Node twelve = fx(() -> content.lookupAll(".clock-face").stream().filter(f -> !f.getStyleClass().contains("clipped"))
                .findFirst().get().lookupAll(".label").stream().filter(l -> "12".equals(((Label) l).getText())).findFirst().get());
        // A layoutX that is still 0 means the face has not been laid out yet.
        waitFor("the clock laid out", () -> twelve.getLayoutX() != 0);
        Runnable pressTwelve = () -> run(() -> {
            // The press is placed at the label's own scene position.
            Point2D at = twelve.localToScene(0, 0);
            twelve.fireEvent(new MouseEvent(MouseEvent.MOUSE_PRESSED, at.getX(), at.getY(), 0, 0, MouseButton.PRIMARY, 1,
                    false, false, false, false, true, false, false, true, false, false, null));
        });
        List<LocalTime> times = new ArrayList<>();
        press(fx(() -> content.lookup(".pm")));
        times.add(fx(picker::getTime));
        pressTwelve.run();
        times.add(fx(picker::getTime));
        press(fx(() -> content.lookup(".am")));
        times.add(fx(picker::getTime));
        pressTwelve.run();
        times.add(fx(picker::getTime));
        // Choosing PM keeps 12:30, and pressing 12 in the afternoon gives noon. Choosing AM moves
        // the time to 0:30, and 12 in the morning stays midnight. The hours label still shows 12
        // for hour 0.
        assertEquals(List.of(LocalTime.of(12, 30), LocalTime.of(12, 30), LocalTime.of(0, 30), LocalTime.of(0, 30)), times);
        assertEquals("12", fx(() -> ((Label) content.lookup(".hours")).getText()));
        // hide() is ignored while the show transition still runs, so it is asked again until taken
        waitFor("the picker hidden", () -> {
            picker.hide();
            return !picker.isShowing();
        });
    }

    @Test
    void dialogHiddenByAPressOutsideGivesNothing() {
        Dialog<String> dialog = fx(Dialog::new);
        run(() -> dialog.setContent(new Label("content")));
        // The home view's centre label lies outside the dialog.
        Label outside = fx(() -> (Label) app.getView().getCenter());
        assertEquals(Optional.empty(), showAndWait(dialog, () -> press(outside)));
        assertFalse(dialog.isShowing());
    }

    @Test
    void fullScreenDialogIsAViewUntilClosed() {
        // The true argument makes this a full-screen dialog.
        Dialog<String> dialog = fx(() -> new Dialog<>(true));
        Button ok = new Button("OK");
        ok.setOnAction(e -> {
            // The result is set before hide, so showAndWait returns it instead of an empty
            // Optional.
            dialog.setResult("ok");
            dialog.hide();
        });
        run(() -> {
            dialog.setContent(new Label("full"));
            dialog.getButtons().add(ok);
        });
        List<Boolean> whileShown = new java.util.ArrayList<>();
        assertEquals(Optional.of("ok"), showAndWait(dialog, () -> {
            // These checks run inside the action, while the dialog is still shown.
            whileShown.add(app.getView() instanceof FullScreenDialogView);
            whileShown.add(app.getAppBar().getStyleClass().contains("dialog-fullscreen"));
            whileShown.add(app.getAppBar().getActionItems().contains(ok));
            ok.fire();
        }));
        assertEquals(List.of(true, true, true), whileShown);
        assertEquals("home", fx(() -> ((Label) app.getView().getCenter()).getText()));
        assertFalse(fx(() -> app.getAppBar().getStyleClass().contains("dialog-fullscreen")));
    }

    @Test
    void snackbarsQueueAndTheNextShowsWhenOneIsDismissed() {
        List<Object> shown = new CopyOnWriteArrayList<>();
        // The list is copy-on-write because the FX thread adds to it while the test thread reads
        // it.
        run(() -> app.getGlassPane().addEventHandler(LifecycleEvent.SHOWN, e -> shown.add(e.getTarget())));
        // The first snackbar has an "OK" action and a null handler. The second uses the short
        // duration.
        Snackbar first = new Snackbar("first", "OK", null);
        Snackbar second = new Snackbar("second");
        second.setDuration(Message.LENGTH_SHORT);
        run(() -> {
            first.show();
            second.show();
        });
        // The first snackbar shows at once, and the second waits in the queue.
        assertEquals(List.of(second), fx(() -> List.copyOf(Snackbar.pendingMessages)));
        waitFor("first shown", () -> shown.stream().anyMatch(l -> l instanceof SnackbarLayer));
        // The newest shown layer is the first snackbar. Firing its buttons dismisses it.
        run(() -> ((SnackbarLayer) shown.get(shown.size() - 1)).lookupAll(".button").forEach(b -> ((Button) b).fire()));
        waitFor("second taken from the queue", Snackbar.pendingMessages::isEmpty);
        // a snackbar left showing would take the back key of later tests
        waitFor("second hidden", () -> GlassPaneHelper.getLayers().stream().noneMatch(l -> l instanceof SnackbarLayer && l.isShowing()));
    }

    @Test
    void toastsQueueAndCancelledOnesAreDroppedWhileTheShownOneFadesOut() {
        // Toasts from earlier tests may still be showing, so the test waits for them to go first.
        BooleanSupplier noToastShowing = () -> GlassPaneHelper.getLayers().stream().noneMatch(l -> l instanceof ToastView && l.isShowing());
        waitFor("earlier toasts gone", noToastShowing);
        Toast first = new Toast("first");
        Toast second = new Toast("second");
        Toast third = new Toast("third");
        Toast fourth = new Toast("fourth");
        run(() -> {
            first.show();
            second.show();
            third.show();
            fourth.show();
            // Cancelling fourth while it is queued drops it. Cancelling first, which is showing,
            // leaves second and third queued while first fades out.
            fourth.cancel();
            first.cancel();
        });
        assertEquals(List.of(second, third), fx(() -> List.copyOf(Toast.pendingToasts)));
        // Once first has faded out, second is taken from the queue and only third remains.
        waitFor("second shown once the first faded out", () -> Toast.pendingToasts.equals(List.of(third)));
        run(() -> {
            // Cancels third while it is queued and second while it is showing.
            third.cancel();
            second.cancel();
        });
        waitFor("toasts gone", noToastShowing);
    }

    @Test
    void floatingActionButtonShowsOnlyOnItsView() {
        List<Object> shown = new CopyOnWriteArrayList<>();
        run(() -> {
            app.getGlassPane().addEventHandler(LifecycleEvent.SHOWN, e -> shown.add(e.getTarget()));
            app.addViewFactory("fab", () -> {
                View view = new View(new Label("fab"));
                new FloatingActionButton().showOn(view);
                return view;
            });
            app.switchView("fab");
        });
        // Waits for a shown layer that contains a .fab node.
        waitFor("button shown", () -> shown.stream().anyMatch(l -> ((Parent) l).lookup(".fab") != null));
        // The button's parent is the layer that gets hidden when the view changes.
        Layer layer = fx(() -> (Layer) app.getGlassPane().lookup(".fab").getParent());
        run(() -> app.goHome());
        waitFor("button hidden", () -> !layer.isShowing());
    }

    @Test
    void floatingActionButtonPlacesItselfAlongAnAnchorAwayFromTheLeftEdge() {
        Region anchor = new Region();
        FloatingActionButton fab = fx(FloatingActionButton::new);
        double[] x = fx(() -> {
            // The anchor is 200 wide and 100 tall, placed at 100,50.
            anchor.resize(200, 100);
            anchor.relocate(100, 50);
            FloatingActionButton.attachTo(anchor);
            // Only the x of each placement point is compared, in this order: top left, bottom
            // left, top right, bottom right, bottom centre.
            return Stream.of(FloatingActionButton.TOP_LEFT, FloatingActionButton.BOTTOM_LEFT, FloatingActionButton.TOP_RIGHT,
                    FloatingActionButton.BOTTOM_RIGHT, FloatingActionButton.BOTTOM_CENTER).mapToDouble(f -> f.apply(fab).getX()).toArray();
        });
        assertEquals(x[0], x[1], "bottom left as top left");
        assertEquals(x[2], x[3], "bottom right as top right");
        assertEquals(x[4] - x[1], x[3] - x[4], "bottom center halfway");
    }

    @Test
    void floatingActionButtonFollowsAnAnchorAlreadyInTheSceneWithOneListener() {
        Region anchor = new Region();
        FloatingActionButton fab = fx(FloatingActionButton::new);
        run(() -> {
            // The extra style class lets the test find this button on the glass pane.
            fab.getStyleClass().add("anchored");
            anchor.relocate(10, 20);
            app.addViewFactory("anchor", () -> new View(new Pane(anchor)));
            app.switchView("anchor");
            // The anchor is already in the scene, inside the current view, when the button is
            // attached to it.
            FloatingActionButton.attachTo(anchor);
            fab.show();
        });
        waitFor("button laid out", () -> app.getGlassPane().lookup(".anchored") != null
                && app.getGlassPane().lookup(".anchored").getLayoutBounds().getWidth() > 0);
        Node button = fx(() -> app.getGlassPane().lookup(".anchored"));
        for (double layoutX : new double[] {10, 30, 50}) {
            // the anchor moves and the layer is laid out again, as on a resize
            run(() -> {
                anchor.setLayoutX(layoutX);
                button.getParent().requestLayout();
                button.getParent().layout();
            });
        }
        List<Number> translates = new ArrayList<>();
        run(() -> {
            // The listener is added after the repeated layouts, so it counts only the update
            // caused by the move below.
            button.translateXProperty().addListener((o, ov, nv) -> translates.add(nv));
            anchor.setTranslateY(5);
        });
        // the button moves to the anchor's place in the scene, once
        assertEquals(fx(() -> anchor.localToScene(0, 0).getY() - anchor.getLayoutY()), fx(button::getTranslateY));
        // Exactly one translateX update is expected for this one move of the anchor.
        assertEquals(1, translates.size());
        Layer layer = fx(() -> (Layer) button.getParent());
        // hide() is called again on each poll until the layer is no longer showing.
        waitFor("button hidden", () -> {
            fab.hide();
            return !layer.isShowing();
        });
    }

    @Test
    void iconsUseTheIconFontAndThemesReplaceEachOther() {
        Icon icon = new Icon(com.gluonhq.charm.glisten.visual.MaterialDesignIcon.ADD);
        // The icon goes into the bottom of the current home view.
        run(() -> ((View) app.getView()).setBottom(icon));
        // The test waits until CSS has given the icon's label the icon font.
        waitFor("icon styled", () -> icon.lookup(".label") != null
                && "Material Icons".equals(((Label) icon.lookup(".label")).getFont().getFamily()));
        assertEquals("\ue145", fx(() -> ((Label) icon.lookup(".label")).getText()));
        List<String> sheets = fx(() -> {
            // Dark is assigned and its stylesheets copied, then light is put back so later tests
            // run with the light theme.
            com.gluonhq.charm.glisten.visual.Theme.DARK.assignTo(app.getGlassPane().getScene());
            List<String> s = List.copyOf(app.getGlassPane().getScene().getStylesheets());
            com.gluonhq.charm.glisten.visual.Theme.LIGHT.assignTo(app.getGlassPane().getScene());
            return s;
        });
        // Only one theme stylesheet is present, so the dark theme replaced the light one. The blue
        // swatch stylesheet stays.
        assertEquals(1, sheets.stream().filter(s -> s.contains("theme_")).count());
        assertTrue(sheets.stream().anyMatch(s -> s.endsWith("theme_dark.css")));
        assertTrue(sheets.stream().anyMatch(s -> s.endsWith("swatch_blue.css")));
    }
}
