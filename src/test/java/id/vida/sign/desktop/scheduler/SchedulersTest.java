/*
 * Runs each background job (upload, download, portal sync, session refresh) through its
 * scheduler's createTask. The Task executes on the test thread, and the test then waits for its
 * Boolean result. Setup points user.home at a temporary directory, connects the database,
 * initialises GlobalVariable and starts the local servers for the "local" profile, then signs in,
 * all before any task runs. Rows are queued the way the sign window queues them, and outcomes are
 * read both through the repository and directly from the SQLite file. Tests share the database and
 * the servers, so each one works on fresh UUID reference ids.
 */
package id.vida.sign.desktop.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.sun.net.httpserver.HttpServer;

import id.vida.sign.desktop.bean.ParameterBean;
import id.vida.sign.desktop.model.AsyncModel;
import id.vida.sign.desktop.model.EmateraiStoreModel;
import id.vida.sign.desktop.model.WebPortalEmeteraiModel;
import id.vida.sign.desktop.repository.DatabaseRepository;
import id.vida.sign.desktop.types.GlobalVariable;
import id.vida.sign.desktop.utils.AuthenticationUtils;
import id.vida.sign.desktop.utils.SignInBrowser;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.concurrent.Task;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.LocalServers;
import stubs.WebPortalServer;

/**
 * The background jobs, each through its scheduler's task, against the server stand-ins and a
 * database in a temporary home.
 */
class SchedulersTest {

    @TempDir
    static Path home;

    private static final DatabaseRepository repository = DatabaseRepository.getInstance();

