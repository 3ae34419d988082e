package example.glisten;

import com.gluonhq.charm.glisten.application.MobileApplication;
import com.gluonhq.charm.glisten.control.AppBar;
import com.gluonhq.charm.glisten.control.DatePicker;
import com.gluonhq.charm.glisten.control.Dialog;
import com.gluonhq.charm.glisten.control.FloatingActionButton;
import com.gluonhq.charm.glisten.control.Icon;
import com.gluonhq.charm.glisten.control.NavigationDrawer;
import com.gluonhq.charm.glisten.control.TimePicker;
import com.gluonhq.charm.glisten.control.Toast;
import com.gluonhq.charm.glisten.layout.layer.MenuSidePopupView;
import com.gluonhq.charm.glisten.layout.layer.PopupView;
import com.gluonhq.charm.glisten.layout.layer.SidePopupView;
import com.gluonhq.charm.glisten.mvc.SplashView;
import com.gluonhq.charm.glisten.mvc.View;
import com.gluonhq.charm.glisten.visual.MaterialDesignIcon;
import com.gluonhq.charm.glisten.visual.Theme;

import javafx.geometry.Insets;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

/**
 * Example of the glisten UI library: a mobile-style application with a splash view, two views, a
 * navigation drawer, a side layer, popups, the dialogs and the messages. Run it with
 * {@code mvn javafx:run@glisten-example}.
 */
public class GlistenExample extends MobileApplication {

    static final String SECOND_VIEW = "second";
    static final String SIDE_LAYER = "side";

    @Override
    public void init() {
        addViewFactory(SPLASH_VIEW, () -> new SplashView(HOME_VIEW, new Label("Glisten"), Duration.seconds(1.5)));
        addViewFactory(HOME_VIEW, this::homeView);
        addViewFactory(SECOND_VIEW, this::secondView);
        addLayerFactory(SIDE_LAYER, () -> new SidePopupView(sideContent(), Side.RIGHT, true));
    }

    @Override
    public void postInit(Scene scene) {
        setTitle("Glisten example");
        NavigationDrawer drawer = getDrawer();
        drawer.setHeader(new Label("Glisten example"));
        drawer.getItems().addAll(
                new NavigationDrawer.ViewItem("Home", MaterialDesignIcon.MENU.graphic(null), HOME_VIEW),
                new NavigationDrawer.ViewItem("Second view", MaterialDesignIcon.CHEVRON_RIGHT.graphic(null), SECOND_VIEW));
    }

    private void fillAppBar(AppBar appBar, String title) {
        appBar.setNavIcon(MaterialDesignIcon.MENU.button(e -> getDrawer().open()));
        appBar.setTitleText(title);
        appBar.getActionItems().add(MaterialDesignIcon.CHEVRON_LEFT.button(e -> showLayer(SIDE_LAYER)));
        MenuItem light = new MenuItem("Light theme");
        light.setOnAction(e -> Theme.LIGHT.assignTo(appBar.getScene()));
        MenuItem dark = new MenuItem("Dark theme");
        dark.setOnAction(e -> Theme.DARK.assignTo(appBar.getScene()));
        appBar.getMenuItems().addAll(light, dark);
    }

    /** The home view; its box of controls is where each control of the library is tried. */
    private View homeView() {
        FlowPane controls = new FlowPane(8, 8);
        controls.setPadding(new Insets(16));
        Label result = new Label();

        Button date = new Button("Date");
        date.setOnAction(e -> new DatePicker().showAndWait().ifPresent(d -> result.setText("Date: " + d)));
        Button time = new Button("Time");
        time.setOnAction(e -> new TimePicker().showAndWait().ifPresent(t -> result.setText("Time: " + t)));
        Button dialog = new Button("Dialog");
        dialog.setOnAction(e -> showDialog(false, result));
        Button fullScreen = new Button("Full-screen dialog");
        fullScreen.setOnAction(e -> showDialog(true, result));
        Button snackbar = new Button("Snackbar");
        snackbar.setOnAction(e -> showMessage("Message sent", "UNDO", a -> result.setText("Undone")));
        Button toast = new Button("Toast");
        toast.setOnAction(e -> new Toast("A toast").show());
        Button popup = new Button("Popup");
        PopupView popupView = new PopupView(popup, new VBox(8, new Label("A popup"), new Icon(MaterialDesignIcon.ADD)));
        popup.setOnAction(e -> popupView.show());
        Button sheet = new Button("Menu sheet");
        Menu menu = new Menu();
        MenuItem second = new MenuItem("Second view");
        second.setOnAction(e -> switchView(SECOND_VIEW));
        menu.getItems().addAll(second, new MenuItem("Nothing"));
        MenuSidePopupView sheetView = new MenuSidePopupView(menu);
        sheet.setOnAction(e -> sheetView.show());
        controls.getChildren().addAll(date, time, dialog, fullScreen, snackbar, toast, popup, sheet);

        View view = new View(new ScrollPane(new VBox(8, controls, result))) {
            @Override
            protected void updateAppBar(AppBar appBar) {
                fillAppBar(appBar, "Home");
            }
        };
        ((ScrollPane) view.getCenter()).setFitToWidth(true);
        new FloatingActionButton(MaterialDesignIcon.ADD.text, e -> new Toast("Floating action").show()).showOn(view);
        return view;
    }

    private View secondView() {
        Button back = new Button("Back");
        back.setOnAction(e -> switchToPreviousView());
        VBox box = new VBox(16, new Label("The second view"), back);
        box.setPadding(new Insets(16));
        return new View(box) {
            @Override
            protected void updateAppBar(AppBar appBar) {
                fillAppBar(appBar, "Second");
            }
        };
    }

    private Node sideContent() {
        Button close = new Button("Close");
        close.setOnAction(e -> hideLayer(SIDE_LAYER));
        VBox box = new VBox(16, new Label("A side layer"), close);
        box.setPadding(new Insets(16));
        box.setStyle("-fx-background-color: -theme-surface;");
        return box;
    }

    private void showDialog(boolean fullscreen, Label result) {
        Dialog<String> dialog = new Dialog<>(fullscreen);
        dialog.setTitle(new Label("A dialog"));
        dialog.setContent(new Label("Keep the changes?"));
        Button no = new Button("NO");
        no.setOnAction(e -> dialog.hide());
        Button yes = new Button("YES");
        yes.setOnAction(e -> {
            dialog.setResult("yes");
            dialog.hide();
        });
        dialog.getButtons().addAll(no, yes);
        result.setText("Dialog: " + dialog.showAndWait().orElse("no answer"));
    }

    public static void main(String[] args) {
        launch(args);
    }
}
