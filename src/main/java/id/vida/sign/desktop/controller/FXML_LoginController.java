/*
 * Handles the login window. On login, when the shared options report an SSO login, it opens the
 * main view in a transparent, borderless stage that can be dragged by its content, then hides the
 * login window. Exit ends the process.
 */
package id.vida.sign.desktop.controller;

import com.jfoenix.controls.JFXButton;

import id.vida.sign.desktop.App;
import id.vida.sign.desktop.bean.ParameterBean;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class FXML_LoginController implements Initializable {

    private static ParameterBean options = ParameterBean.getInstance();

    @FXML
    private JFXButton btnLogin;
    @FXML
    private JFXButton btnExit;

    /**
     * The press point inside the scene, kept from the mouse-press event for the drag events that
     * follow.
     */
    private double xOffset = 0;
    private double yOffset = 0;

    @Override
    public void initialize(URL url, ResourceBundle rb) {

    }

    @FXML
    private void btnLoginOnClick(MouseEvent event) throws IOException {
        // When isLoginSSO is false, the click does nothing.
        if (options.isLoginSSO()) {
                Parent root = FXMLLoader.load(App.class.getResource("FXML_Main.fxml"));
                Scene scene = new Scene(root);    
                scene.setFill(Color.TRANSPARENT);
                Stage stage = new Stage();

            //grab your root here
            root.setOnMousePressed(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    xOffset = event.getSceneX();
                    yOffset = event.getSceneY();
                }
            });

            //move around here
            root.setOnMouseDragged(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    // Keeps the grabbed point under the pointer: pressed at scene (40, 10) with
                    // the pointer at screen (500, 300), the stage moves to (460, 290).
                    stage.setX(event.getScreenX() - xOffset);
                    stage.setY(event.getScreenY() - yOffset);
                }
            });
            
            // A transparent style with a transparent scene fill shows no system frame, so these
            // drag handlers are the only way to move the window.
            stage.initStyle(StageStyle.TRANSPARENT);

            stage.setScene(scene);
            stage.show();

            // Call requestFocus() to give focus to some other element in the main Scene
            root.requestFocus();

            ((Node) (event.getSource())).getScene().getWindow().hide();
        }

    }

    @FXML
    private void btnExitOnClick(MouseEvent event) {
        System.exit(0);
    }

}
