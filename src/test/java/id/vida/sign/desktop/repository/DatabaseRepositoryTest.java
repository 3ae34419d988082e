/*
 * Tests the repository's jobs against a real database file created under a temporary user.home.
 * Covered are the upload, download and portal-sync queue, the time zone of the sync timestamp,
 * template storage, and the report table and CSV export. All tests share the singleton repository
 * and one database, so each uses its own reference ids and finds its rows by id rather than
 * counting. The CSV check is the exception: it relies on its date range holding only this test's
 * rows.
 */
package id.vida.sign.desktop.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import id.vida.sign.desktop.model.AsyncModel;
import id.vida.sign.desktop.model.EmateraiStoreModel;
import id.vida.sign.desktop.model.ReportModel;
import id.vida.sign.desktop.model.TemplateEmeterai;
import id.vida.sign.desktop.model.TemplateView;
import id.vida.sign.desktop.model.WebPortalEmeteraiModel;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.control.TableView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The database jobs, against a home-directory database seeded from the shipped schema.
 */
class DatabaseRepositoryTest {

    @TempDir
    static Path home;

    private static final DatabaseRepository repository = DatabaseRepository.getInstance();

    @BeforeAll
    static void connect() throws Exception {
        try {
            // Platform.startup throws IllegalStateException if the toolkit already runs in this
            // JVM. The TableView objects used below need the toolkit running.
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // toolkit started by another test class
        }
        // user.home must be set before connectDatabase, which creates vidasign.db in that
        // directory, as the next assertion checks.
        System.setProperty("user.home", home.toString());
        assertTrue(repository.connectDatabase());
        assertTrue(Files.exists(home.resolve("vidasign.db")));
    }

    private static EmateraiStoreModel document(String refId, String email, String date) {
        // Fills every column, so the queue and sync lists below can be checked field by field.
        EmateraiStoreModel model = new EmateraiStoreModel();
        model.setReference_id(refId);
        model.setName("user");
        model.setEmail(email);
        model.setFilename("/in/" + refId + ".pdf");
        // The "/out/signed/" prefix is what the queue later reports as output location "/out".
        model.setFileout("/out/signed/" + refId + ".pdf");
        model.setTemplate("FREE");
        model.setDateinsert(date);
        model.setDoctype("Surat Pernyataan");
        model.setPosx(10);
        model.setPosy(20);
        model.setPage(1);
        model.setMessage("Ready To Upload");
        return model;
    }

    private static List<String> ids(List<? extends Object> rows) {
        // Either row type maps to its reference id; any other type fails the cast.
        return rows.stream().map(r -> r instanceof AsyncModel ? ((AsyncModel) r).getReference_id()
                : ((WebPortalEmeteraiModel) r).getReference_id()).collect(Collectors.toList());
    }

    @Test
    void storedDocumentMovesThroughTheQueueAndIsSyncedOnce() {
        assertTrue(repository.storeEmateraiToDatabase(document("q1", "a@x.id", "2026-01-05 10:00:00")));

        List<AsyncModel> upload = repository.getAsyncUpload();
        AsyncModel row = upload.stream().filter(a -> a.getReference_id().equals("q1")).findFirst().get();
        // The output location is derived from fileout: for "/out/signed/q1.pdf" it is "/out".
        assertEquals("/out", row.getOutput_location());
        assertEquals("Surat Pernyataan", row.getDoctype());
        assertEquals(20, row.getPosy());

        // Marking the upload done moves the row from the upload list to the download-ready list,
        // but it is not listed for portal sync until it is finished.
        assertTrue(repository.updateAsyncUpload("q1", "uploaded", 1, 200));
        assertFalse(ids(repository.getAsyncUpload()).contains("q1"));
        assertTrue(ids(repository.getAsyncDownloadReady()).contains("q1"));
        assertFalse(ids(repository.getEmeteraiNotSync()).contains("q1"), "not finished yet");

        // Finishing the row removes it from the async queue, and it then appears as not synced
        // with its serial number and input file.
        assertTrue(repository.updateAsyncEmaterai("q1", "SN-1", "Success", 200));
        assertFalse(ids(repository.getAsync()).contains("q1"));
        List<WebPortalEmeteraiModel> notSynced = repository.getEmeteraiNotSync();
        WebPortalEmeteraiModel done = notSynced.stream().filter(w -> w.getReference_id().equals("q1")).findFirst().get();
        assertEquals("SN-1", done.getSerialnumber());
        assertEquals("/in/q1.pdf", done.getFile_input());

        // Once marked synced, the row no longer appears; an empty list makes updateEmeteraiSync
        // return false.
        assertTrue(repository.updateEmeteraiSync(notSynced));
        assertFalse(ids(repository.getEmeteraiNotSync()).contains("q1"));
        assertFalse(repository.updateEmeteraiSync(List.of()));
    }

