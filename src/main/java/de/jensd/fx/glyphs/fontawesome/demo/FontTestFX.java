package de.jensd.fx.glyphs.fontawesome.demo;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.text.Font;
import javafx.stage.Stage;

public class FontTestFX extends Application {
    
    private void loadFont(String fileName) {
        // The path names a classpath resource: the icon font ships in the library's jar.
        Font.loadFont(getClass().getResourceAsStream(fileName), 16);
    }

    @Override
    public void start(Stage primaryStage) {
        // Read from the class path.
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
