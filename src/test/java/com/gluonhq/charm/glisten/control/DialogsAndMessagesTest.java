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

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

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
        return fx(() -> {
            EventHandler<LifecycleEvent> once = new EventHandler<>() {
                @Override
                public void handle(LifecycleEvent e) {
                    // A toast or snackbar of an earlier test may still be showing: only the dialog counts.
                    if (!(e.getTarget() instanceof DialogView || e.getTarget() instanceof FullScreenDialogView)) return;
                    app.getGlassPane().removeEventHandler(LifecycleEvent.SHOWN, this);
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
        assertEquals(Optional.of(picked), showAndWait(picker, () -> {
            picker.setDate(picked);
            picker.getButtons().get(1).fire();
        }));
        assertEquals(Optional.empty(), showAndWait(picker, () -> picker.getButtons().get(0).fire()));
    }

    @Test
    void timePickerKeepsAnAfternoonTimeAndGivesNothingOnCancel() {
        TimePicker picker = fx(() -> new TimePicker(LocalTime.of(15, 30)));
        assertEquals(Optional.of(LocalTime.of(15, 30)), showAndWait(picker, () -> picker.getButtons().get(1).fire()));
        assertEquals(Optional.empty(), showAndWait(picker, () -> picker.getButtons().get(0).fire()));
    }

    @Test
    void dialogHiddenByAPressOutsideGivesNothing() {
        Dialog<String> dialog = fx(Dialog::new);
        run(() -> dialog.setContent(new Label("content")));
        Label outside = fx(() -> (Label) app.getView().getCenter());
        assertEquals(Optional.empty(), showAndWait(dialog, () -> press(outside)));
        assertFalse(dialog.isShowing());
    }

    @Test
    void fullScreenDialogIsAViewUntilClosed() {
        Dialog<String> dialog = fx(() -> new Dialog<>(true));
        Button ok = new Button("OK");
        ok.setOnAction(e -> {
            dialog.setResult("ok");
            dialog.hide();
        });
        run(() -> {
            dialog.setContent(new Label("full"));
            dialog.getButtons().add(ok);
        });
        List<Boolean> whileShown = new java.util.ArrayList<>();
        assertEquals(Optional.of("ok"), showAndWait(dialog, () -> {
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
        run(() -> app.getGlassPane().addEventHandler(LifecycleEvent.SHOWN, e -> shown.add(e.getTarget())));
        Snackbar first = new Snackbar("first", "OK", null);
        Snackbar second = new Snackbar("second");
        run(() -> {
            first.show();
            second.show();
        });
        assertEquals(List.of(second), fx(() -> List.copyOf(Snackbar.pendingMessages)));
        waitFor("first shown", () -> shown.stream().anyMatch(l -> l instanceof SnackbarLayer));
        run(() -> ((SnackbarLayer) shown.get(shown.size() - 1)).lookupAll(".button").forEach(b -> ((Button) b).fire()));
        waitFor("second taken from the queue", Snackbar.pendingMessages::isEmpty);
    }

    @Test
    void toastsQueueAndCancelledOnesAreDropped() {
        Toast first = new Toast("first");
        Toast second = new Toast("second");
        Toast third = new Toast("third");
        run(() -> {
            first.show();
            second.show();
            third.show();
            third.cancel();
        });
        assertEquals(List.of(second), fx(() -> List.copyOf(Toast.pendingToasts)));
        waitFor("second shown after the first", () -> Toast.pendingToasts.isEmpty());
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
        waitFor("button shown", () -> shown.stream().anyMatch(l -> ((Parent) l).lookup(".fab") != null));
        Layer layer = fx(() -> (Layer) app.getGlassPane().lookup(".fab").getParent());
        run(() -> app.goHome());
        waitFor("button hidden", () -> !layer.isShowing());
    }

    @Test
    void iconsUseTheIconFontAndThemesReplaceEachOther() {
        Icon icon = new Icon(com.gluonhq.charm.glisten.visual.MaterialDesignIcon.ADD);
        run(() -> ((View) app.getView()).setBottom(icon));
        waitFor("icon styled", () -> icon.lookup(".label") != null
                && "Material Icons".equals(((Label) icon.lookup(".label")).getFont().getFamily()));
        assertEquals("\ue145", fx(() -> ((Label) icon.lookup(".label")).getText()));
        List<String> sheets = fx(() -> {
            com.gluonhq.charm.glisten.visual.Theme.DARK.assignTo(app.getGlassPane().getScene());
            List<String> s = List.copyOf(app.getGlassPane().getScene().getStylesheets());
            com.gluonhq.charm.glisten.visual.Theme.LIGHT.assignTo(app.getGlassPane().getScene());
            return s;
        });
        assertEquals(1, sheets.stream().filter(s -> s.contains("theme_")).count());
        assertTrue(sheets.stream().anyMatch(s -> s.endsWith("theme_dark.css")));
        assertTrue(sheets.stream().anyMatch(s -> s.endsWith("swatch_blue.css")));
    }
}