    @Test
    void syncDateWrittenByDatetimeIsReadAsUtc() {
        TimeZone zone = TimeZone.getDefault();
        // Jakarta is seven hours ahead of UTC, so a timestamp written in UTC but read as local
        // time would miss the one-minute window by hours. The finally block restores the zone for
        // other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Jakarta"));
        try {
            repository.storeEmateraiToDatabase(document("z1", "a@x.id", "2026-01-05 10:00:00"));
            assertTrue(repository.updateAsyncEmaterai("z1", "SN-2", "Success", 200));
            WebPortalEmeteraiModel row = repository.getEmeteraiNotSync().stream()
                    .filter(w -> w.getReference_id().equals("z1")).findFirst().get();
            long offBy = Math.abs(row.getDate_sync().getTime() - System.currentTimeMillis());
            assertTrue(offBy < 60_000, "sync date off by " + offBy + " ms");
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    void templatesAreStoredOnceListedAndDeleted() throws Exception {
        TemplateEmeterai template = new TemplateEmeterai();
        template.setName("invoice");
        template.setDoc("/in/sample.pdf");
        template.setPosx(30);
        template.setPosy(40);
        template.setPage(2);
        template.setHeight(842);
        assertTrue(repository.storeTemplateEmaterai(template));
        // Storing the same name a second time returns false, so names are unique.
        assertFalse(repository.storeTemplateEmaterai(template), "duplicate name");

        TemplateEmeterai read = repository.getTemplate("invoice");
        assertEquals(2, read.getPage());
        assertEquals(842, read.getHeight());

        TableView<TemplateView> table = new TableView<>();
        repository.getTemplateToTable(table);
        // The table holds the page as text, hence "2".
        assertTrue(table.getItems().stream().anyMatch(t -> t.getName().equals("invoice") && t.getPage().equals("2")));

        assertTrue(repository.deleteTemplate("invoice"));
        // The table is reloaded, so it reflects the deletion.
        repository.getTemplateToTable(table);
        assertTrue(table.getItems().stream().noneMatch(t -> t.getName().equals("invoice")));
    }

    @Test
    void reportFiltersByEmailAndDateRangeAndExportsCsv() throws Exception {
        repository.storeEmateraiToDatabase(document("r1", "me@x.id", "2025-03-01 08:00:00"));
        repository.storeEmateraiToDatabase(document("r2", "me@x.id", "2025-03-20 08:00:00"));
        repository.storeEmateraiToDatabase(document("r3", "other@x.id", "2025-03-02 08:00:00"));

        TableView<ReportModel> table = new TableView<>();
        repository.getReportToTable(table, "me@x.id", "2025-03-01", "2025-03-10");
        // The email keeps r1 and drops r3, and r2 lies after the end of the range, leaving only
        // r1.
        assertEquals(List.of("r1"), table.getItems().stream().map(ReportModel::getReference_id).collect(Collectors.toList()));

        File csv = home.resolve("report.csv").toFile();
        // The CSV takes no email, so it holds the quoted header plus r1 and r3: three lines.
        repository.getReportToCSV(csv, "2025-03-01", "2025-03-10");
        List<String> lines = Files.readAllLines(csv.toPath());
        assertEquals("\"Email\",\"Date\",\"File Input\",\"File Output\",\"Serial Number\",\"Ref ID\",\"Code\",\"Message\"", lines.get(0));
        assertEquals(3, lines.size());
        assertTrue(lines.stream().anyMatch(l -> l.contains("\"r3\"")));
    }
}
