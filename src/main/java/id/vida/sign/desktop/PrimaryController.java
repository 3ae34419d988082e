/*
 * FXML handler that swaps the scene root to secondary.fxml.
 */
package id.vida.sign.desktop;

import java.io.IOException;

import javafx.fxml.FXML;

public class PrimaryController {

    @FXML
    private void switchToSecondary() throws IOException {
        App.setRoot("secondary");
    }
}
