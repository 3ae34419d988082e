/*
 * Opens the free preview view on generated PDFs and checks what it writes into ParameterBean and
 * shows in its labels. Each test first points inputPDF at a fresh file, then loads the FXML
 * through Fx.show. The pane's first child is the rendered page image and its second is the
 * draggable stamp. options is one static reference shared by both tests, so each test sets
 * inputPDF itself before opening the view.
 */
package id.vida.sign.desktop.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import id.vida.sign.desktop.bean.ParameterBean;

import java.nio.file.Path;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EmateraiPreviewFreeTest {

    private static final ParameterBean options = ParameterBean.getInstance();

    @TempDir
    static Path dir;

    @BeforeAll
    static void startFx() {
        Fx.start();
    }

    @AfterAll
    static void close() throws Exception {
        Fx.closeAll();
    }

    /**
     * Reads a Label by fx:id on the FX thread. A missing id or a non-Label node fails through the
     * ExecutionException thrown by Fx.run.
     */
    private static String text(FXMLLoader view, String id) throws Exception {
        return Fx.run(() -> ((Label) view.getNamespace().get(id)).getText());
    }

    private static void drag(Node stamp, double fromX, double fromY, double toX, double toY) throws Exception {
        // Press, drag and release are fired in a single runLater task, so no other FX work runs
        // between them. Fx.mouse gives each point as both x and scene x.
        Fx.run(() -> {
            stamp.fireEvent(Fx.mouse(MouseEvent.MOUSE_PRESSED, fromX, fromY));
            stamp.fireEvent(Fx.mouse(MouseEvent.MOUSE_DRAGGED, toX, toY));
            stamp.fireEvent(Fx.mouse(MouseEvent.MOUSE_RELEASED, toX, toY));
            return null;
        });
    }

    @Test
    void rendersThePageAndRecordsWhereTheStampIsDragged() throws Exception {
        options.setInputPDF(Fx.pdf(dir.resolve("two-pages.pdf"), 2).toString());
        FXMLLoader view = Fx.show("FXML_EmateraiPreviewFree.fxml");
        Pane pane = (Pane) view.getNamespace().get("pane");

        ImageView page = (ImageView) Fx.run(() -> pane.getChildren().get(0));
        Node stamp = Fx.run(() -> pane.getChildren().get(1));
        // 612 by 792 is the letter size Fx.pdf writes. A matching image size means one pixel per
        // point, and the stored pdfHeight is the page height in points.
        assertEquals(612, page.getImage().getWidth());
        assertEquals(792, page.getImage().getHeight());
        assertEquals(792, options.getPdfHeight());
        assertEquals("2", text(view, "lblPagesInfoEnd"));

        // Moving from 10,10 to 210,310 shifts the stamp by 200,300, which becomes the stored x and
        // y and the stamp's translateX.
        drag(stamp, 10, 10, 210, 310);
        assertEquals(200, options.getX());
        assertEquals(300, options.getY());
        assertEquals("200", text(view, "lblX"));
        assertEquals(200, stamp.getTranslateX());

        // dropped past the page's top-left corner, the stamp is held at 1,1
        drag(stamp, 210, 310, 5, 5);
        assertEquals(1, options.getX());
        assertEquals(1, options.getY());
        assertEquals("1", text(view, "lblY"));

        Spinner<?> pageScroller = (Spinner<?>) view.getNamespace().get("pageScroller");
        // The page is checked only after the click that follows the increment has been handled on
        // the FX thread.
        Fx.run(() -> {
            pageScroller.increment();
            return null;
        });
        Fx.clickAndWait(pageScroller);
        assertEquals(2, options.getPage());
        assertEquals("2", text(view, "lblPage"));
    }

    @Test
    void changingThePageShowsOneStampAtTheOriginAndStoresThatPosition() throws Exception {
        options.setInputPDF(Fx.pdf(dir.resolve("three-pages.pdf"), 3).toString());
        FXMLLoader view = Fx.show("FXML_EmateraiPreviewFree.fxml");
        Pane pane = (Pane) view.getNamespace().get("pane");
        // The stamp is moved off the origin first, so a reset to 0,0 on a page change can be seen.
        drag(Fx.run(() -> pane.getChildren().get(1)), 10, 10, 210, 310);

        Spinner<?> pageScroller = (Spinner<?>) view.getNamespace().get("pageScroller");
        // Two steps take the three-page document from page 1 to page 3.
        for (int i = 0; i < 2; i++) {
            Fx.run(() -> {
                pageScroller.increment();
                return null;
            });
            Fx.clickAndWait(pageScroller);
        }
        assertEquals(3, options.getPage());
        // Still two children after two page changes: the page image and one stamp, not one stamp
        // per page visited.
        assertEquals(2, Fx.run(() -> pane.getChildren().size()));
        assertEquals("0", text(view, "lblX"));
        assertEquals(0, options.getX());
        assertEquals(0, options.getY());
    }
}
