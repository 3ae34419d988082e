/*
 * Drives the sign view's proceed button and checks which AsyncModel rows it queues, where the
 * stamp lands and which alerts stop it. Before the class, Fx starts the toolkit, connects the
 * database in a temporary home and stores a signed-in token. Before each test the view is opened,
 * its document type request is given time to end, and the combo box gets one type. Tests fill
 * ParameterBean as the dialogs would, select controls on the FX thread and click proceed. They
 * then compare the row count before and after.
 */
package id.vida.sign.desktop.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXRadioButton;

import id.vida.sign.desktop.bean.ParameterBean;
import id.vida.sign.desktop.model.AsyncModel;
import id.vida.sign.desktop.model.TemplateEmeterai;
import id.vida.sign.desktop.repository.DatabaseRepository;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EmateraiSignTest {

    /**
     * Both are static references from getInstance, so rows queued by one test remain for the next.
     * That is why each test counts rows before acting and compares against that count.
     */
    private static final ParameterBean options = ParameterBean.getInstance();
    private static final DatabaseRepository db = DatabaseRepository.getInstance();

    /**
     * The static home lasts for the whole class and holds the database. The instance dir is new
     * for each test and holds that test's PDFs.
     */
    @TempDir
    static Path home;
    @TempDir
    Path dir;
    private FXMLLoader view;

    @BeforeAll
    static void startFx() throws Exception {
        Fx.start();
        Fx.connectDatabase(home);
        Fx.signIn("signer@example.com");
        options.setUsername("signer");
    }

    /** Opens the view and, once its document type request has ended, offers one type as the server would. */
    @BeforeEach
    void open() throws Exception {
        view = Fx.show("FXML_EmateraiSign.fxml");
        FXML_EmateraiSignController controller = view.getController();
        // Polls up to 300 times with 50 ms pauses, about 15 seconds, then goes on whether or not
        // the worker is done. The items are set after the wait so a finished worker's result does
        // not overwrite them.
        for (int i = 0; i < 300 && !controller.getDocTypeWorker.isDone(); i++) {
            Thread.sleep(50);
        }
        // Only one type is offered, so select(0) in the tests picks it.
        Fx.run(() -> combo("cbDocumentType").getItems().setAll("Surat Perjanjian"));
    }

    @AfterEach
    void close() throws Exception {
        // Windows are closed after every test, because open shows a new stage each time.
        Fx.closeAll();
    }

    @SuppressWarnings("unchecked")
    private JFXComboBox<String> combo(String id) {
        return (JFXComboBox<String>) view.getNamespace().get(id);
    }

    private Node node(String id) {
        return (Node) view.getNamespace().get(id);
    }

    /** What the file dialogs and the free preview leave in ParameterBean for one document. */
    private void chooseSingle(String input, String output) {
        options.setBulk(false);
        options.setInputPDF(input);
        options.setOutputPDF(output);
        options.setX(40);
        options.setY(50);
        options.setPage(1);
        options.setPdfHeight(792);
    }

    @Test
    void proceedingWithOneDocumentQueuesItAndShowsTheQueue() throws Exception {
        String input = Fx.pdf(dir.resolve("in.pdf"), 1).toString();
        String output = dir.resolve("out/signed/in.pdf").toString();
        chooseSingle(input, output);
        Fx.run(() -> {
            combo("cbDocumentType").getSelectionModel().select(0);
            return null;
        });
        // The count is taken first, because the database keeps rows from earlier tests.
        int before = db.getAsync().size();

        // clickAndWait returns once the click handler has run on the FX thread, and the rows are
        // read only after that.
        Fx.clickAndWait(node("btnProceed"));

        List<AsyncModel> rows = db.getAsync();
        assertEquals(before + 1, rows.size());
        // The new row is taken to be the last one getAsync returns.
        AsyncModel row = rows.get(rows.size() - 1);
        assertEquals(input, row.getFilename());
        assertEquals(output, row.getFileout());
        assertEquals(40, row.getPosx());
        // posy is the page height minus y minus 100, here 792 - (50 + 100) = 642. posx keeps x as
        // given.
        assertEquals(792 - (50 + 100), row.getPosy());
        assertEquals("Ready To Upload", row.getMessage());
        // After proceeding, a window holding lblTask is showing and the sign view's lblInput is
        // hidden.
        assertNotNull(Fx.window("lblTask"));
        assertFalse(Fx.run(() -> node("lblInput").isVisible()));
    }

    @Test
    void proceedingWithAFolderQueuesEveryFileAtTheTemplatePosition() throws Exception {
        Path in = dir.resolve("in");
        Fx.pdf(in.resolve("a.pdf"), 1);
        Fx.pdf(in.resolve("b.pdf"), 1);
        // A subfolder inside the input folder is not queued; only the two PDFs are.
        Files.createDirectories(in.resolve("skipped"));
        Path out = Files.createDirectories(dir.resolve("out"));
        // Every file is queued at the template's position: posx 30, and posy 792 - (600 + 100) =
        // 92.
        TemplateEmeterai template = new TemplateEmeterai();
        template.setName("bottom-left");
        template.setDoc(in.resolve("a.pdf").toString());
        template.setPosx(30);
        template.setPosy(600);
        template.setPage(1);
        template.setHeight(792);
        // The template must be stored before getTemplateToComboBox loads the names, so that the
        // combo can select it as bottom-left.
        assertTrue(db.storeTemplateEmaterai(template));
        options.setBulk(true);
        options.setFolderInputPDF(in.toString());
        options.setFolderOutputPDF(out.toString());
        Fx.run(() -> {
            ((JFXRadioButton) node("rbBulk")).setSelected(true);
            db.getTemplateToComboBox(combo("cbTemplate"));
            combo("cbTemplate").getSelectionModel().select("bottom-left");
            combo("cbDocumentType").getSelectionModel().select(0);
            return null;
        });
        int before = db.getAsync().size();

        Fx.clickAndWait(node("btnProceed"));

        List<AsyncModel> rows = db.getAsync();
        List<AsyncModel> added = rows.subList(before, rows.size());
        // Filenames are sorted before comparing, so the check does not depend on the order the
        // files are queued in.
        assertEquals(List.of(in.resolve("a.pdf").toString(), in.resolve("b.pdf").toString()),
                added.stream().map(AsyncModel::getFilename).sorted().collect(Collectors.toList()));
        for (AsyncModel row : added) {
            // Each output only has to lie under the output folder; its exact name is not checked.
            assertTrue(row.getFileout().startsWith(out.toString()));
            assertEquals(30, row.getPosx());
            assertEquals(792 - (600 + 100), row.getPosy());
        }
        assertNotNull(Fx.window("lblTask"));
    }

    @Test
    void proceedingRefusesWhatTheCodeChecksAndQueuesNothing() throws Exception {
        String input = Fx.pdf(dir.resolve("in.pdf"), 1).toString();
        int before = db.getAsync().size();

        chooseSingle(input, dir.resolve("out/signed/in.pdf").toString());
        // Each refusal is clicked with Fx.click and answered with dismissAlert before the next
        // setup, so only one alert is handled at a time.
        Fx.click(node("btnProceed"));
        assertEquals("Please Select Document Type", Fx.dismissAlert());

        // The document type is still not selected, yet this message comes instead, so equal input
        // and output paths are checked before the document type.
        chooseSingle(input, input);
        Fx.click(node("btnProceed"));
        assertEquals("Input And Output PDF Must Be Different.", Fx.dismissAlert());

        options.setBulk(true);
        options.setFolderInputPDF(dir.toString());
        options.setFolderOutputPDF(dir.resolve("out").toString());
        // Bulk mode with a type chosen but no template selected.
        Fx.run(() -> {
            ((JFXRadioButton) node("rbBulk")).setSelected(true);
            combo("cbDocumentType").getSelectionModel().select(0);
            return null;
        });
        Fx.click(node("btnProceed"));
        assertEquals("Please Select Template", Fx.dismissAlert());

        // None of the three refusals added a row.
        assertEquals(before, db.getAsync().size());
    }
}
