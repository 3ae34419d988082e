/*
 * Exercises the report search and the e-meterai status window against a database in a temporary
 * home directory, with one signed-in user whose email scopes the report. Rows are written straight
 * through the repository by store, then the FXML view is shown and read back on the FX thread. The
 * database and sign-in last for the whole class, so rows stored by one test stay visible to the
 * others. For that reason the status test compares against the queue size read just before the
 * window opens, not against a fixed count.
 */
package id.vida.sign.desktop.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jfoenix.controls.JFXComboBox;

import id.vida.sign.desktop.model.AsyncModel;
import id.vida.sign.desktop.model.EmateraiStoreModel;
import id.vida.sign.desktop.model.ReportModel;
import id.vida.sign.desktop.repository.DatabaseRepository;

import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReportAndStatusTest {

    /**
     * Shared repository singleton; it only works after connectDatabase in startFx.
     */
    private static final DatabaseRepository db = DatabaseRepository.getInstance();

    @TempDir
    static Path home;

    @BeforeAll
    static void startFx() throws Exception {
        Fx.start();
        // Points the repository at a database under the temporary directory before any row is
        // stored or any view queries it.
        Fx.connectDatabase(home);
        Fx.signIn("owner@example.com");
    }

    @AfterEach
    void close() throws Exception {
        Fx.closeAll();
    }

    private static void store(String reference, String email, String date) {
        EmateraiStoreModel row = new EmateraiStoreModel();
        row.setReference_id(reference);
        row.setEmail(email);
        row.setFilename(home.resolve(reference + ".pdf").toString());
        row.setFileout(home.resolve("out/signed/" + reference + ".pdf").toString());
        row.setDateinsert(date);
        row.setMessage("Ready To Upload");
        // A refused insert fails the test here, instead of surfacing later as a row missing from a
        // table.
        assertTrue(db.storeEmateraiToDatabase(row));
    }

    @Test
    void searchListsTheSignedInUsersDocumentsOfTheDateRange() throws Exception {
        store("in-range", "owner@example.com", "2026-03-10 09:00:00");
        store("last-day", "owner@example.com", "2026-03-31 23:59:59");
        // This row lies one second past the last second of the range's end day, so it must be
        // excluded. The other user's row is excluded by email, which leaves in-range and last-day.
        store("too-late", "owner@example.com", "2026-04-01 00:00:00");
        store("other-user", "someone@example.com", "2026-03-12 10:00:00");
        FXMLLoader view = Fx.show("FXML_Report.fxml");
        Node btnSearch = (Node) view.getNamespace().get("btnSearch");
        @SuppressWarnings("unchecked")
        TableView<ReportModel> tv = (TableView<ReportModel>) view.getNamespace().get("tv");

        // Fx.click does not wait, so the test can read and dismiss the alert that the search
        // raises when no report type is chosen.
        Fx.click(btnSearch);
        assertEquals("Please Select Report Type", Fx.dismissAlert());

        Fx.run(() -> {
            ((JFXComboBox<?>) view.getNamespace().get("cbReportType")).getSelectionModel().select(0);
            ((DatePicker) view.getNamespace().get("datePickerBegin")).setValue(LocalDate.of(2026, 3, 1));
            ((DatePicker) view.getNamespace().get("datePickerEnd")).setValue(LocalDate.of(2026, 3, 31));
            return null;
        });
        Fx.clickAndWait(btnSearch);

        // Sorted so the assertion does not depend on the order the query returns rows in.
        assertEquals(List.of("in-range", "last-day"), Fx.run(() -> tv.getItems().stream()
                .map(ReportModel::getReference_id).sorted().collect(Collectors.toList())));
    }

    @Test
    void statusWindowListsTheQueue() throws Exception {
        store("queued-1", "owner@example.com", "2026-05-01 08:00:00");
        store("queued-2", "owner@example.com", "2026-05-01 08:00:01");
        // Read before the window opens, because rows queued by other tests in this class are in
        // the async queue too.
        int queued = db.getAsync().size();
        FXMLLoader view = Fx.show("FXML_Status_Emeterai.fxml");
        Label lblTask = (Label) view.getNamespace().get("lblTask");
        // The label is filled in after the window shows, so this polls up to 100 times at 50 ms,
        // five seconds in all, before asserting.
        for (int i = 0; i < 100 && !(queued + " Task").equals(Fx.run(lblTask::getText)); i++) {
            Thread.sleep(50);
        }

        assertEquals(queued + " Task", Fx.run(lblTask::getText));
        @SuppressWarnings("unchecked")
        List<String> listed = Fx.run(() -> ((TableView<AsyncModel>) view.getNamespace().get("tv")).getItems().stream()
                .map(AsyncModel::getReference_id).collect(Collectors.toList()));
        assertEquals(queued, listed.size());
        assertTrue(listed.containsAll(List.of("queued-1", "queued-2")));
    }

    @Test
    void closingTheStatusWindowStopsItsRefreshTimer() throws Exception {
        // Snapshot of the live threads, so only threads started by showing the window are counted;
        // java.util.Timer names its threads "Timer-" plus a number.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        FXMLLoader view = Fx.show("FXML_Status_Emeterai.fxml");
        List<Thread> timers = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith("Timer-") && !before.contains(t)).collect(Collectors.toList());
        assertEquals(1, timers.size());

        Fx.clickAndWait((Node) view.getNamespace().get("btnExit"));
        // Waits up to five seconds for that timer thread to end after Exit is clicked.
        timers.get(0).join(5000);
        assertFalse(timers.get(0).isAlive());
    }
}
