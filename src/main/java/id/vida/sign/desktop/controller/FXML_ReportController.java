/*
 * Lets the user pick a report type and a date range, then either fills a table or writes a CSV
 * file through DatabaseRepository. initialize binds the eight columns to ReportModel properties
 * and sets both date pickers to today. Search needs a selected report type and passes the email
 * from ParameterBean along with the formatted dates. Export asks for a target file and passes only
 * that file and the two dates. Both paths format the dates the same way before calling the
 * repository.
 */
package id.vida.sign.desktop.controller;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;

import id.vida.sign.desktop.bean.ParameterBean;
import id.vida.sign.desktop.model.ReportModel;
import id.vida.sign.desktop.repository.DatabaseRepository;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.net.URL;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FXML_ReportController implements Initializable {

    private static ParameterBean options = ParameterBean.getInstance();
    private static DatabaseRepository databaseRepository = DatabaseRepository.getInstance();
    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
    @FXML
    private JFXButton btnExit;
    @FXML
    private TableColumn<ReportModel, String> email;
    @FXML
    private TableColumn<ReportModel, String> dateinsert;
    @FXML
    private TableColumn<ReportModel, String> fileInput;
    @FXML
    private TableColumn<ReportModel, String> fileOutput;
    @FXML
    private DatePicker datePickerBegin;
    @FXML
    private DatePicker datePickerEnd;
    @FXML
    private JFXComboBox<String> cbReportType;
    @FXML
    private TableView<ReportModel> tv;
    @FXML
    private TableColumn<ReportModel, String> serialnumber;
    @FXML
    private TableColumn<ReportModel, String> reference_id;
    @FXML
    private TableColumn<ReportModel, String> code;
    @FXML
    private TableColumn<ReportModel, String> message;
    @FXML
    private JFXButton btnSearch;
    @FXML
    private JFXButton btnExport;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // PropertyValueFactory looks up each value by property name on ReportModel, so these
        // strings must match its property or getter names; a mismatch leaves that column blank.
        email.setCellValueFactory(new PropertyValueFactory<>("email"));
        dateinsert.setCellValueFactory(new PropertyValueFactory<>("dateinsert"));
        fileInput.setCellValueFactory(new PropertyValueFactory<>("fileInput"));
        fileOutput.setCellValueFactory(new PropertyValueFactory<>("fileOutput"));
        serialnumber.setCellValueFactory(new PropertyValueFactory<>("serialnumber"));
        reference_id.setCellValueFactory(new PropertyValueFactory<>("reference_id"));
        code.setCellValueFactory(new PropertyValueFactory<>("code"));
        message.setCellValueFactory(new PropertyValueFactory<>("message"));

        // Both ends default to today, so a search run at once uses the same date for begin and
        // end.
        datePickerBegin.setValue(LocalDate.now());
        datePickerEnd.setValue(LocalDate.now());

        // Only one report type is offered and none is preselected, so search shows an error until
        // the user picks it.
        cbReportType.getItems().add("E-METERAI");
    }

    @FXML
    private void btnExitOnClick(MouseEvent event) {
        Stage stage = (Stage) ((Node) event.getSource()).getScene().getWindow();
        stage.close();
    }

    @FXML
    private void btnSearchOnclick(MouseEvent event) {
        // Index -1 means nothing is selected; the alert blocks until it is dismissed and no query
        // runs.
        if (cbReportType.getSelectionModel().getSelectedIndex() == -1) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Error Dialog");
            alert.setHeaderText(null);
            alert.setContentText("Please Select Report Type");
            alert.showAndWait();
        } else {
            LocalDate beginDate = datePickerBegin.getValue();
            LocalDate endDate = datePickerEnd.getValue();
            int compare = beginDate.compareTo(endDate);

            // The repository receives dates as text in year-month-day order, with a four-digit
            // year and a two-digit month and day separated by hyphens.
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
            String beginText = beginDate.format(formatter);
            String endText = endDate.format(formatter);

            try {
                // Rows go straight into tv, filtered by the logged-in email. A SQLException is
                // logged with its stack trace and shown in an alert.
                databaseRepository.getReportToTable(tv, options.getEmail(), beginText, endText);
            } catch (SQLException ex) {
                LOG.error(ex.getMessage(), ex);
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle("Error Dialog");
                alert.setHeaderText(null);
                alert.setContentText("Report Search Failed: " + ex.getMessage());
                alert.showAndWait();
            }
        }
    }

    @FXML
    private void btnExportOnclick(MouseEvent event) throws SQLException, IOException {
        FileChooser chooser = new FileChooser();
        // Upper- and lower-case patterns are both listed so that files ending in either case match
        // the filter.
        FileChooser.ExtensionFilter filter = new FileChooser.ExtensionFilter("CSV files (*.csv)", "*.CSV", "*.csv");
        chooser.getExtensionFilters().addAll(filter);
        File file = chooser.showSaveDialog(btnExport.getScene().getWindow());
        // A cancelled dialog returns null and nothing is exported. This path needs no report type
        // selection, and unlike search it passes no email to the repository.
        if (file != null) {
            LocalDate beginDate = datePickerBegin.getValue();
            LocalDate endDate = datePickerEnd.getValue();
            int compare = beginDate.compareTo(endDate);

            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
            String beginText = beginDate.format(formatter);
            String endText = endDate.format(formatter);

            databaseRepository.getReportToCSV(file, beginText, endText);

            Alert alert = new Alert(Alert.AlertType.INFORMATION);
            alert.setTitle("Success Dialog");
            alert.setHeaderText(null);
            alert.setContentText("Report Export Successfully");
            alert.showAndWait();
        }
    }
}
