/*
 * Hosts the main window's content pane and swaps what it shows. The welcome view is loaded in
 * initialize, and the e-meterai and settings buttons each load their view from FXML into the same
 * pane, replacing whatever was there. Each click loads the view anew, so earlier view state is not
 * kept. Exit ends the process.
 */
package id.vida.sign.desktop.controller;

import com.jfoenix.controls.JFXButton;

import id.vida.sign.desktop.App;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;

public class FXML_MainController implements Initializable {

    @FXML
    private JFXButton btnOpenEmaterai;
    @FXML
    private Pane pane;
    @FXML
    private JFXButton btnExit;
    @FXML
    private JFXButton btnSettings;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {
            // A failed load is caught and ignored, and the pane keeps the content defined in FXML.
            Parent fxml = FXMLLoader.load(App.class.getResource("FXML_Welcome.fxml"));
            // This removes nothing; setAll on the next line replaces every child by
            // itself.
            pane.getChildren().removeAll();
            pane.getChildren().setAll(fxml);

        } catch (IOException e) {

        }
    }

    @FXML
    private void btnExitOnClick(MouseEvent event) {
        System.exit(0);
    }

    @FXML
    private void btnOpenEmateraiOnclick(MouseEvent event) throws IOException {
        // Loading again rebuilds the screen, which starts a new document-type fetch through its
        // initialize.
        Parent fxml = FXMLLoader.load(App.class.getResource("FXML_EmateraiSign.fxml"));
        pane.getChildren().removeAll();
        pane.getChildren().setAll(fxml);
    }

    @FXML
    private void btnSettingsOnClick(MouseEvent event) throws IOException {

        // Open Setting
        Parent fxml = FXMLLoader.load(App.class.getResource("FXML_Settings.fxml"));
        pane.getChildren().removeAll();
        pane.getChildren().setAll(fxml);
    }

}
