/*
 * Runs the e-meterai screen. The user picks single or bulk mode, then chooses an input and an
 * output (one PDF and a save path, or two folders), a document type and, in bulk mode, a template.
 * The proceed handler turns these choices into records stored through the database repository.
 * Choices pass between handlers and to the preview windows through the shared ParameterBean
 * singleton, so the open-file handler has to run before proceed for the paths to exist. Document
 * types load on a background Task started by initialize and by the reload button. Each finished
 * flow resets the controls and opens a status window.
 */
package id.vida.sign.desktop.controller;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXRadioButton;

import id.vida.sign.desktop.App;
import id.vida.sign.desktop.bean.ParameterBean;
import id.vida.sign.desktop.model.EmateraiStoreModel;
import id.vida.sign.desktop.model.EmateraiUploadModel;
import id.vida.sign.desktop.model.TemplateEmeterai;
import id.vida.sign.desktop.repository.DatabaseRepository;
import id.vida.sign.desktop.types.GlobalVariable;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.UUID;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextArea;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FXML_EmateraiSignController implements Initializable {

    /**
     * Shared singleton holding mode, paths, position, page, access token and user details; this
     * controller writes it and proceed reads it back.
     */
    private static ParameterBean options = ParameterBean.getInstance();
    /**
     * Repository used to fill the template combo box, fetch a template's placement and store each
     * queued record.
     */
    private static DatabaseRepository databaseRepository = DatabaseRepository.getInstance();

    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    @FXML
    private JFXButton btnOpenFile;
    @FXML
    private JFXRadioButton rbSingle;
    @FXML
    private ToggleGroup GroupSingleBulk;
    @FXML
    private JFXRadioButton rbBulk;
    @FXML
    private JFXButton btnPreviewDocument;
    @FXML
    private ProgressIndicator progressUpload;
    @FXML
    private JFXComboBox<String> cbDocumentType;
    @FXML
    private JFXButton btnProceed;
    @FXML
    private Pane panePreview;
    @FXML
    private Label lblInput;
    @FXML
    private JFXButton btnSaveFile;
    @FXML
    private Label lblOutput;
    @FXML
    private Pane panePreviewBulk;
    @FXML
    private JFXComboBox<String> cbTemplate;
    @FXML
    private JFXButton btnPreviewBulkDocument;
    @FXML
    private Pane panePreviewBackground;
    @FXML
    private AnchorPane anchorPaneEmeteraiSign;

    private TextArea textAreaLog;
    private JFXButton btnCloseLog;
    private Label lblProgress;
    private ProgressIndicator progressLog;

    /**
     * Reassigned by initialize and by each reload; the task started before is not cancelled.
     */
    Task getDocTypeWorker;
    @FXML
    private JFXButton btnReload;
    private Label lblResult;

    private boolean statusUpload = false;
    private int fileSuccess;
    private int fileFailed;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Both preview panes and the reload button start hidden. The open-file handler reveals the
        // pane for the chosen mode, and a failed type load reveals reload.
        panePreview.setVisible(false);
        panePreviewBulk.setVisible(false);
        btnReload.setVisible(false);

        // Runs on a plain new thread so the HTTP call does not block the FX thread while the
        // screen loads.
        getDocTypeWorker = getDocumentType();
        new Thread(getDocTypeWorker).start();
        
    }

    @FXML
    private void btnOpenFileOnclick(MouseEvent event) throws IOException, SQLException {
        // Single mode asks for one PDF and then a save path; bulk mode asks for an input folder
        // and then an output folder. Cancelling either dialog stops the flow, but anything chosen
        // before it is already stored in options.
        if (rbSingle.isSelected()) {
            // Single
            FileChooser fileChooser = new FileChooser();
            FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("PDF files (*.pdf)", "*.PDF", "*.pdf");
            fileChooser.getExtensionFilters().addAll(extFilter);

            Window stage = btnOpenFile.getScene().getWindow();
            File selectedFile = fileChooser.showOpenDialog(stage);
            File outputFile;

            if (selectedFile != null) {
                // The single branch sets the mode flag only after a file is picked. The bulk
                // branch sets it before its dialog, so cancelling there still sends proceed down
                // the bulk path.
                options.setBulk(false);
                options.setInputPDF(selectedFile.getAbsolutePath());

                lblInput.setVisible(true);
                lblInput.setText(selectedFile.getAbsolutePath());

                // The save dialog reuses the same chooser, so it keeps the PDF filter.
                outputFile = fileChooser.showSaveDialog(stage);
                lblInput.setTooltip(new Tooltip(options.getInputPDF()));

                if (outputFile != null) {

                    options.setOutputPDF(outputFile.getAbsolutePath());
                    lblOutput.setTooltip(new Tooltip(options.getOutputPDF()));
                    lblOutput.setVisible(true);
                    lblOutput.setText(outputFile.getAbsolutePath());
                    btnPreviewDocument.setDisable(false);
                    panePreview.setVisible(true);
                    panePreviewBulk.setVisible(false);
                    panePreviewBackground.setVisible(false);
                    // Hiding the other radio button locks the mode until proceed resets the form.
                    rbBulk.setVisible(false);
                    btnSaveFile.setVisible(true);

                    // Open the preview document
                    Parent root = FXMLLoader.load(App.class.getResource("FXML_EmateraiPreviewFree.fxml"));
                    Scene scene = new Scene(root);
                    Stage stage2 = new Stage();
                    stage2.initModality(Modality.APPLICATION_MODAL);
                    stage2.initStyle(StageStyle.UNDECORATED);
                    stage2.setScene(scene);
                    stage2.show();
                }
            }
        } else {
            if (rbBulk.isSelected()) {
                // Bulk
                options.setBulk(true);
                Window stage = btnOpenFile.getScene().getWindow();

                // Select folder PDF input
                DirectoryChooser directoryChooser = new DirectoryChooser();
                directoryChooser.setTitle("Select Document E-Meterai Folder");
                File selectedDirectory = directoryChooser.showDialog(stage);

                File outputFolder;
                if (selectedDirectory != null) {
                    options.setFolderInputPDF(selectedDirectory.getAbsolutePath());
                    lblInput.setVisible(true);
                    lblInput.setText(selectedDirectory.getAbsolutePath());
                    lblInput.setTooltip(new Tooltip(options.getFolderInputPDF()));

                    // Choose the output folder
                    directoryChooser.setTitle("Select E-Meterai Save Folder");
                    outputFolder = directoryChooser.showDialog(stage);

                    if (outputFolder != null) {
                        options.setFolderOutputPDF(outputFolder.getAbsolutePath());
                        lblOutput.setTooltip(new Tooltip(options.getFolderOutputPDF()));
                        lblOutput.setVisible(true);
                        lblOutput.setText(outputFolder.getAbsolutePath());
                        btnPreviewDocument.setDisable(false);
                        panePreview.setVisible(false);
                        panePreviewBulk.setVisible(true);
                        panePreviewBackground.setVisible(false);
                        rbSingle.setVisible(false);
                        btnSaveFile.setVisible(true);

                        // Load the templates into the combo box
                        databaseRepository.getTemplateToComboBox(cbTemplate);

                    }
                }
            } else {
                // No selection made, show an error message
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle("Error Dialog");
                alert.setHeaderText(null);
                alert.setContentText("Please Select Type Single / Bulk");

                alert.showAndWait();
            }
        }

    }

    @FXML
    private void btnPreviewOnclick(MouseEvent event) throws IOException {
        // Opens as an undecorated modal window; show returns immediately, so this handler does not
        // wait for the window to close.
        Parent root = FXMLLoader.load(App.class.getResource("FXML_Preview.fxml"));
        Scene scene = new Scene(root);
        Stage stage2 = new Stage();
        stage2.initModality(Modality.APPLICATION_MODAL);
        stage2.initStyle(StageStyle.UNDECORATED);
        stage2.setScene(scene);
        stage2.show();

        // Call requestFocus() to give focus to some other element in the main Scene
        root.requestFocus();
    }

    @FXML
    private void btnProceedOnClick(MouseEvent event) throws IOException, SQLException, ClassNotFoundException, InterruptedException {

        double y2;
        long fileSize;

        // The setting is read as whole megabytes of 1000 × 1000 bytes, so "50" gives 50,000,000
        // bytes. A value that is not an integer throws NumberFormatException before any check
        // runs.
        long emeteraiUploadMax = Long.parseLong(GlobalVariable.getMaxFileUpload()) * 1000 * 1000;

        // The branch follows the mode flag set by the open-file handler, not the radio buttons.
        if (!options.isBulk()) {

            // SINGLE PDF
            File file = options.getInputPDF() == null ? null : new File(options.getInputPDF());

            fileSize = file == null ? 0 : file.length();

            // The checks run in order and the first failure shows an alert; nothing is stored in
            // that case.
            if (options.getInputPDF() == null) {
                // No selection made, show an error message
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle("Error Dialog");
                alert.setHeaderText(null);
                alert.setContentText("Please Select Document PDF");

                alert.showAndWait();

            } else if (options.getInputPDF().equals(options.getOutputPDF())) {
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle("Error Dialog");
                alert.setHeaderText(null);
                alert.setContentText("Input And Output PDF Must Be Different.");
                alert.showAndWait();
            } else if (cbDocumentType.getSelectionModel().getSelectedIndex() == -1) {
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle("Error Dialog");
                alert.setHeaderText(null);
                alert.setContentText("Please Select Document Type");

                alert.showAndWait();
            } else if (fileSize > emeteraiUploadMax) {
                // File exceed the max size

                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle("Error Dialog");
                alert.setHeaderText(null);
                alert.setContentText("PDF file exceed the maximum size of 50MB.");

                alert.showAndWait();

            } else {
                // SINGLE
                y2 = options.getPdfHeight() - (options.getY() + 100);
                // Each record gets a new random UUID as its reference id.
                String reference_id = UUID.randomUUID().toString();

                file.getParentFile();
                file.getParent();

                EmateraiStoreModel emateraiStoreModel = new EmateraiStoreModel();
                emateraiStoreModel.setReference_id(reference_id);
                emateraiStoreModel.setName(options.getUsername());
                emateraiStoreModel.setEmail(options.getEmail());
                emateraiStoreModel.setFilename(options.getInputPDF());
                emateraiStoreModel.setFileout(options.getOutputPDF());
                // Records start unsynced and not uploaded, with a ready message and code 0.
                emateraiStoreModel.setSync(0);
                emateraiStoreModel.setUpload(0);
                emateraiStoreModel.setMessage("Ready To Upload");
                // Single records store the literal template name FREE, while bulk records store
                // the chosen template's name.
                emateraiStoreModel.setTemplate("FREE");
                emateraiStoreModel.setDateinsert(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                emateraiStoreModel.setJnsDok(cbDocumentType.getValue());
                emateraiStoreModel.setDoctype(cbDocumentType.getValue());
                // The cast truncates the position, so 120.7 becomes 120.
                emateraiStoreModel.setPosx((int) options.getX());
                emateraiStoreModel.setPosy((int) y2);
                emateraiStoreModel.setPage(options.getPage());
                emateraiStoreModel.setCode(0);

                // SQLITE
                databaseRepository.storeEmateraiToDatabase(emateraiStoreModel);

                // Reset for another usage
                panePreview.setVisible(false);
                panePreviewBulk.setVisible(false);
                rbBulk.setVisible(true);
                rbSingle.setVisible(true);
                lblInput.setVisible(false);
                lblOutput.setVisible(false);
                btnSaveFile.setVisible(false);
                rbSingle.setSelected(false);
                rbBulk.setSelected(false);

                // Show Result
                // Show PopUp Progress            
                Parent root = FXMLLoader.load(App.class.getResource("FXML_Status_Emeterai.fxml"));
                Scene scene = new Scene(root);
                Stage stage2 = new Stage();
                stage2.initModality(Modality.APPLICATION_MODAL);
                stage2.initStyle(StageStyle.UNDECORATED);
                stage2.setScene(scene);
                stage2.show();

                // Call requestFocus() to give focus to some other element in the main Scene
                root.requestFocus();
            }
        } else {
            if (!rbBulk.isSelected()) {

            } else {

                // The folder checks mirror the single-mode checks in the same order; the template
                // check comes last.
                if (options.getFolderInputPDF() == null) {
                    // No selection made, show an error message
                    Alert alert = new Alert(Alert.AlertType.ERROR);
                    alert.setTitle("Error Dialog");
                    alert.setHeaderText(null);
                    alert.setContentText("Please Select Folder PDF");

                    alert.showAndWait();

                } else if (options.getFolderInputPDF().equals(options.getFolderOutputPDF())) {
                    Alert alert = new Alert(Alert.AlertType.ERROR);
                    alert.setTitle("Error Dialog");
                    alert.setHeaderText(null);
                    alert.setContentText("Input And Output Folder Must Be Different.");
                    alert.showAndWait();
                } else if (cbDocumentType.getSelectionModel().getSelectedIndex() == -1) {
                    Alert alert = new Alert(Alert.AlertType.ERROR);
                    alert.setTitle("Error Dialog");
                    alert.setHeaderText(null);
                    alert.setContentText("Please Select Document Type");

                    alert.showAndWait();
                } else {
                    if (cbTemplate.getSelectionModel().getSelectedIndex() == -1) {
                        Alert alert = new Alert(Alert.AlertType.ERROR);
                        alert.setTitle("Error Dialog");
                        alert.setHeaderText(null);
                        alert.setContentText("Please Select Template");

                        alert.showAndWait();
                    } else {
                        
                        // Counts the files accepted in this run.
                        int objectSelected = 0;
                        // Both counters are reset at the start of each bulk run.
                        fileFailed = 0;
                        fileSuccess = 0;

                        // Counts every directory entry, subfolders included. list returns null
                        // when the path is not a readable directory, and reading its length then
                        // throws NullPointerException.
                        int totalFile = new File(options.getFolderInputPDF()).list().length;

                        databaseRepository.getTemplateToBulkPreview(cbTemplate.getValue());
                        File folder = new File(options.getFolderInputPDF());
                        File[] listOfFiles = folder.listFiles();

                        // The template is fetched once, and its placement is applied to every file
                        // in the folder.
                        TemplateEmeterai templateEmeterai = databaseRepository.getTemplate(cbTemplate.getValue());
                        
                        // PosY disesuaikan dengan ukuran PDF
                        int yNew = templateEmeterai.getHeight() - (templateEmeterai.getPosy() + 100);
                        
                        // Every regular file is queued, whatever its extension; subfolders are
                        // skipped.
                        for (File file : listOfFiles) {
                            if (file.isFile()) {

                                // Each oversized file shows its own blocking alert and is skipped,
                                // and the loop continues with the next file.
                                if (file.length() > emeteraiUploadMax) {
                                    Alert alert = new Alert(Alert.AlertType.ERROR);
                                    alert.setTitle("Error Dialog");
                                    alert.setHeaderText(null);
                                    alert.setContentText("File " + file.getName() + " exceed the maximum size of 50MB.");

                                    alert.showAndWait();
                                } else {

                                    objectSelected++;

                                    String inputFileName;
                                    String outputFileName;
                                    // The output keeps the input file's name inside the output
                                    // folder; for example, a.pdf read from /in is written as
                                    // /out/a.pdf.
                                    if (SystemUtils.IS_OS_WINDOWS) {
                                        inputFileName = options.getFolderInputPDF() + "\\" + file.getName();
                                        outputFileName = options.getFolderOutputPDF() + "\\" + file.getName();
                                    } else {
                                        inputFileName = options.getFolderInputPDF() + "/" + file.getName();
                                        outputFileName = options.getFolderOutputPDF() + "/" + file.getName();
                                    }

                                    Date date = new Date();
                                    String uuid = UUID.randomUUID().toString();
                                    EmateraiUploadModel emateraiUploadModel = new EmateraiUploadModel();
                                    try {
                                        // Reads and base64-encodes the whole file in memory. A
                                        // read failure is only logged, and the record is still
                                        // stored.
                                        emateraiUploadModel.setDocument(encodeFileToBase64Binary(inputFileName));
                                    } catch (IOException ex) {
                                        LOG.error(ex.getMessage());
                                    }

                                    // ----------------------------------------------------------------------
                                    // BULK USAGE
                                    EmateraiStoreModel emateraiStoreModel = new EmateraiStoreModel();

                                    emateraiStoreModel.setReference_id(uuid);

                                    emateraiStoreModel.setName(options.getUsername());
                                    emateraiStoreModel.setEmail(options.getEmail());
                                    emateraiStoreModel.setFilename(inputFileName);
                                    emateraiStoreModel.setFileout(outputFileName);
                                    emateraiStoreModel.setSync(0);
                                    emateraiStoreModel.setUpload(0);
                                    emateraiStoreModel.setMessage("Ready To Upload");
                                    // Bulk records carry the chosen template's name instead of
                                    // FREE.
                                    emateraiStoreModel.setTemplate(cbTemplate.getValue());
                                    emateraiStoreModel.setDateinsert(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
                                    emateraiStoreModel.setJnsDok(cbDocumentType.getValue());
                                    emateraiStoreModel.setDoctype(cbDocumentType.getValue());
                                    // X and page come from the template, while Y uses the
                                    // converted value computed before the loop.
                                    emateraiStoreModel.setPosx(templateEmeterai.getPosx());
                                    emateraiStoreModel.setPosy(yNew);
                                    emateraiStoreModel.setPage(templateEmeterai.getPage());
                                    emateraiStoreModel.setCode(0);
                                    
                                    // SQLITE Store
                                    databaseRepository.storeEmateraiToDatabase(emateraiStoreModel);
                                    
                                }

                            }
                        }

                        // Reset for another usage
                        panePreview.setVisible(false);
                        panePreviewBulk.setVisible(false);
                        rbBulk.setVisible(true);
                        rbSingle.setVisible(true);
                        lblInput.setVisible(false);
                        lblOutput.setVisible(false);
                        btnSaveFile.setVisible(false);
                        rbSingle.setSelected(false);
                        rbBulk.setSelected(false);

                        // Show Result
                        Parent root = FXMLLoader.load(App.class.getResource("FXML_Status_Emeterai.fxml"));
                        Scene scene = new Scene(root);
                        Stage stage2 = new Stage();
                        stage2.initModality(Modality.APPLICATION_MODAL);
                        stage2.initStyle(StageStyle.UNDECORATED);
                        stage2.setScene(scene);
                        stage2.show();

                        // Call requestFocus() to give focus to some other element in the main Scene
                        root.requestFocus();
                    }
                }
            }
        }
    }

    @FXML
    private void btnSaveFileOnclick(MouseEvent event) {
        File outputFile;

        // Save file for Single
        if (rbSingle.isSelected()) {
            FileChooser fileChooser = new FileChooser();
            FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("PDF files (*.pdf)", "*.PDF", "*.pdf");
            fileChooser.getExtensionFilters().addAll(extFilter);
            outputFile = fileChooser.showSaveDialog(btnOpenFile.getScene().getWindow());

            if (outputFile != null) {
                options.setOutputPDF(outputFile.getAbsolutePath());
                lblOutput.setText(outputFile.getAbsolutePath());
                lblOutput.setTooltip(new Tooltip(outputFile.getAbsolutePath()));
            }
        } else if (rbBulk.isSelected()) {
            Window stage = btnOpenFile.getScene().getWindow();

            // Select folder PDF output
            DirectoryChooser directoryChooser = new DirectoryChooser();
            directoryChooser.setTitle("Select Document E-Meterai Folder");
            // A cancelled dialog leaves the earlier output folder in place.
            outputFile = directoryChooser.showDialog(stage);

            if (outputFile != null) {
                options.setFolderOutputPDF(outputFile.getAbsolutePath());
                lblOutput.setText(outputFile.getAbsolutePath());
                lblOutput.setTooltip(new Tooltip(options.getFolderOutputPDF()));
            }
        }
    }

    /**
     * Returns the file's bytes as base64 text, which is about 4/3 of the input size (3 bytes
     * become 4 characters). Base64 output is pure ASCII, so decoding it as US-ASCII loses nothing.
     */
    private static String encodeFileToBase64Binary(String fileName) throws IOException {
        File file = new File(fileName);
        byte[] bytes = Base64.encodeBase64(FileUtils.readFileToByteArray(file));
        return new String(bytes, StandardCharsets.US_ASCII);
    }

    @FXML
    private void btnPreviewBulkDocumentOnclick(MouseEvent event) throws IOException {

        if (cbTemplate.getSelectionModel().getSelectedIndex() == -1) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Error Dialog");
            alert.setHeaderText(null);
            alert.setContentText("Please Select Template");

            alert.showAndWait();
        } else {

            // The template name is put into the shared options before the bulk preview window is
            // loaded.
            options.setTemplatename(cbTemplate.getValue());

            // Open the preview document
            Parent root = FXMLLoader.load(App.class.getResource("FXML_PreviewBulk.fxml"));
            Scene scene = new Scene(root);
            Stage stage2 = new Stage();
            stage2.initModality(Modality.APPLICATION_MODAL);
            stage2.initStyle(StageStyle.UNDECORATED);
            stage2.setScene(scene);
            stage2.show();

            // Call requestFocus() to give focus to some other element in the main Scene
            root.requestFocus();

        }

    }

    /**
     * Builds a new task each call, because a JavaFX Task can run only once. On HTTP 200, the
     * document type list is replaced by each element's "nama" value. Any other status replaces the
     * list with one message item and shows the reload button. The result is always true.
     */
    public Task getDocumentType() {
        return new Task() {
            @Override
            protected Object call() throws Exception {
                // The task runs on its own thread, so every change to the controls goes through
                // Platform.runLater onto the FX thread.
                Platform.runLater(() -> progressUpload.setVisible(true));
                // A new client is built on each run. The 10-second limit covers only connecting;
                // the request sets no overall timeout, so a stalled response keeps the task
                // waiting.
                HttpClient httpClient = HttpClient.newBuilder().version(HttpClient.Version.HTTP_2).connectTimeout(Duration.ofSeconds(10)).build();

                // The bearer token is read from options when the task runs, so a reload uses the
                // current token.
                HttpRequest httpRequest = HttpRequest.newBuilder()
                        .GET()
                        .uri(URI.create(GlobalVariable.getUrlEmateraiDocType()))
                        .setHeader("User-Agent", "VIDA Desktop HTTP Client") // add request header
                        .setHeader("Application-Id", "VIDASign Desktop Application")
                        .setHeader("Authorization", "Bearer " + options.getAccessToken())
                        .build();

                
                HttpResponse<String> httpResponse = null;
                try {
                    // An IOException leaves call and fails the task. The progress-hiding step near
                    // the end then never runs, and the reload button stays as it was.
                    httpResponse = httpClient.send(httpRequest, HttpResponse.BodyHandlers.ofString());
                } catch (InterruptedException ex) {
                    LOG.error(ex.getMessage());
                }

                // Extract response Status code & response body
                if (httpResponse.statusCode() == 200) {
                    ObjectMapper objectMapper = new ObjectMapper();
                    JsonFactory factory = objectMapper.getFactory();
                    String objectData = httpResponse.body();
                    JsonParser jsonParser = null;
                    try {
                        jsonParser = factory.createParser(objectData);
                    } catch (IOException ex) {
                        LOG.error(ex.getMessage());
                    }
                    JsonNode jsonNode = null;
                    try {
                        jsonNode = objectMapper.readTree(jsonParser);
                    } catch (IOException ex) {
                        LOG.error(ex.getMessage());
                    }

                    // A body that is not a JSON array leaves the list unchanged.
                    if (jsonNode.isArray()) {
                        // The list is cleared so a reload replaces the error item or the earlier types.
                        Platform.runLater(() -> cbDocumentType.getItems().clear());
                        // Each item is posted in its own runLater. These run in posting order
                        // after the clear, so the combo box keeps the order of the response.
                        for (JsonNode objectNode : jsonNode) {
                            // get value by field
                            String doctype = objectNode.get("nama").asText();
                            Platform.runLater(() -> cbDocumentType.getItems().add(doctype));
                        }
                    }
                } else {
                    // Server did not answer with 200: offer a reload

                    Platform.runLater(() -> {
                        btnReload.setVisible(true);
                        cbDocumentType.getItems().clear();
                        cbDocumentType.getItems().add("Error to load the document type.\nPlease click the reload button");
                    });
                }
                // Posted after the list updates, so the indicator hides only after they have been
                // applied.
                Platform.runLater(() -> progressUpload.setVisible(false));
                return true;
            }

        };
    }

    @FXML
    private void btnReloadOnclick(MouseEvent event) {
        // Each click starts a new task on a new thread; a click during a running load starts a
        // second load alongside it.
        getDocTypeWorker = getDocumentType();
        new Thread(getDocTypeWorker).start();
    }
}
