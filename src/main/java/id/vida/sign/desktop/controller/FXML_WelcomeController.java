/*
 * JavaFX controller whose initialize hook ignores its location and bundle, so the bound view needs
 * no setup at load.
 */
package id.vida.sign.desktop.controller;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;

public class FXML_WelcomeController implements Initializable {
    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }
}
