package de.jensd.fx.glyphs.fontawesome.demo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.text.Font;
import javafx.stage.Stage;

public class FontTestFX extends Application {
    
    private void loadFont(String fileName) {
        try {
            // The path is opened as a file-system path, not as a classpath resource.
            Font.loadFont(new FileInputStream(new File(fileName)), 16);
        } catch (FileNotFoundException ex) {
        }
    }

    @Override
    public void start(Stage primaryStage) {
        // Read only if a file exists at this path on disk; if none does, nothing is loaded and no
        // error is shown.
        final String resource = "/de/jensd/fx/glyphs/fontawesome/fontawesome-webfont.ttf";

        loadFont(resource);
        loadFont(resource);

        // Exits right after loading; no window is ever shown.
        Platform.exit();
    }

   
    public static void main(String[] args) {
        launch(args);
    }
}
