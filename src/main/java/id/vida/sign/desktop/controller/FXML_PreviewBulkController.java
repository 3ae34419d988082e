/*
 * Shows one PDF page with an overlay image placed at the X/Y position held in the shared
 * ParameterBean, along with the page number, the coordinates and the file name. initialize does
 * all the work once: it runs the template lookup, fills the labels, renders the page through
 * Pdf2Image, converts that page and a bundled PNG to JavaFX images, and stacks them in the pane.
 * The back button closes the window it sits in.
 */
package id.vida.sign.desktop.controller;

import com.jfoenix.controls.JFXButton;

import id.vida.sign.desktop.bean.ParameterBean;
import id.vida.sign.desktop.preview.Pdf2Image;
import id.vida.sign.desktop.repository.DatabaseRepository;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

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

public class FXML_PreviewBulkController implements Initializable {

    private static DatabaseRepository databaseRepository = DatabaseRepository.getInstance();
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
        // The lookup by template name runs before any option is read below; a SQLException is
        // logged at SEVERE and the preview is still built.
        try {
            databaseRepository.getTemplateToBulkPreview(options.getTemplatename());
        } catch (SQLException ex) {
            Logger.getLogger(FXML_PreviewBulkController.class.getName()).log(Level.SEVERE, null, ex);
        }
        inputPDFFile = options.getInputPDF();
        lblX.setText(String.valueOf(options.getX()));
        lblY.setText(String.valueOf(options.getY()));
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
        // X and Y are pane coordinates with the origin at the page's top-left corner, so for X=100
        // and Y=40 the overlay's top-left corner sits 100 px right of and 40 px below the page's
        // corner.
        stampView.setX(options.getX());
        stampView.setY(options.getY());

        // Children added later draw on top, so the overlay covers the page and not the reverse.
        pane.getChildren().addAll(pageView, stampView);

        pane.setPrefSize(pageImage.getWidth(), pageImage.getHeight());
    }

    @FXML
    private void btnBackOnClick(MouseEvent event) {
        Stage stage = (Stage) ((Node) event.getSource()).getScene().getWindow();
        stage.close();
    }

    /**
     * Copies pixels one at a time. getRGB returns each pixel as a packed ARGB int and setArgb
     * writes it unchanged, so a 200 by 100 image takes 20,000 calls. A null input skips the copy
     * and returns null, because an ImageView built from null holds no image.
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
