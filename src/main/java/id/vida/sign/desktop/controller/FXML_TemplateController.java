/*
 * Controls the template window. Once FXML has injected the table, columns and buttons, initialize
 * binds each column to a TemplateView property and fills the table from the database repository.
 * Adding opens a modal, undecorated window and reloads the table when that window closes. Deleting
 * removes the selected template by name and reloads only if the delete succeeds. Every reload goes
 * through getTemplateList, which logs database errors instead of throwing them.
 */
package id.vida.sign.desktop.controller;

import com.jfoenix.controls.JFXButton;

import id.vida.sign.desktop.App;
import id.vida.sign.desktop.model.TemplateView;
import id.vida.sign.desktop.repository.DatabaseRepository;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.net.URL;
import java.sql.SQLException;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Template window, opened from Settings after the administrator password. It lists the stored
 * templates, deletes the selected one and opens the add-template window.
 */
public class FXML_TemplateController implements Initializable {

    /**
     * Static, so every controller instance shares the one repository obtained when the class
     * loads.
     */
    private static DatabaseRepository databaseRepository = DatabaseRepository.getInstance();
    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
    @FXML
    private TableView<TemplateView> tv;
    @FXML
    private TableColumn<TemplateView, String> name;
    @FXML
    private TableColumn<TemplateView, String> doc;
    @FXML
    private TableColumn<TemplateView, String> page;
    @FXML
    private JFXButton btnAdd;
    @FXML
    private JFXButton btnDelete;
    @FXML
    private JFXButton btnExit;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // PropertyValueFactory reads getName, getDoc and getPage from each TemplateView by these
        // names, so renaming a getter leaves its column empty.
        name.setCellValueFactory(new PropertyValueFactory<>("name"));
        doc.setCellValueFactory(new PropertyValueFactory<>("doc"));
        page.setCellValueFactory(new PropertyValueFactory<>("page"));
        // The rows are loaded only after all three column factories are set.
        getTemplateList();
    }

    @FXML
    private void btnAddOnClick(MouseEvent event) throws IOException {
        // The FXML file is found relative to the App class.
        Parent parent = FXMLLoader.load(App.class.getResource("FXML_AddTemplate.fxml"));
        Scene scene = new Scene(parent);
        Stage stage = new Stage();
        // The window is modal to the whole application, so no other window takes input until it
        // closes.
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(StageStyle.UNDECORATED);
        stage.setScene(scene);
        // The list is read again when the add window closes, so a saved template shows at once.
        stage.setOnHidden(e -> getTemplateList());
        stage.show();
        parent.requestFocus();
    }

    @FXML
    private void btnDeleteOnClick(MouseEvent event) {
        TemplateView selected = tv.getSelectionModel().getSelectedItem();
        // With nothing selected nothing happens, and a failed delete leaves the table as it was.
        if (selected != null && databaseRepository.deleteTemplate(selected.getName())) {
            getTemplateList();
        }
    }

    @FXML
    private void btnExitOnClick(MouseEvent event) {
        // The stage is found from the clicked button, so this closes whatever window is showing
        // the view.
        Stage stage = (Stage) ((Node) event.getSource()).getScene().getWindow();
        stage.close();
    }

    private void getTemplateList() {
        try {
            databaseRepository.getTemplateToTable(tv);
        } catch (SQLException ex) {
            // Only the exception message is logged, and the window stays open.
            LOG.error(ex.getMessage());
        }
    }
}
