package com.gluonhq.impl.charm.glisten.control.skin;

import com.gluonhq.charm.glisten.control.AutoCompleteTextField;
import com.gluonhq.charm.glisten.layout.layer.PopupView;

import java.util.Collections;
import java.util.List;

import javafx.animation.PauseTransition;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

/**
 * This class shows a popup containing search results below a text input field. The
 * {@link AutoCompleteTextField}'s completer function is called with the text input
 * field's current value on a background thread. This class presents the results to the
 * user and lets them select one of them, at which point the value is injected into the
 * text input field.
 */
public class AutoCompletePopupSkin<T> extends AutoCompleteSkinBase {

    /**
     * The key in the text field's properties under which the selected result is stored.
     */
    public static final String VALUE_PROPERTY_KEY = "setValue";

    /**
     * A userData value that identifies the default result node factory.
     */
    public static final String DEFAULT_FACTORY_USER_DATA = "defaultResultNodeFactory";

    private final PopupView popup;
    private final VBox popupContent;

    // set while a selected result is being applied, so that no search is started meanwhile
    private boolean itemSelected;

    // the search running in the background, cancelled when a newer one starts
    private Task searchTask;

    /**
     * Each text change but a picked result's restarts the pause, so in SEARCH_AUTOMATICALLY mode a
     * search runs only once typing has stopped for the wait duration. That duration is read once,
     * when the skin is created.
     */
    public AutoCompletePopupSkin(final AutoCompleteTextField<T> autoCompleteTextField) {
        super(autoCompleteTextField);

        final PauseTransition pause = new PauseTransition(autoCompleteTextField.getCompleterWaitDuration());
        pause.setOnFinished(event -> {
            autoCompleteTextField.search();
        });
                
        // a vbox holds the result nodes in the popup
        popupContent = new VBox();
        popupContent.getStyleClass().add("popup-content");
        
        popup = new PopupView(autoCompleteTextField, popupContent) {

            @Override
            protected boolean useContentSize() {
                return false;
            }
        };
        popup.getStyleClass().add("auto-complete-popup");

        // hide again right away if there is no text or the field is no longer focused
        popup.setOnShown(e -> {
            // The popup is shown only after a background search finishes. By then the text may
            // have been cleared or focus lost, so this check is repeated here.
            if (textInputControl.getText().isEmpty() || !textInputControl.isFocused()) {
            popup.hide();
        }
        });

        textInputControl.textProperty().addListener((observable, oldText, newText) -> {
            if (itemSelected) {
                // the text of a picked result starts no search, and drops one still waiting
                pause.stop();
            } else if (autoCompleteTextField.getCompleterMode() == AutoCompleteTextField.CompleterMode.SEARCH_AUTOMATICALLY) {
                pause.playFromStart();
            }
        });
        
        textInputControl.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue) {
                popup.hide();
            }
        });
        
        autoCompleteTextField.addEventHandler(AutoCompleteTextField.AutoCompleteEvent.ON_SEARCH, (EventHandler<AutoCompleteTextField.AutoCompleteEvent>)event -> {
            if (!itemSelected) {
            searchInBackground();
            }
        });
    }

    /**
     * Runs the completer on a new daemon thread, so a slow completer cannot block the UI or keep
     * the JVM alive. Each search starts its own task and cancels the previous one, so the results
     * of older text never replace newer ones.
     */
    private void searchInBackground() {
        AutoCompleteTextField completerField = (AutoCompleteTextField<T>) textInput;
        final Task task = new Task() {
            protected List<T> computeResults() {
                // Empty text never reaches the completer. The empty list leads to the popup being
                // hidden.
                if (completerField.getText().isEmpty()) {
                    return Collections.emptyList();
                }
                return (List<T>) completerField.getCompleter().apply(completerField.getText());
            }
            
            @Override
            protected Object call() throws Exception {
                return computeResults();
            }
        };
        // The success handler runs on the JavaFX Application Thread, so the popup may be changed
        // here. If the completer throws, the task fails and the popup is left unchanged.
        task.setOnSucceeded((EventHandler<WorkerStateEvent>)event -> {
            if (((List<T>)task.getValue()).isEmpty()) {
                popup.hide(); 
            } else {
                showResults(completerField, (List<T>)task.getValue());
            }
        });
        
        if (searchTask != null) {
            searchTask.cancel();
        }
        searchTask = task;
        Thread backgroundThread = new Thread(task);
        backgroundThread.setDaemon(true);
        backgroundThread.start();
    }
    
    private void showResults(AutoCompleteTextField<T> acTxtField, List<T> values) {
        popupContent.getChildren().clear();
        Node n;
        // The popup is as wide as the field and offset by the field's preferred height, so it
        // opens just below the field.
        double width = textInput.getBoundsInLocal().getWidth();
        double height = textInput.prefHeight(width);
        popup.setVerticalOffset(height);
        popup.setPrefWidth(width);
        for (final T value : values) {
            n = acTxtField.getResultNodeFactory().apply(value);
            // Only nodes marked by the default factory are padded. For example, field padding of 8
            // left and 8 right gives "-fx-padding: 0 7.0 0 9.0;".
            if (DEFAULT_FACTORY_USER_DATA.equals(n.getUserData())) {
                Insets padding = textInputControl.getPadding();
                n.setStyle("-fx-padding: 0 " + (padding.getRight()-1) + " 0 " + (padding.getLeft()+1) + ";");
        }
            n.setOnMousePressed(e -> {
                    itemSelected = true;
                StringConverter<T> converter = acTxtField.getConverter();
                // Without a converter, the value's toString() becomes the text. The text is set
                // before the value is stored.
                acTxtField.setText(converter == null ? value.toString(): converter.toString(value));
                    acTxtField.getProperties().put(VALUE_PROPERTY_KEY, value);
                popup.hide();
                    itemSelected = false;
            });
            popupContent.getChildren().add(n);
        }
        popup.show();
    }

    @Override protected double computePrefWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
        return leftInset + textInputControl.prefWidth(-1) + rightInset;
    }
   
}
