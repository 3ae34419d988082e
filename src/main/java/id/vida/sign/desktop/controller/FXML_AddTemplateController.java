/*
 * Drives a JavaFX window in which the user picks a PDF, sees one page rendered as an image, drags
 * an e-meterai stamp image over it and saves the placement as a named template. Choosing a file
 * renders page 1, resets the stamp position to (1,1) and sets the page spinner's range; clicking
 * the spinner re-renders the selected page. The stamp position, page, PDF path and rendered page
 * size live in the shared ParameterBean, which the save handler reads to build the
 * TemplateEmeterai record. The drag handlers pass the grab offset to each other through the
 * startX/startY fields.
 */
package id.vida.sign.desktop.controller;

import com.gluonhq.charm.glisten.control.TextField;
import com.jfoenix.controls.JFXButton;

import id.vida.sign.desktop.bean.ParameterBean;
import id.vida.sign.desktop.model.TemplateEmeterai;
import id.vida.sign.desktop.preview.Pdf2Image;
import id.vida.sign.desktop.repository.DatabaseRepository;
import id.vida.sign.desktop.utils.PDFInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ResourceBundle;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Alert;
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
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import javax.imageio.ImageIO;

public class FXML_AddTemplateController implements Initializable {

    /**
     * Singleton shared beyond this controller; it carries the current X, Y, page, input PDF path
     * and rendered page size between handlers.
     */
    private static ParameterBean options = ParameterBean.getInstance();
    private static DatabaseRepository databaseRepository = DatabaseRepository.getInstance();
    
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
    private JFXButton btnExit;
    @FXML
    private JFXButton btnOpenPDF;
    /**
     * startX/startY hold the press point in scene coordinates minus the stamp's translate, i.e.
     * where the stamp was grabbed; posX/posY hold the last released stamp position.
     */
    private double startX,startY,posX,posY,pdfHeight,pdfWidth;
    /**
     * inputPDFFile is the absolute path of the chosen PDF and stays null until a file is picked.
     */
    private String inputPDFFile,passwordPDF;
    @FXML
    private TextField inputTemplateName;
    @FXML
    private Label lblInputFilePreview;

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }    

    /**
     * Checks the name first and then the PDF choice, showing one error at a time, and saves only
     * when both are present. The window closes only after a successful save; on failure it stays
     * open so the user can retry.
     */
    @FXML
    private void btnBackOnClick(MouseEvent event) throws SQLException   {
        // Only an empty name is rejected; a name made only of spaces passes.
        if (inputTemplateName.getText().length() == 0)  {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Error Dialog");
            alert.setHeaderText(null);
            alert.setContentText("Template Name Must Present !!");
            alert.showAndWait();   
        } else  if (inputPDFFile == null || inputPDFFile.length() == 0)  {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Error Dialog");
            alert.setHeaderText(null);
            alert.setContentText("PDF Name Must Select !!");
            alert.showAndWait();   
        } else {
            TemplateEmeterai emeterai = new TemplateEmeterai();
            emeterai.setDoc(inputPDFFile);
            emeterai.setName(inputTemplateName.getText());
            // Position and page are read from ParameterBean, not from the labels. The int cast
            // truncates, so an X of 120.7 is stored as 120.
            emeterai.setPosx((int) options.getX());
            emeterai.setPosy((int) options.getY());
            emeterai.setPage(options.getPage());
            // The stored height is that of the rendered page image, recorded when the page was
            // shown.
            emeterai.setHeight ((int) options.getPdfHeight());
            if   ( databaseRepository.storeTemplateEmaterai(emeterai)) {
                Alert alert = new Alert(Alert.AlertType.INFORMATION);
                alert.setTitle("Success Dialog");
                alert.setHeaderText(null);
                alert.setContentText("Template Save Successfully !!");
                alert.showAndWait();
                // The button's window is this dialog's stage, so closing it ends the dialog.
                Stage stage = (Stage) ((Node)event.getSource()).getScene().getWindow();
                stage.close();
            } else  {
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle("Error Dialog");
                alert.setHeaderText(null);
                alert.setContentText("Error Save Template !!");
                alert.showAndWait();   
            }
        }
    }

    @FXML
    private void btnExitOnClick(MouseEvent event) {
        Stage primaryStage = (Stage)((Node)event.getSource()).getScene().getWindow();
        primaryStage.close();
    }

    @FXML
    private void btnOpenPDFOnClick(MouseEvent event) { 
        // Create Dialog Box To Select the file
        FileChooser chooser = new FileChooser();

        // Create Extension filter PDF Files, *.PDF, and *.pdf.
        FileChooser.ExtensionFilter filter = new FileChooser.ExtensionFilter("PDF files (*.pdf)", "*.PDF", "*.pdf");
        chooser.getExtensionFilters().addAll(filter);

        // Retrieve the file
        File file = chooser.showOpenDialog(btnOpenPDF.getScene().getWindow());
        // The chooser returns null when cancelled, and then nothing in the window or in
        // ParameterBean changes.
        if ( file != null ) {
            // Get the File
            inputPDFFile = file.getAbsolutePath();
            passwordPDF = "";
            // Get the File Properties
            options.setX(1);
            options.setY(1);
            options.setPage(1);
            options.setInputPDF(inputPDFFile);
            lblX.setText(String.valueOf(options.getX()));
            lblY.setText(String.valueOf(options.getY()));
            lblPage.setText("1");
            
            // Show file name in label
            lblInputFilePreview.setText(inputPDFFile);
            lblInputFilePreview.setTooltip(new Tooltip(inputPDFFile));

            // Remove Panel Child
            pane.getChildren().clear();

            // Show PDF DOcument
            Image pdfImage = convertToFxImage(new Pdf2Image().getImageForPage(1, inputPDFFile, passwordPDF));
            ImageView view = new ImageView(pdfImage);
     
            //Load Image From Resource
            BufferedImage emateraiBuffered = null;
            try {
                // A read failure is swallowed and leaves the buffer null; convertToFxImage then
                // returns a null image, so the stamp view shows nothing.
                emateraiBuffered = ImageIO.read(getClass().getResource("/image/ematerai-01.png"));
            } catch (IOException ex) {
            }
            Image emateraiFxImage = convertToFxImage(emateraiBuffered);
            ImageView imgViewEMaterai = new ImageView(emateraiFxImage);
            
            // Moves the stamp with the pointer while keeping the grab offset, because translate is
            // set to the scene position minus the offset recorded on press.
            imgViewEMaterai.setOnMouseDragged(new EventHandler<MouseEvent>()    {
                @Override
                public void handle(MouseEvent event)    {
                    imgViewEMaterai.setTranslateX(event.getSceneX() - startX);
                    imgViewEMaterai.setTranslateY(event.getSceneY() - startY);
                }
            });
            // Records the grab offset. For example, with translateX 50 and a press at sceneX 300,
            // startX becomes 250; dragging to 320 then gives translateX 70.
            imgViewEMaterai.setOnMousePressed(new EventHandler<MouseEvent>()    {
                @Override
                public void handle(MouseEvent event)    {
                    startX = event.getSceneX() - imgViewEMaterai.getTranslateX();
                    startY = event.getSceneY() - imgViewEMaterai.getTranslateY();
                }
            });
            // A Pane leaves children at layout position (0,0), so the final translate equals the
            // stamp's top-left offset on the rendered page; that offset is what is stored as X and
            // Y.
            imgViewEMaterai.setOnMouseReleased(new EventHandler<MouseEvent>()    {
                @Override
                public void handle(MouseEvent event)    {
                    posX = event.getSceneX() - startX;
                    posY = event.getSceneY() - startY;
                    options.setX(posX);
                    options.setY(posY);
                    lblX.setText(String.valueOf(Math.round(posX)));
                    lblY.setText(String.valueOf(Math.round(posY)));
                    // Only values below -1 are clamped, and the stamp snaps back to 1. For
                    // example, a release at posX -30 stores 1, while -0.5 is kept as is. No clamp
                    // is applied against the page's width or height.
                    if (posX < -1 )   {
                        imgViewEMaterai.setTranslateX(1);
                        options.setX(1);
                        lblX.setText("1");
                    } 
                    if (posY < -1 )   {
                        imgViewEMaterai.setTranslateY(1);
                        options.setY(1);
                        lblY.setText("1");
                    } 
                    
                }
            });

            imgViewEMaterai.setCursor(Cursor.HAND); //Change cursor to hand
            pane.getChildren().addAll(view,imgViewEMaterai);
            // Sizing the pane to the rendered page lets the scroll pane scroll over the whole
            // page.
            pane.setPrefSize(pdfImage.getWidth(), pdfImage.getHeight());
            // The rendered size is kept in ParameterBean; the save handler reads the height from
            // there.
            options.setPdfWidth(pdfImage.getWidth());
            options.setPdfHeight(pdfImage.getHeight());
            
            // number of pages
            int numberOfPages = new PDFInfo().getNumberOfPages(inputPDFFile, passwordPDF);

            SpinnerValueFactory valueFactory =
                new SpinnerValueFactory.IntegerSpinnerValueFactory(1, numberOfPages,
                        1);

            pageScroller.setValueFactory(valueFactory);
        }

    }

    /**
     * Convert buferedImage To Javafx Image Object
     * @param image
     * @return Javafx Image Object
     */
    private static Image convertToFxImage(BufferedImage image) {
      WritableImage wr = null;
      if (image != null) {
         wr = new WritableImage(image.getWidth(),
                 image.getHeight());
          PixelWriter pw = wr.getPixelWriter();
          for ( int x = 0 ; x < image.getWidth(); x++) {
              for ( int y = 0; y < image.getHeight(); y++) {
                  pw.setArgb(x, y, image.getRGB(x, y));
              }
          }
      }
      // The ImageView only carries the image back out; with a null input it returns null.
      return new ImageView(wr).getImage();
    }

    @FXML
    private void pageScrollerOnClick(MouseEvent event) {
        // Remove Panel Child
            pane.getChildren().clear();
            // The selected page is stored before rendering, so a save made without dragging uses
            // this page with the previous X and Y.
            options.setPage(pageScroller.getValue());
            // Change lblPage
            lblPage.setText(String.valueOf(pageScroller.getValue()));
            // Change The Document
            lblX.setText("0");
            lblY.setText("0");  
            // Open Document
            String password = "";   
            // The path comes from ParameterBean, i.e. the file last chosen through the open
            // button.
            inputPDFFile = options.getInputPDF();
            Image pdfImage = convertToFxImage(new Pdf2Image().getImageForPage(pageScroller.getValue(), inputPDFFile, password));
            ImageView view = new ImageView(pdfImage);
     
            //Load Image From Resource
            BufferedImage emateraiBuffered = null;
            try {
                emateraiBuffered = ImageIO.read(getClass().getResource("/image/ematerai-01.png"));
            } catch (IOException ex) {
            }
            Image emateraiFxImage = convertToFxImage(emateraiBuffered);
            ImageView imgViewEMaterai = new ImageView(emateraiFxImage);
            imgViewEMaterai.setOnMouseDragged(new EventHandler<MouseEvent>()    {
                @Override
                public void handle(MouseEvent event)    {
                    imgViewEMaterai.setTranslateX(event.getSceneX() - startX);
                    imgViewEMaterai.setTranslateY(event.getSceneY() - startY);
                }
            });
            imgViewEMaterai.setOnMousePressed(new EventHandler<MouseEvent>()    {
                @Override
                public void handle(MouseEvent event)    {
                    // Same grab-offset capture as on the first page, written to the shared
                    // startX/startY fields.
                    startX = event.getSceneX() - imgViewEMaterai.getTranslateX();
                    startY = event.getSceneY() - imgViewEMaterai.getTranslateY();
                }
            });
            imgViewEMaterai.setOnMouseReleased(new EventHandler<MouseEvent>()    {
                @Override
                public void handle(MouseEvent event)    {
                    posX = event.getSceneX() - startX;
                    posY = event.getSceneY() - startY;
                    options.setX(posX);
                    options.setY(posY);
                    lblX.setText(String.valueOf(Math.round(posX)));
                    lblY.setText(String.valueOf(Math.round(posY)));
                    // Same clamp as on the first page: any value below -1 is stored as 1.
                    if (posX < -1 )   {
                        imgViewEMaterai.setTranslateX(0);
                        options.setX(1);
                        lblX.setText("1");
                    } 
                    if (posY < -1 )   {
                        imgViewEMaterai.setTranslateY(0);
                        options.setY(1);
                        lblY.setText("1.0");
                    } 
                }
            });

            imgViewEMaterai.setCursor(Cursor.HAND); //Change cursor to hand
            pane.getChildren().addAll(view,imgViewEMaterai);
            
            // Updates the pane size and the stored page size for the newly rendered page, because
            // pages can differ in size.
            pane.setPrefSize(pdfImage.getWidth(), pdfImage.getHeight());
            options.setPdfWidth(pdfImage.getWidth());
            options.setPdfHeight(pdfImage.getHeight());
    }
    
}
