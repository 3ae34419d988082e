/*
 * Walks the template window through listing, adding and deleting templates, using one template
 * stored up front and one created through the add window. The add window reads its PDF path from
 * ParameterBean and its page choices from a spinner factory, and the test sets both directly. It
 * then clicks the spinner to render the page and drags the stamp node to a chosen spot. Leaving
 * the add window through btnBack saves the template, and the stored position and page height are
 * then read back from the repository. The single test keeps its windows open to the end, and
 * AfterAll closes them.
 */
package id.vida.sign.desktop.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gluonhq.charm.glisten.control.TextField;

import id.vida.sign.desktop.bean.ParameterBean;
import id.vida.sign.desktop.model.TemplateEmeterai;
import id.vida.sign.desktop.model.TemplateView;
import id.vida.sign.desktop.repository.DatabaseRepository;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TemplateTest {

    @TempDir
    static Path home;

    @BeforeAll
    static void startFx() throws Exception {
        Fx.start();
        Fx.connectDatabase(home);
    }

    @AfterAll
    static void close() throws Exception {
        Fx.closeAll();
    }

    @Test
    void templateWindowListsAddsAndDeletesTemplates() throws Exception {
        TemplateEmeterai stored = new TemplateEmeterai();
        stored.setName("stored");
        stored.setDoc("/docs/contract.pdf");
        stored.setPage(2);
        assertTrue(DatabaseRepository.getInstance().storeTemplateEmaterai(stored));
        FXMLLoader view = Fx.show("FXML_Template.fxml");
        @SuppressWarnings("unchecked")
        TableView<TemplateView> tv = (TableView<TemplateView>) view.getNamespace().get("tv");
        // rows renders each table row as "name doc page", so the pre-stored template appears as
        // one string.
        assertEquals(List.of("stored /docs/contract.pdf 2"), rows(tv));

        Fx.clickAndWait((Node) view.getNamespace().get("btnAdd"));
        Parent add = Fx.window("inputTemplateName");
        Fx.click(add.lookup("#btnBack"));
        // Leaving with no name is refused by an alert, and the add window stays open for the rest
        // of the test.
        assertEquals("Template Name Must Present !!", Fx.dismissAlert());

        // What the PDF dialog leaves behind (the path in ParameterBean, the page choices), then
        // the page spinner click that shows the chosen page.
        String pdf = Fx.pdf(home.resolve("invoice.pdf"), 1).toString();
        ParameterBean.getInstance().setInputPDF(pdf);
        @SuppressWarnings("unchecked")
        Spinner<Integer> pageScroller = (Spinner<Integer>) add.lookup("#pageScroller");
        Fx.run(() -> {
            // Min, max and initial value are all 1, matching the one-page PDF made just above.
            pageScroller.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(1, 1, 1));
            ((TextField) add.lookup("#inputTemplateName")).setText("invoice");
            return null;
        });
        Fx.clickAndWait(pageScroller);
        // Once the page is shown, the stamp is the pane's second child.
        Node stamp = Fx.run(() -> ((Pane) add.lookup("#pane")).getChildren().get(1));
        Fx.run(() -> {
            stamp.fireEvent(Fx.mouse(MouseEvent.MOUSE_PRESSED, 0, 0));
            // Press at (0,0), then release at (120,640); the saved posx and posy asserted below
            // equal the release point, 120 and 640.
            stamp.fireEvent(Fx.mouse(MouseEvent.MOUSE_RELEASED, 120, 640));
            return null;
        });
        // The success alert blocks the save handler until it is dismissed, so the click is not
        // awaited here; the returned future is awaited afterwards, for up to 20 seconds.
        FutureTask<Void> saving = Fx.click(add.lookup("#btnBack"));
        assertEquals("Template Save Successfully !!", Fx.dismissAlert());
        saving.get(20, TimeUnit.SECONDS);

        assertNull(Fx.window("inputTemplateName"));
        // The new row lists the PDF path that was put into ParameterBean, with page 1.
        assertEquals(List.of("stored /docs/contract.pdf 2", "invoice " + pdf + " 1"), rows(tv));
        TemplateEmeterai saved = DatabaseRepository.getInstance().getTemplate("invoice");
        assertEquals(120, saved.getPosx());
        assertEquals(640, saved.getPosy());
        // The template also stores the page height, 792 for this generated PDF.
        assertEquals(792, saved.getHeight());

        Fx.run(() -> {
            // Row 0 is the pre-stored template, so deleting it leaves only invoice.
            tv.getSelectionModel().select(0);
            return null;
        });
        Fx.clickAndWait((Node) view.getNamespace().get("btnDelete"));
        assertEquals(List.of("invoice " + pdf + " 1"), rows(tv));
    }

    private static List<String> rows(TableView<TemplateView> tv) throws Exception {
        // Read on the FX thread, in the table's own order, so callers compare the order as shown.
        return Fx.run(() -> tv.getItems().stream()
                .map(row -> row.getName() + " " + row.getDoc() + " " + row.getPage())
                .collect(Collectors.toList()));
    }
}
