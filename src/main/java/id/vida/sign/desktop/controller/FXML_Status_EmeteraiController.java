/*
 * Shows a table of AsyncModel rows from DatabaseRepository and a count label, and refreshes both
 * every five seconds while the window is open. initialize binds six columns to AsyncModel
 * properties, then starts a java.util.Timer whose ticks hop to the FX thread with
 * Platform.runLater and call getAsyncList. The timer's lifetime is tied to the window through its
 * onHidden handler, and the exit button closes that window.
 */
package id.vida.sign.desktop.controller;

import com.jfoenix.controls.JFXButton;

import id.vida.sign.desktop.bean.ParameterBean;
import id.vida.sign.desktop.model.AsyncModel;
import id.vida.sign.desktop.repository.DatabaseRepository;

import java.lang.invoke.MethodHandles;
import java.net.URL;
import java.sql.SQLException;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FXML_Status_EmeteraiController implements Initializable {

    private static DatabaseRepository databaseRepository = DatabaseRepository.getInstance();
    private static ParameterBean options = ParameterBean.getInstance();
    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
    @FXML
    private JFXButton btnExit;
    @FXML
    private TableView<AsyncModel> tv;
    @FXML
    private TableColumn<AsyncModel, String> filename;
    @FXML
    private TableColumn<AsyncModel, String> outputfolder;
    @FXML
    private TableColumn<AsyncModel, String> reference_id;
    @FXML
    private TableColumn<AsyncModel, String> date;
    @FXML
    private TableColumn<AsyncModel, String> status;
    @FXML
    private Label lblTask;
    @FXML
    private TableColumn<AsyncModel, String> message;

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        filename.setCellValueFactory(new PropertyValueFactory<>("filename"));
        reference_id.setCellValueFactory(new PropertyValueFactory<>("reference_id"));
        // Column names and property names differ here: outputfolder reads output_location and date
        // reads dateinsert, so a rename on AsyncModel must update these strings.
        outputfolder.setCellValueFactory(new PropertyValueFactory<>("output_location"));
        date.setCellValueFactory(new PropertyValueFactory<>("dateinsert"));
        status.setCellValueFactory(new PropertyValueFactory<>("status"));
        message.setCellValueFactory(new PropertyValueFactory<>("message"));

        // refresh the task list every 5 seconds
        Timer timer = new Timer();
        // The first run starts at once (delay 0), and each later run comes on the timer's own
        // thread, which is why every tick goes through runLater before touching the table.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                javafx.application.Platform.runLater(() -> {
                    getAsyncList();
                });
            }
        }, 0, 5000);
        // Deferred because the window is not attached yet while initialize runs; closing the
        // window stops the timer and its thread.
        javafx.application.Platform.runLater(() -> lblTask.getScene().getWindow().setOnHidden(e -> timer.cancel()));
    }

    @FXML
    private void btnExitOnClick(MouseEvent event) {
        Stage stage = (Stage) ((Node) event.getSource()).getScene().getWindow();
        stage.close();
    }

    private void getAsyncList() {

        int i = 0;

        try {
            // This already runs on the FX thread, so the repository fills tv directly; a
            // SQLException is logged and the count is still updated.
            databaseRepository.getReportToTableAsync(tv);
        } catch (SQLException e) {
            LOG.error(e.getMessage());
        }

        // Queued behind the current FX work, so the count is read after the table call returns; a
        // size of 3 makes the label read 3 Task.
        javafx.application.Platform.runLater(() -> {
            lblTask.setText(String.valueOf(options.getSizeAsync()) + " Task");

        });
    }

}
