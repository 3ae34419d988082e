/*
 * Shows one page of the input PDF as an image in a pane, lays a draggable stamp image over it, and
 * records where the stamp is dropped in the shared ParameterBean. initialize shows page 1 and sets
 * the page spinner's range from the PDF's page count. pageScrollerOnClick rebuilds the pane for
 * the page the spinner selects. In both, the press, drag and release handlers share startX/startY:
 * press stores the gap between the cursor and the stamp's translation, drag applies it, and
 * release writes the final translation to options and the X/Y labels.
 */
package id.vida.sign.desktop.controller;

import com.jfoenix.controls.JFXButton;

import id.vida.sign.desktop.bean.ParameterBean;
import id.vida.sign.desktop.preview.Pdf2Image;
import id.vida.sign.desktop.utils.PDFInfo;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

import javax.imageio.ImageIO;

import org.apache.commons.io.FilenameUtils;

public class FXML_EmateraiPreviewFreeController implements Initializable {

    /**
     * One instance shared through getInstance, so the page, X/Y, page size and free-template flag
     * written here are seen by any other code that holds it.
     */
    private static ParameterBean options = ParameterBean.getInstance();
    @FXML
    private ScrollPane scrollPane;
    @FXML
    private Pane pane;
    @FXML
    private Spinner<Integer> pageScroller;
    @FXML
    private JFXButton btnBack;
    @FXML
    private Label lblPage;
    @FXML
    private Label lblX;
    @FXML
    private Label lblY;
    @FXML
    private Label lblInputFile;

    /**
     * Scene coordinate minus the stamp's translation at press time, so sceneX - startX during a
     * drag is the new translation; e.g. translation 10 and press at scene x 110 give startX 100,
     * and dragging to 150 gives translation 50.
     */
    private double startX;
    private double startY;
    /**
     * Translation at the last mouse release, in pixels of the rendered page image.
     */
    private double posX;
    private double posY;
    private double pdfHeight;
    private double pdfWidth;
    private String inputPDFFile;
    private String passwordPDF;

    @FXML
    private Label lblPagesInfo;
    @FXML
    private JFXButton btnExit;
    @FXML
    private Label lblPagesInfoEnd;
    @FXML
    private Label lblInputFilePreview;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        //Init Options
        options.setFreeTemplate(true);
        options.setX(1.00);
        options.setY(1.00);
        options.setPage(1);

        lblX.setText(String.valueOf(options.getX()));
        lblY.setText(String.valueOf(options.getY()));
        lblPage.setText("1");
        lblInputFile.setText(FilenameUtils.getName(options.getInputPDF()));
        lblInputFile.setTooltip(new Tooltip(FilenameUtils.getName(options.getInputPDF())));
        lblInputFilePreview.setText(options.getInputPDF());
        lblInputFilePreview.setTooltip(new Tooltip(options.getInputPDF()));

        pane.getChildren().removeAll();

        //Show PDF Preview: Page 01
        inputPDFFile = options.getInputPDF();
        String password = "";
        // Pages are numbered from 1 here, so page 1 is the first page.
        Image pageImage = convertToFxImage(new Pdf2Image().getImageForPage(1, inputPDFFile, password));
        ImageView pageView = new ImageView(pageImage);
        BufferedImage stampImage = null;
        // An IOException is swallowed and leaves stampImage null, so the stamp view is built with
        // no image.
        try {
            stampImage = ImageIO.read(getClass().getResource("/image/ematerai-01.png"));
        } catch (IOException e) {
        }
        Image stampFxImage = convertToFxImage(stampImage);
        ImageView imgViewEMaterai = new ImageView(stampFxImage);

