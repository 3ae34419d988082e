/*
 * Shows one PDF page with an overlay image at the X/Y position from the shared ParameterBean, plus
 * the page number, the coordinates and the file name, but only when options report a free
 * template. All of it happens in initialize: the page is rendered through Pdf2Image, the page and
 * a bundled PNG are converted to JavaFX images, and both go into the pane. The back button closes
 * the window it sits in.
 */
package id.vida.sign.desktop.controller;

import com.jfoenix.controls.JFXButton;

import id.vida.sign.desktop.bean.ParameterBean;
import id.vida.sign.desktop.preview.Pdf2Image;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

import javax.imageio.ImageIO;

import org.apache.commons.io.FilenameUtils;

public class FXML_PreviewController implements Initializable {

    private static ParameterBean options = ParameterBean.getInstance();
    @FXML
    private ScrollPane scrollPane;
    @FXML
    private Pane pane;
    @FXML
    private JFXButton btnBack;
    private String inputPDFFile;
    private String passwordPDF;
    @FXML
    private Label lblPage;
    @FXML
    private Label lblX;
    @FXML
    private Label lblY;
    @FXML
    private Label lblInputFile;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // When isFreeTemplate is false nothing below runs, so the labels keep their FXML text and
        // the pane stays empty.
        if (options.isFreeTemplate()) {
            inputPDFFile = options.getInputPDF();
            // The labels show X and Y rounded to whole numbers, so 120.6 becomes 121, while the
            // overlay further down is placed at the unrounded values.
            lblX.setText(String.valueOf(Math.round(options.getX())));
            lblY.setText(String.valueOf(Math.round(options.getY())));
            lblPage.setText(String.valueOf(options.getPage()));
            lblInputFile.setText(FilenameUtils.getName(options.getInputPDF()));

            Image pageImage = convertToFxImage(new Pdf2Image().getImageForPage(options.getPage(), inputPDFFile, ""));
            ImageView pageView = new ImageView(pageImage);

            BufferedImage stampImage = null;
            try {
                stampImage = ImageIO.read(getClass().getResource("/image/ematerai-01.png"));
            } catch (IOException exception) {
            }
            Image stampFxImage = convertToFxImage(stampImage);
            ImageView stampView = new ImageView(stampFxImage);
            stampView.setX(options.getX());
            stampView.setY(options.getY());

            // The page goes in first so the overlay, added second, is drawn above it.
            pane.getChildren().addAll(pageView, stampView);

            pane.setPrefSize(pageImage.getWidth(), pageImage.getHeight());
        }
    }

    @FXML
    private void btnBackOnClick(MouseEvent event) {
        Stage stage = (Stage) ((Node) event.getSource()).getScene().getWindow();
        stage.close();
    }

    /**
     * Copies each pixel as a packed ARGB int, column by column, so a 10 by 10 image takes 100
     * setArgb calls; a null input returns null, since the ImageView then holds no image.
     */
    private static Image convertToFxImage(BufferedImage image) {
        WritableImage wr = null;
        if (image != null) {
            wr = new WritableImage(image.getWidth(), image.getHeight());
            PixelWriter pw = wr.getPixelWriter();
            for (int x = 0; x < image.getWidth(); x++) {
                for (int y = 0; y < image.getHeight(); y++) {
                    pw.setArgb(x, y, image.getRGB(x, y));
                }
            }
        }

        return new ImageView(wr).getImage();
    }
}
