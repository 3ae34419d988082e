/*
 * Copies the username, email and group name from the shared ParameterBean into three labels when
 * the view loads, and closes the window holding the exit button when that button is clicked.
 */
package id.vida.sign.desktop.controller;

import com.jfoenix.controls.JFXButton;

import id.vida.sign.desktop.bean.ParameterBean;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

public class FXML_ProfileController implements Initializable {

    private static ParameterBean options = ParameterBean.getInstance();
    @FXML
    private JFXButton btnExit;
    @FXML
    private Label lblUsername;
    @FXML
    private Label lblEmail;
    @FXML
    private Label lblGroup;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The values are read only at load, so later changes to options do not refresh a window
        // that is already open.
        lblUsername.setText(options.getUsername());
        lblEmail.setText(options.getEmail());
        lblGroup.setText(options.getGroupname());
    }

    @FXML
    private void btnExitOnClick(MouseEvent event) {
        Stage stage = (Stage) ((Node) event.getSource()).getScene().getWindow();
        stage.close();
    }

}
