/*
 * Builds a demo window that renders Font Awesome icons three ways: ten toggle buttons whose
 * graphics are built by hand, ten toggle buttons from the icon factory, and one 3em icon for every
 * FontAwesomeIcon constant. All of these sit in a FlowPane inside a ScrollPane. The window title
 * shows the constant count.
 */
package de.jensd.fx.glyphs.fontawesome.demo;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;
import de.jensd.fx.glyphs.fontawesome.utils.FontAwesomeIconFactory;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;

/**
 * Demo application for {@link FontAwesomeIcon}s
 *
 */
public class FontAwesomeIconsDemoApp extends Application {

    /**
     * {@inheritDoc}
     */
    @Override
    public void start(Stage primaryStage) throws Exception {
        // Hbox with FontAwesomeIconView as graphic
        HBox fawItemsContainer = new HBox();
        // A JavaFX node can have only one parent, so each button gets its own new icon view rather
        // than sharing one.
        for (int i = 0; i < 10; i++) {
            ToggleButton toggleButton = new ToggleButton();
            FontAwesomeIconView fontAwesomeIconView = new FontAwesomeIconView(FontAwesomeIcon.ANGELLIST);
            // GRAPHIC_ONLY drops the text area, so the button is sized around the icon alone.
            toggleButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            toggleButton.setGraphic(fontAwesomeIconView);
            fawItemsContainer.getChildren().add(toggleButton);
        }
        // Hbox with FontAwesomeIcon from factory
        HBox gliFactoryItemsContainer = new HBox();
        for (int i = 0; i < 10; i++) {
            // The factory builds the same kind of button, with empty text and a 2em size, so the
            // two rows can be compared.
            ToggleButton toggleButton = FontAwesomeIconFactory.get().createIconToggleButton(FontAwesomeIcon.ANGELLIST, "", "2em");
            gliFactoryItemsContainer.getChildren().add(toggleButton);
        }

        // 3-pixel horizontal and vertical gaps between children.
        FlowPane flowPane = new FlowPane(3, 3);
        flowPane.getChildren().add(fawItemsContainer);
        flowPane.getChildren().add(gliFactoryItemsContainer);
        // One node per enum constant, so the pane's height grows with the icon set; the ScrollPane
        // makes it reachable.
        for (FontAwesomeIcon value : FontAwesomeIcon.values()) {
            flowPane.getChildren().add(FontAwesomeIconFactory.get().createIcon(value, "3em"));

        }
        primaryStage.setScene(new Scene(new ScrollPane(flowPane), 500, 500));
        primaryStage.setTitle("FontAwesomeFX: FontAwesomeIcons Demo: " + FontAwesomeIcon.values().length + " Icons");
        primaryStage.show();
    }


    
    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {

        launch(args);
    }
}