    @BeforeAll
    static void setUp() throws Exception {
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // toolkit started by another test class
        }
        // Set before connectDatabase, so vidasign.db lands in the temporary directory that row
        // opens directly.
        System.setProperty("user.home", home.toString());
        assertTrue(repository.connectDatabase());
        GlobalVariable.initialize("local");
        // The servers use the same "local" profile as GlobalVariable, whose portal URL later gives
        // the port to take over.
        LocalServers.startAll("local");
        SignInBrowser.signIn();
    }

    /** Queues a two-page PDF as the sign window does; returns its reference id. */
    private static String queue(int posx, int posy, String dateinsert, int upload) throws Exception {
        String refId = UUID.randomUUID().toString();
        Path pdf = home.resolve(refId + ".pdf");
        Document document = new Document(PageSize.A4);
        // Each queued row gets its own two-page A4 file named after its reference id.
        PdfWriter.getInstance(document, new FileOutputStream(pdf.toFile()));
        document.open();
        document.add(new Paragraph("first page"));
        document.newPage();
        document.add(new Paragraph("second page"));
        document.close();

        EmateraiStoreModel model = new EmateraiStoreModel();
        model.setReference_id(refId);
        model.setName("user");
        model.setEmail("user@example.com");
        model.setFilename(pdf.toString());
        model.setFileout(home.resolve("out/signed/" + refId + ".pdf").toString());
        // Upload 1 marks the row as already uploaded, so it starts in the download-ready queue.
        model.setUpload(upload);
        model.setMessage("Ready To Upload");
        model.setTemplate("FREE");
        model.setDateinsert(dateinsert);
        model.setDoctype("Surat Pernyataan");
        model.setPosx(posx);
        model.setPosy(posy);
        // The stamp goes on page 2, so the download test expects the serial number on that page
        // only.
        model.setPage(2);
        assertTrue(repository.storeEmateraiToDatabase(model));
        return refId;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static boolean run(Task<Boolean> task) throws Exception {
        // Task.run executes the job synchronously on this thread; get then returns its result or
        // rethrows its failure, waiting at most 60 seconds.
        task.run();
        return task.get(60, TimeUnit.SECONDS);
    }

    private static boolean listed(List<AsyncModel> rows, String refId) {
        return rows.stream().anyMatch(row -> row.getReference_id().equals(refId));
    }

    /** code, message and serial number of the ematerai row; whether its queue row is left. */
    private static String[] row(String refId) throws Exception {
        // Reads the database file directly, bypassing the repository.
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + home.resolve("vidasign.db"))) {
            PreparedStatement query = db.prepareStatement("SELECT code, message, serialnumber, "
                    + "(SELECT count(*) FROM async a WHERE a.reference_id = e.reference_id) FROM ematerai e WHERE reference_id = ?");
            query.setString(1, refId);
            ResultSet set = query.executeQuery();
            return new String[]{set.getString(1), set.getString(2), set.getString(3), set.getString(4)};
        }
    }

    private static String uploadAndDownload() throws Exception {
        String refId = queue(300, 400, now(), 0);
        // Upload has to run before download, because only uploaded rows are ready to fetch.
        assertTrue(run(new UploadDocumentScheduler().createTask()));
        assertTrue(run(new GetDocumentScheduler().createTask()));
        return refId;
    }

    @Test
    void uploadMovesRowToDownloadReadyOrStoresGatewayRefusal() throws Exception {
        String good = queue(300, 400, now(), 0);
        String outside = queue(550, 400, now(), 0);

        assertTrue(run(new UploadDocumentScheduler().createTask()));

        assertTrue(listed(repository.getAsyncDownloadReady(), good));
        assertFalse(listed(repository.getAsyncUpload(), good));
        // A4 is 595 pt wide: a 100 pt stamp at 550 leaves the page.
        String[] refused = row(outside);
        assertEquals("20", refused[0]);
        assertEquals("eMeterai Position Not Valid", refused[1]);
        // A refused row leaves the queue entirely, keeping the gateway's code 20 and its message.
        assertEquals("0", refused[3]);
    }

    @Test
    void downloadWritesStampedPdfAndCompletesRow() throws Exception {
        String refId = uploadAndDownload();

        String[] done = row(refId);
        assertEquals("200", done[0]);
        assertEquals("0", done[3]);
        // The serial number stored for a finished row is 22 characters long.
        assertEquals(22, done[2].length());
        PdfReader stamped = new PdfReader(home.resolve("out/signed/" + refId + ".pdf").toString());
        // The serial is stamped on requested page 2 and is absent from page 1.
        assertTrue(new PdfTextExtractor(stamped).getTextFromPage(2).contains(done[2]));
        assertFalse(new PdfTextExtractor(stamped).getTextFromPage(1).contains(done[2]));
    }

    @Test
    void downloadOfUnknownDocumentWaitsADayThenGivesUp() throws Exception {
        // Marked as uploaded, but the gateway never got it: it answers code 31.
        String fresh = queue(300, 400, now(), 1);
        // Twenty-five hours back is past the one-day wait, so this row is given up.
        String dayOld = queue(300, 400, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - 25 * 3600 * 1000L)), 1);

        assertTrue(run(new GetDocumentScheduler().createTask()));

        // A fresh row stays queued with the gateway's message; a day-old one is completed.
        assertEquals("Document not found", repository.getAsyncDownloadReady().stream()
                .filter(row -> row.getReference_id().equals(fresh)).findFirst().orElseThrow().getMessage());
        assertFalse(listed(repository.getAsyncDownloadReady(), dayOld));
        // The row that was given up keeps the gateway's code 31 in the ematerai table.
        assertEquals("31", row(dayOld)[0]);
    }

    @Test
    void finishedRowsReachPortalAndAreMarkedSyncedOnlyWhenAccepted() throws Exception {
        String refId = uploadAndDownload();
        String serial = row(refId)[2];

        // A portal that is up but refuses the transaction
        LocalServers.portal.stop();
        // Binds the portal's own port: /healthcheck answers 200 and everything else 500, so the
        // portal looks reachable but refuses the data.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("localhost", URI.create(GlobalVariable.getUrlWebPortal()).getPort()), 0);
        refusing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/healthcheck") ? 200 : 500, -1);
            exchange.close();
        });
        refusing.start();
        try {
            // The task reports failure. The finally block then puts a fresh WebPortalServer on the
            // same port for the retry.
            assertFalse(run(new WebPortalScheduler().createTask()));
        } finally {
            refusing.stop(0);
            LocalServers.portal = new WebPortalServer(URI.create(GlobalVariable.getUrlWebPortal()).getPort());
        }
        // The refused row stays not synced, so the next run sends it again.
        assertTrue(repository.getEmeteraiNotSync().stream().anyMatch(row -> row.getReference_id().equals(refId)));

        assertTrue(run(new WebPortalScheduler().createTask()));

        // Once accepted, the portal holds the same serial number as the local row.
        assertEquals(serial, LocalServers.portal.records().get(refId).get("serialnumber").asText());
        List<WebPortalEmeteraiModel> notSynced = repository.getEmeteraiNotSync();
        assertFalse(notSynced.stream().anyMatch(row -> row.getReference_id().equals(refId)));
    }

    @Test
    void sessionRefreshTakesIdentityFromLoginUnlessRefused() throws Exception {
        ParameterBean options = ParameterBean.getInstance();
        SignInBrowser.signOut();
        // A fresh sign-in provides a refresh token that has not been used yet.
        SignInBrowser.signIn(); // a login whose refresh token is not spent yet
        options.setKeycloak("local");

        // The first refresh takes the username and group name from that login.
        assertTrue(run(new LoginScheduler().createTask()));
        assertEquals("user", options.getUsername());
        assertEquals("Example Partner", options.getGroupname());
        // The login's refresh token is spent: the adapter goes on with its own session.
        assertTrue(run(new LoginScheduler().createTask()));

        // A new adapter, and a login refresh token the sign-in server did not issue
        options.setKeycloak("local");
        // Writes the static refreshToken field of AuthenticationUtils by reflection; set(null,
        // ...) only works because the field is static.
        Field refreshToken = AuthenticationUtils.class.getDeclaredField("refreshToken");
        refreshToken.setAccessible(true);
        refreshToken.set(null, "not-issued");
        assertFalse(run(new LoginScheduler().createTask()));
        // A refused refresh clears the username in ParameterBean.
        assertNull(options.getUsername());
    }
}
