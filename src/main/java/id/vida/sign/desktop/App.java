/*
 * Desktop client entry point. main reads a profile from a classpath properties file, sets global
 * URLs and a Keycloak client for it, then launches JavaFX. start connects to the database: on
 * failure it shows an error and exits. Otherwise it starts four periodic background services and
 * shows the login FXML in an undecorated, draggable window. The static scene lets controllers swap
 * roots through setRoot.
 */
package id.vida.sign.desktop;

import id.vida.sign.desktop.bean.ParameterBean;
import id.vida.sign.desktop.repository.DatabaseRepository;
import id.vida.sign.desktop.scheduler.GetDocumentScheduler;
import id.vida.sign.desktop.scheduler.LoginScheduler;
import id.vida.sign.desktop.scheduler.UploadDocumentScheduler;
import id.vida.sign.desktop.scheduler.WebPortalScheduler;
import id.vida.sign.desktop.types.GlobalVariable;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.util.Properties;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.concurrent.ScheduledService;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JavaFX App
 */
public class App extends Application {

    // Instantiasi var Database
    private static DatabaseRepository databaseRepository = DatabaseRepository.getInstance();
    // Instantiasi var Global
    private static ParameterBean options = ParameterBean.getInstance();

    /**
     * The logger is named after the enclosing class via the method-handle lookup, without writing
     * the class name.
     */
    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
    /**
     * Where inside the scene the mouse was pressed, so a drag keeps that point under the cursor.
     */
    private double xOffset = 0;
    private double yOffset = 0;

    /**
     * Static so the static setRoot can reach it. It stays null until start succeeds, so an earlier
     * setRoot call throws NullPointerException.
     */
    private static Scene scene;

    @Override
    public void start(Stage stage) throws IOException, ClassNotFoundException {

        // Connect DATABASE
        if (!databaseRepository.connectDatabase()) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Error Dialog");
            alert.setHeaderText(null);
            alert.setContentText("Database Not Found !!");
            // showAndWait blocks until the user closes the dialog, so the exit below runs only
            // afterwards.
            alert.showAndWait();

            Platform.exit();
        } else {
            //--------------------
            //  START ASYNC UPLOAD
            //--------------------

            ScheduledService scheduledServiceGetDocument = new GetDocumentScheduler();
            // Each service reruns its task after every period: documents every 5 seconds, login
            // every 3 minutes, web portal every minute. All start before the login window appears.
            scheduledServiceGetDocument.setPeriod(Duration.seconds(5));
            scheduledServiceGetDocument.start();

            ScheduledService scheduledServiceUploadDocument = new UploadDocumentScheduler();
            scheduledServiceUploadDocument.setPeriod(Duration.seconds(5));
            scheduledServiceUploadDocument.start();

            ScheduledService scheduledServiceLogin = new LoginScheduler();
            scheduledServiceLogin.setPeriod(Duration.minutes(3));
            scheduledServiceLogin.start();

            ScheduledService scheduledServiceWebPortal = new WebPortalScheduler();
            scheduledServiceWebPortal.setPeriod(Duration.minutes(1));
            scheduledServiceWebPortal.start();

            // The relative name resolves against App's package.
            Parent root = FXMLLoader.load(getClass().getResource(
                    "FXML_Login.fxml"));

            // Remove window decorations
            stage.initStyle(StageStyle.UNDECORATED);

            // Let the undecorated window be dragged by its content
            root.setOnMousePressed((MouseEvent event) -> {
                xOffset = event.getSceneX();
                yOffset = event.getSceneY();
            });
            root.setOnMouseDragged((MouseEvent event) -> {
                // Screen position minus the press offset moves the window with the cursor. Pressed
                // at scene (40,10) and dragged to screen (500,300), the stage moves to (460,290).
                stage.setX(event.getScreenX() - xOffset);
                stage.setY(event.getScreenY() - yOffset);
            });

            scene = new Scene(root);
            stage.setScene(scene);
            stage.show();

            // Focus goes to the root instead of the first focusable control.
            root.requestFocus();
        }
    }

    /**
     * Package-private so controllers in this package can switch screens; "secondary" loads
     * secondary.fxml beside App.
     */
    static void setRoot(String fxml) throws IOException {
        scene.setRoot(loadFXML(fxml));
    }

    private static Parent loadFXML(String fxml) throws IOException {
        FXMLLoader fxmlLoader = new FXMLLoader(App.class.getResource(fxml
                + ".fxml"));

        return fxmlLoader.load();
    }

    /**
     * Loads via the class loader, so the name is from the classpath root with no leading slash.
     * Returns null when the resource is absent; if reading fails, the stack trace is printed and a
     * possibly empty Properties is returned.
     */
    public static Properties loadProperties(String fileName) {

        Properties prop = new Properties();
        //Grab reference to active classLoader
        try (InputStream input = App.class.getClassLoader().getResourceAsStream(fileName)) {

            if (input == null) {
                LOG.error("Sorry, unable to find " + fileName);
                return null;
            }
            //load a properties file from class path
            prop.load(input);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return prop;
    }

    public static void main( String[] args ) {
        String profile = "prod";
        Properties props = loadProperties("META-INF/config.properties");
        if(props != null){
            // If the file exists but lacks a "profile" key, profile becomes null rather than
            // staying "prod".
            profile = props.getProperty("profile");
        }
        LOG.debug("profile: {}", profile);
        // Runs before launch, so profile-specific URLs and the Keycloak client exist before any
        // window or scheduler uses them.
        GlobalVariable.initialize(profile);
        options.setKeycloak(profile);
        LOG.debug("Estamp URL: " + GlobalVariable.getUrlEstamp());
        LOG.debug("Web Portal URL: " + GlobalVariable.getUrlWebPortal());
        LOG.debug("SSO URL: " + GlobalVariable.getSsoUrl());
        LOG.debug("Upload PDF URL: " + GlobalVariable.getUrlUploadPDF());
        launch(args);
    }

}
