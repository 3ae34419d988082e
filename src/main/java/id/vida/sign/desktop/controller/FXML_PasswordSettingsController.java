/*
 * Backs a view with a password field between exit and proceed buttons; FXML injects the three
 * controls and binds the two click handlers by name, and loading the view runs nothing further.
 */
package id.vida.sign.desktop.controller;

import com.jfoenix.controls.JFXButton;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.PasswordField;
import javafx.scene.input.MouseEvent;

public class FXML_PasswordSettingsController implements Initializable {

    @FXML
    private JFXButton btnExit;
    @FXML
    private PasswordField inputPassword;
    @FXML
    private JFXButton btnProceed;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }

    @FXML
    private void btnExitOnClick(MouseEvent event) {
    }

    @FXML
    private void btnProceedOnClick(MouseEvent event) {
    }
}
