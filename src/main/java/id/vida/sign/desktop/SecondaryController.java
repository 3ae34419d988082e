/*
 * FXML handler that swaps the scene root to primary.fxml.
 */
package id.vida.sign.desktop;

import java.io.IOException;

import javafx.fxml.FXML;

public class SecondaryController {

    @FXML
    private void switchToPrimary() throws IOException {
        App.setRoot("primary");
    }
}