        imgViewEMaterai.setOnMouseDragged(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {
                imgViewEMaterai.setTranslateX(event.getSceneX() - startX);
                imgViewEMaterai.setTranslateY(event.getSceneY() - startY);
            }
        });

        imgViewEMaterai.setOnMousePressed(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {
                startX = event.getSceneX() - imgViewEMaterai.getTranslateX();
                startY = event.getSceneY() - imgViewEMaterai.getTranslateY();
            }
        });

        imgViewEMaterai.setOnMouseReleased(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {
                // The same formula the drag handler uses, so the stored value is the translation
                // the drag left, measured from the stamp's unmoved position.
                posX = (event.getSceneX() - startX);
                posY = (event.getSceneY() - startY);

                options.setX(posX);
                options.setY(posY);

                // Only the labels are rounded; options keep the full double.
                lblX.setText(String.valueOf(Math.round(posX)));
                lblY.setText(String.valueOf(Math.round(posY)));
                
                //lock x=1, y=1
                if (posX < -1) {
                    // A value below -1 on an axis snaps the stamp, the option and the label to 1
                    // on that axis; e.g. posX -5 moves the stamp to x 1, while -0.5 passes
                    // unchanged and its label shows 0.
                    imgViewEMaterai.setTranslateX(1);
                    options.setX(1);
                    lblX.setText("1");
                }
                if (posY < -1) {
                    imgViewEMaterai.setTranslateY(1);
                    options.setY(1);
                    lblY.setText("1");
                }

            }
        });
        imgViewEMaterai.setCursor(Cursor.HAND);

        pane.getChildren().addAll(pageView, imgViewEMaterai);
        // Matching the pane to the image size lets the scroll pane scroll over the whole page.
        pane.setPrefSize(pageImage.getWidth(), pageImage.getHeight());
        
        // The page size is stored in the image's pixels, the same units as the stamp X/Y, not in
        // PDF points.
        options.setPdfWidth(pageImage.getWidth());
        options.setPdfHeight(pageImage.getHeight());

        // find out how many pages are contained in the PDF input document
        int numberOfPages = new PDFInfo().getNumberOfPages(inputPDFFile, password);
        // The spinner runs from 1 to the page count and starts on page 1, the page shown above.
        SpinnerValueFactory.IntegerSpinnerValueFactory factory = new SpinnerValueFactory.IntegerSpinnerValueFactory(1, numberOfPages, 1);
        pageScroller.setValueFactory(factory);
        // information about the start and end pages.
        String firstPage = "1";
        String lastPage = String.valueOf(numberOfPages);
        lblPagesInfo.setText(firstPage);
        lblPagesInfoEnd.setText(lastPage);

    }

    /**
     * Copies the image one pixel at a time as ARGB ints, so the cost grows with width times
     * height; null input gives a null Image.
     */
    private static Image convertToFxImage(BufferedImage bufferedImage) {
        WritableImage writableImage = null;
        if (null != bufferedImage) {
            writableImage = new WritableImage(bufferedImage.getWidth(), bufferedImage.getHeight());
            PixelWriter pixelWriter = writableImage.getPixelWriter();
            for (int x = 0; x < bufferedImage.getWidth(); x++) {
                for (int y = 0; y < bufferedImage.getHeight(); y++) {
                    pixelWriter.setArgb(x, y, bufferedImage.getRGB(x, y));
                }
            }
        }
        // The ImageView only passes the image through, so this returns the WritableImage, or null
        // when none was made.
        return new ImageView(writableImage).getImage();
    }

    /**
     * Closes the window that holds the clicked node; btnExitOnClick does the same.
     */
    @FXML
    private void btnBackOnClick(MouseEvent event) {

        ((Stage) ((Node) event.getSource()).getScene().getWindow()).close();
    }

    @FXML
    private void btnExitOnClick(MouseEvent event) {
        ((Stage) ((Node) event.getSource()).getScene().getWindow()).close();
    }

    @FXML
    private void pageScrollerOnClick(MouseEvent event) {

        // Removing the old page and stamp views means their handlers get no more events;
        // startX/startY keep old values until the next press resets them.
        pane.getChildren().clear();
        options.setPage(pageScroller.getValue());
        lblPage.setText(String.valueOf(pageScroller.getValue()));
        // The new stamp starts with zero translation, so the labels and the X/Y values in options
        // show 0 until the next release.
        options.setX(0);
        options.setY(0);
        lblX.setText("0");
        lblY.setText("0");

        // Here lblPagesInfo shows the current page, while initialize sets it to the first page.
        String pageText = String.valueOf(pageScroller.getValue());
        lblPagesInfo.setText(pageText);
        String password = "";
        inputPDFFile = options.getInputPDF();
        // The page count is not read again, so the spinner's range stays as initialize set it.
        Image pageImage = convertToFxImage(new Pdf2Image().getImageForPage(pageScroller.getValue(), inputPDFFile, password));
        ImageView pageView = new ImageView(pageImage);
        BufferedImage stampImage = null;
        try {
            stampImage = ImageIO.read(getClass().getResource("/image/ematerai-01.png"));
        } catch (IOException e) {
        }
        Image stampFxImage = convertToFxImage(stampImage);
        ImageView imgViewEMaterai = new ImageView(stampFxImage);

        // Same press/drag/release handlers as in initialize, bound to the new stamp view and the
        // same shared fields.
        imgViewEMaterai.setOnMouseDragged(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {
                imgViewEMaterai.setTranslateX(event.getSceneX() - startX);
                imgViewEMaterai.setTranslateY(event.getSceneY() - startY);
            }
        });

        imgViewEMaterai.setOnMousePressed(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {
                startX = event.getSceneX() - imgViewEMaterai.getTranslateX();
                startY = event.getSceneY() - imgViewEMaterai.getTranslateY();
            }
        });

        imgViewEMaterai.setOnMouseReleased(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {
                posX = (event.getSceneX() - startX);
                posY = (event.getSceneY() - startY);

                options.setX(posX);
                options.setY(posY);

                lblX.setText(String.valueOf(Math.round(posX)));
                lblY.setText(String.valueOf(Math.round(posY)));
                
                //lock x=1, y=1
                if (posX < -1) {
                    imgViewEMaterai.setTranslateX(1);
                    options.setX(1);
                    lblX.setText("1");
                }
                if (posY < -1) {
                    imgViewEMaterai.setTranslateY(1);
                    options.setY(1);
                    lblY.setText("1");
                }
            }
        });
        imgViewEMaterai.setCursor(Cursor.HAND);

        pane.getChildren().addAll(pageView, imgViewEMaterai);
        pane.setPrefSize(pageImage.getWidth(), pageImage.getHeight());
        
        // Each page change overwrites the stored size, so pages of different sizes leave the size
        // of the last page shown.
        options.setPdfWidth(pageImage.getWidth());
        options.setPdfHeight(pageImage.getHeight());

    }

}
