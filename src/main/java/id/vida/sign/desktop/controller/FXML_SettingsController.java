/*
 * Runs the settings window. It fetches the quota balance from a remote service and shows it,
 * guards the template window behind an admin password pane, and opens the profile, report and
 * status windows as separate modal stages. The balance fetch runs on
 * DatabaseRepository.executorService and posts every UI change back with Platform.runLater,
 * swapping a spinner with the balance label. A fetch runs once on load and again each time the
 * window regains focus. The password pane is a hidden overlay in this same view; the template
 * button shows it, and exit or a correct password hides it.
 */
package id.vida.sign.desktop.controller;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jfoenix.controls.JFXButton;

import id.vida.sign.desktop.App;
import id.vida.sign.desktop.bean.ParameterBean;
import id.vida.sign.desktop.repository.DatabaseRepository;
import id.vida.sign.desktop.types.GlobalVariable;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FXML_SettingsController implements Initializable {

    private static ParameterBean options = ParameterBean.getInstance();
    private static DatabaseRepository databaseRepository = DatabaseRepository.getInstance();
    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
    @FXML
    private Label lblBalance;
    @FXML
    private JFXButton btnUserProfile;
    @FXML
    private JFXButton btnTemplate;
    @FXML
    private JFXButton btnReport;
    @FXML
    private Pane panePassword;
    @FXML
    private PasswordField inputPassword;
    @FXML
    private JFXButton btnProceed;
    @FXML
    private Label lblErroPassword;
    @FXML
    private JFXButton btnExit;
    Task getQuota;
    @FXML
    private JFXButton btnSyncLog;
    @FXML
    private ProgressIndicator progressBalance;
    private Scene scene;
    /**
     * Static, so it belongs to the class: once any instance has registered the focus listener,
     * later instances of this controller skip that step and fetch the quota only on load.
     */
    private static boolean initialized = false;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Deferred because lblBalance is not yet in a scene while initialize runs; the runnable
        // also hides the password pane before the first fetch.
        javafx.application.Platform.runLater(() -> {
            panePassword.setVisible(false);
            getQuotaTask();
            // refresh the quota each time the window gains focus; listener is registered only once
            if (!initialized) {
                lblBalance.getScene().getWindow().focusedProperty().addListener((observable, oldValue, newValue) -> {
                    if (newValue) {
                        getQuotaTask();
                    }
                });
                initialized = true;
            }
        });
    }

    @FXML
    private void btnUserProfileOnClick(MouseEvent event) throws IOException {
        // Each click builds a new undecorated, application-modal stage, which blocks input to the
        // app's other windows until it closes; requestFocus moves keyboard focus into the loaded
        // content.
        Parent parent = FXMLLoader.load(App.class.getResource("FXML_Profile.fxml"));
        Scene scene = new Scene(parent);
        Stage stage = new Stage();
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(StageStyle.UNDECORATED);
        stage.setScene(scene);
        stage.show();
        parent.requestFocus();
    }

    @FXML
    private void btnTemplateOnClick(MouseEvent event) throws IOException {
        // Both fields are cleared on every open so a previous attempt or error message does not
        // show again.
        inputPassword.setText("");
        lblErroPassword.setText("");
        panePassword.setVisible(true);
    }

    @FXML
    private void btnReportOnClick(MouseEvent event) throws IOException {
        Parent parent = FXMLLoader.load(App.class.getResource("FXML_Report.fxml"));
        Scene scene = new Scene(parent);
        Stage stage = new Stage();
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(StageStyle.UNDECORATED);
        stage.setScene(scene);
        stage.show();
        parent.requestFocus();
    }

    @FXML
    private void btnProceedOnClick(MouseEvent event) throws IOException {
        // Only an exact, case-sensitive match with the adminPassword setting opens the template
        // window. Otherwise the pane stays open with the error text.
        if (inputPassword.getText().equals(GlobalVariable.getAdminPassword())) {
            panePassword.setVisible(false);
            Parent parent = FXMLLoader.load(App.class.getResource("FXML_Template.fxml"));
            Scene scene = new Scene(parent);
            Stage stage = new Stage();
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.initStyle(StageStyle.UNDECORATED);
            stage.setScene(scene);
            stage.show();
            parent.requestFocus();
        } else {
            lblErroPassword.setText("Please contact your Administrator");
        }
    }

    @FXML
    private void btnExitOnClick(MouseEvent event) {
        // Only hides the overlay pane; the settings window itself stays open.
        panePassword.setVisible(false);
    }

    /**
     * Runs off the FX thread and blocks on client.send for up to the 10-second request timeout,
     * with a fresh HttpClient built on each call. The spinner is shown first, and on success the
     * label replaces it with the quota text.
     */
    private void getQuota() {
        javafx.application.Platform.runLater(() -> {
            progressBalance.setVisible(true);
            lblBalance.setVisible(false);
        });

        HttpClient client = HttpClient.newBuilder()
                .version(HttpClient.Version.HTTP_2)
                .connectTimeout(Duration.ofSeconds(10))
                .build();

        // The bearer token is read from options on each call, so a token changed between fetches
        // is used on the next focus.
        HttpRequest request = HttpRequest.newBuilder()
                .GET()
                .uri(URI.create(GlobalVariable.getUrlEmateraiQuota()))
                .setHeader("User-Agent", "Acme Desktop HTTP Client")
                .setHeader("Application-Id", "AcmeSign Desktop Application")
                .setHeader("Authorization", "Bearer " + options.getAccessToken())
                .timeout(Duration.ofSeconds(10))
                .build();

        LOG.info("[{}] {}", request.method(), request.uri());

        // On interruption or an I/O error the method returns early. After an I/O error (a network
        // failure or timeout) the spinner gives way to the last balance shown.
        HttpResponse<String> response = null;
        try {
            response = client.send(request, HttpResponse.BodyHandlers.ofString());
            LOG.info("[{}] {}", response.statusCode(), response.body());
        } catch (InterruptedException ex) {
            LOG.info("Get Quota : " + ex.getMessage());
            return;
        } catch (IOException ex) {
            LOG.info("Get Quota : " + ex.getMessage());
            javafx.application.Platform.runLater(() -> {
                progressBalance.setVisible(false);
                lblBalance.setVisible(true);
            });
            return;
        }
        // Only HTTP 200 goes on to parsing; any other status is logged, and the spinner stays
        // visible with the label hidden.
        int statusCode = response.statusCode();
        if (statusCode == 200) {
            ObjectMapper mapper = new ObjectMapper();
            JsonFactory factory = mapper.getFactory();
            String body = response.body();
            JsonParser parser = null;
            try {
                parser = factory.createParser(body);
            } catch (IOException ex) {
                LOG.info("Get Quota : " + ex.getMessage());
            }
            JsonNode node = null;
            try {
                node = mapper.readTree(parser);
            } catch (IOException ex) {
                LOG.info("Get Quota : " + ex.getMessage());
                return;
            }

            // The body carries its own responseCode, which is compared to the text 200 ignoring
            // case; any other value logs the body's message and returns with the spinner still
            // showing.
            if (!node.get("responseCode").asText().equalsIgnoreCase("200")) {
                LOG.info("Get Quota : " + node.get("message").asText());
                return;
            }

            // asText() gives the quota in the form the JSON holds it, so a numeric 150 is shown as
            // 150.
            String quota = node.get("quota").asText();
            // quota is an effectively final local, which is what lets the lambda carry it over to
            // the FX thread.
            javafx.application.Platform.runLater(() -> {
                progressBalance.setVisible(false);
                lblBalance.setVisible(true);
                lblBalance.setText(quota);
            });
        } else {
            LOG.info("Error Get Quota : " + statusCode);
        }
    }

    private void getQuotaTask() {
        // Each call submits a separate job to the shared executor, and getQuota does its own
        // hand-off to the FX thread, so this method returns at once.
        DatabaseRepository.executorService.execute(() -> {
            getQuota();
        });
    }

    @FXML
    private void btnSyncLogOnClick(MouseEvent event) throws IOException {
        Parent parent = FXMLLoader.load(App.class.getResource("FXML_Status_Emeterai.fxml"));
        Scene scene = new Scene(parent);
        Stage stage = new Stage();
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(StageStyle.UNDECORATED);
        stage.setScene(scene);
        stage.show();
        parent.requestFocus();
    }
}
