/*
 * Builds a demonstration mobile application. init registers factories for a splash view, the home
 * view, a second view and a right-hand side layer, each under a string key. postInit fills the
 * navigation drawer with items that point at those same keys. Each view's updateAppBar calls
 * fillAppBar, so the menu button, the side-layer action and the theme menu appear on every view.
 * The home view wires buttons to pickers, dialogs, messages and popups, and stacks every other
 * library control under a caption; all of them report their user choices in one shared result
 * label.
 */
package example.glisten;

import com.gluonhq.charm.glisten.application.MobileApplication;
import com.gluonhq.charm.glisten.control.AppBar;
import com.gluonhq.charm.glisten.control.AutoCompleteTextField;
import com.gluonhq.charm.glisten.control.Avatar;
import com.gluonhq.charm.glisten.control.AvatarPane;
import com.gluonhq.charm.glisten.control.BottomNavigation;
import com.gluonhq.charm.glisten.control.BottomNavigationButton;
import com.gluonhq.charm.glisten.control.CardPane;
import com.gluonhq.charm.glisten.control.CharmListView;
import com.gluonhq.charm.glisten.control.Chip;
import com.gluonhq.charm.glisten.control.DropdownButton;
import com.gluonhq.charm.glisten.control.ExpansionPanel;
import com.gluonhq.charm.glisten.control.ExpansionPanelContainer;
import com.gluonhq.charm.glisten.control.ProgressBar;
import com.gluonhq.charm.glisten.control.ProgressIndicator;
import com.gluonhq.charm.glisten.control.Rating;
import com.gluonhq.charm.glisten.control.TextArea;
import com.gluonhq.charm.glisten.control.TextField;
import com.gluonhq.charm.glisten.control.ToggleButtonGroup;
import com.gluonhq.charm.glisten.layout.responsive.grid.GridLayout;
import com.gluonhq.charm.glisten.layout.responsive.grid.GridRow;
import com.gluonhq.charm.glisten.layout.responsive.grid.GridSpan;
import com.gluonhq.charm.glisten.layout.responsive.grid.Offset;
import com.gluonhq.charm.glisten.layout.responsive.grid.Span;
import com.gluonhq.impl.charm.glisten.control.skin.ButtonSkinWrapper;
import com.gluonhq.impl.charm.glisten.control.skin.ToggleButtonSkinWrapper;
import com.gluonhq.impl.charm.glisten.control.skin.ToggleSwitchSkin;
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

import java.util.Comparator;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.util.Duration;

/**
 * Example of the glisten UI library: a mobile-style application with a splash view, two views, a
 * navigation drawer, a side layer, popups, the dialogs and the messages. Run it with
 * {@code mvn javafx:run@glisten-example}.
 */
public class GlistenExample extends MobileApplication {

    /**
     * The second view is registered under this key, and the drawer item and the menu sheet switch
     * to it by the same key, so all three must match exactly.
     */
    static final String SECOND_VIEW = "second";
    /**
     * The layer factory, the app bar action that shows the layer and the Close button that hides
     * it all use this one key.
     */
    static final String SIDE_LAYER = "side";

    @Override
    public void init() {
        // The splash shows its label for 1.5 seconds and then moves on to HOME_VIEW, so that key
        // must be registered as well, as it is on the next line.
        addViewFactory(SPLASH_VIEW, () -> new SplashView(HOME_VIEW, new Label("Glisten"), Duration.seconds(1.5)));
        addViewFactory(HOME_VIEW, this::homeView);
        addViewFactory(SECOND_VIEW, this::secondView);
        // This registers only a factory; sideContent runs when the layer is built, not here.
        addLayerFactory(SIDE_LAYER, () -> new SidePopupView(sideContent(), Side.RIGHT, true));
    }

    @Override
    public void postInit(Scene scene) {
        setTitle("Glisten example");
        // The drawer is filled in postInit, after init has registered the views, and each item
        // navigates by one of those registered keys.
        NavigationDrawer drawer = getDrawer();
        drawer.setHeader(new Label("Glisten example"));
        drawer.getItems().addAll(
                new NavigationDrawer.ViewItem("Home", MaterialDesignIcon.MENU.graphic(null), HOME_VIEW),
                new NavigationDrawer.ViewItem("Second view", MaterialDesignIcon.CHEVRON_RIGHT.graphic(null), SECOND_VIEW));
    }

    private void fillAppBar(AppBar appBar, String title) {
        // Called from every view's updateAppBar, so each view gets the same menu button,
        // side-layer action and theme menu, and only the title differs.
        appBar.setNavIcon(MaterialDesignIcon.MENU.button(e -> getDrawer().open()));
        appBar.setTitleText(title);
        appBar.getActionItems().add(MaterialDesignIcon.CHEVRON_LEFT.button(e -> showLayer(SIDE_LAYER)));
        MenuItem light = new MenuItem("Light theme");
        // The scene is looked up when the item is chosen, not when the bar is filled, so the theme
        // goes to whatever scene holds the bar at that moment.
        light.setOnAction(e -> Theme.LIGHT.assignTo(appBar.getScene()));
        MenuItem dark = new MenuItem("Dark theme");
        dark.setOnAction(e -> Theme.DARK.assignTo(appBar.getScene()));
        appBar.getMenuItems().addAll(light, dark);
    }

    /** The home view; its box of controls is where each control of the library is tried. */
    private View homeView() {
        // Leaves 8-pixel gaps both ways between the buttons, which wrap onto new rows when the
        // view is narrow.
        FlowPane controls = new FlowPane(8, 8);
        controls.setPadding(new Insets(16));
        // Every control on the home view shares this label, and each handler overwrites it with
        // the latest choice, e.g. "Date: " followed by the picked date.
        Label result = new Label();

        Button date = new Button("Date");
        // showAndWait gives an empty Optional when the picker is dismissed, and then the label is
        // left unchanged.
        date.setOnAction(e -> new DatePicker().showAndWait().ifPresent(d -> result.setText("Date: " + d)));
        Button time = new Button("Time");
        time.setOnAction(e -> new TimePicker().showAndWait().ifPresent(t -> result.setText("Time: " + t)));
        Button dialog = new Button("Dialog");
        dialog.setOnAction(e -> showDialog(false, result));
        Button fullScreen = new Button("Full-screen dialog");
        fullScreen.setOnAction(e -> showDialog(true, result));
        Button snackbar = new Button("Snackbar");
        // The UNDO action only sets the label to "Undone"; nothing else is reverted.
        snackbar.setOnAction(e -> showMessage("Message sent", "UNDO", a -> result.setText("Undone")));
        Button toast = new Button("Toast");
        toast.setOnAction(e -> new Toast("A toast").show());
        Button popup = new Button("Popup");
        // The popup is built once, with the button passed in, and the same instance is shown on
        // every click.
        PopupView popupView = new PopupView(popup, new VBox(8, new Label("A popup"), new Icon(MaterialDesignIcon.ADD)));
        popup.setOnAction(e -> popupView.show());
        Button sheet = new Button("Menu sheet");
        Menu menu = new Menu();
        MenuItem second = new MenuItem("Second view");
        second.setOnAction(e -> switchView(SECOND_VIEW));
        menu.getItems().addAll(second, new MenuItem("Nothing"));
        // The Second view item switches by the same key the drawer uses, while the Nothing item
        // has no action.
        MenuSidePopupView sheetView = new MenuSidePopupView(menu);
        sheet.setOnAction(e -> sheetView.show());
        controls.getChildren().addAll(date, time, dialog, fullScreen, snackbar, toast, popup, sheet);

        // The ScrollPane wraps the whole column so the long list of captioned controls can be
        // scrolled, and updateAppBar is overridden to put the shared app bar items up with the
        // title Home.
        View view = new View(new ScrollPane(new VBox(8, controls, result, captionedControls(result)))) {
            @Override
            protected void updateAppBar(AppBar appBar) {
                fillAppBar(appBar, "Home");
            }
        };
        ((ScrollPane) view.getCenter()).setFitToWidth(true);
        // The floating button is attached to this view only; its text is the ADD icon's glyph
        // text.
        new FloatingActionButton(MaterialDesignIcon.ADD.text, e -> new Toast("Floating action").show()).showOn(view);
        return view;
    }

    /**
     * A plain view with a Back button; its app bar gets the same items as the home view, with the
     * title Second.
     */
    private View secondView() {
        Button back = new Button("Back");
        // Goes back to whichever view was shown before, which is not necessarily the home view.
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

    /**
     * Content of the side layer; Close hides the layer by the same key that the app bar action
     * used to show it.
     */
    private Node sideContent() {
        Button close = new Button("Close");
        close.setOnAction(e -> hideLayer(SIDE_LAYER));
        VBox box = new VBox(16, new Label("A side layer"), close);
        box.setPadding(new Insets(16));
        // The background is the looked-up colour -theme-surface, taken from whichever theme sheet
        // is on the scene.
        box.setStyle("-fx-background-color: -theme-surface;");
        return box;
    }

    private void showDialog(boolean fullscreen, Label result) {
        // fullscreen chooses between the ordinary and the full-screen form of the same dialog.
        Dialog<String> dialog = new Dialog<>(fullscreen);
        dialog.setTitle(new Label("A dialog"));
        dialog.setContent(new Label("Keep the changes?"));
        Button no = new Button("NO");
        // NO hides the dialog without setting a result, so showAndWait gives an empty Optional and
        // the label reads "Dialog: no answer".
        no.setOnAction(e -> dialog.hide());
        Button yes = new Button("YES");
        yes.setOnAction(e -> {
            // The result is set before hide, so showAndWait returns "yes" and the label reads
            // "Dialog: yes".
            dialog.setResult("yes");
            dialog.hide();
        });
        dialog.getButtons().addAll(no, yes);
        // showAndWait does not return until one of the buttons hides the dialog.
        result.setText("Dialog: " + dialog.showAndWait().orElse("no answer"));
    }

    /** The remaining controls of the library, each under a caption, on the home view. */
    private Node captionedControls(Label result) {
        // The list is observable, so names added later, such as Dora on each pull, appear in the
        // list view.
        ObservableList<String> names = FXCollections.observableArrayList("Carla", "Ana", "Bruno", "Ben", "Alba", "Chen", "Abel", "Bea");
        CharmListView<String, String> list = new CharmListView<>(names);
        // Each name goes under a header made of its first letter, e.g. Carla and Chen under C, and
        // Ana, Alba and Abel under A. Every name must be non-empty, because substring(0, 1) throws
        // on an empty string.
        list.setHeadersFunction(name -> name.substring(0, 1));
        // Natural String order, so under A the names come as Abel, Alba, Ana.
        list.setComparator(Comparator.naturalOrder());
        list.setPrefHeight(200);
        list.selectedItemProperty().addListener((o, old, name) -> result.setText("List: " + name));
        // Duplicates are allowed, so every pull adds one more Dora. The add is posted with
        // runLater, so the list changes after the pull event has been handled.
        list.setOnPullToRefresh(e -> Platform.runLater(() -> names.add("Dora")));

        CardPane<String> cards = new CardPane<>();
        cards.getItems().addAll("First card", "Second card", "Third card");
        cards.setPrefHeight(180);
        // The number is the card count before the insert, so with three cards the first pull puts
        // "New card 3" at the top.
        cards.setOnPullToRefresh(e -> cards.getItems().add(0, "New card " + cards.getItems().size()));

        // Each panel takes a collapsed node and an expanded node, and padded gives both a wider
        // right inset than the other sides.
        ExpansionPanelContainer panels = new ExpansionPanelContainer(
                new ExpansionPanel(padded(new Label("Trip (tap the arrow)")), padded(new VBox(8, new Label("Trip"), new TextField("Lisbon")))),
                new ExpansionPanel(padded(new Label("Hotel")), padded(new VBox(8, new Label("Hotel"), new Label("Three nights")))));

        // Five stars, with three selected at the start.
        Rating rating = new Rating(5, 3);
        rating.ratingProperty().addListener((o, old, value) -> result.setText("Rating: " + value));

        MenuItem small = new MenuItem("Small");
        DropdownButton dropdown = new DropdownButton(small, new MenuItem("Medium"), new MenuItem("Large"));
        // Reports the chosen item's text, e.g. "Size: Medium".
        dropdown.selectedItemProperty().addListener((o, old, item) -> result.setText("Size: " + item.getText()));

        BottomNavigation bottomNavigation = new BottomNavigation(BottomNavigation.Type.SHIFTING);
        // Makes one button per icon, labelled with the constant's name, e.g. ADD, and the label
        // reports the icon's string form when the button is pressed.
        for (MaterialDesignIcon icon : new MaterialDesignIcon[] {MaterialDesignIcon.ADD, MaterialDesignIcon.CLEAR, MaterialDesignIcon.MORE_VERT}) {
            BottomNavigationButton button = new BottomNavigationButton(icon.name(), icon.graphic(null), e -> result.setText("Bottom: " + icon));
            // Mnemonic parsing is off so that the underscore in a name such as MORE_VERT shows as
            // written, instead of being read as a mnemonic marker.
            button.setMnemonicParsing(false);
            bottomNavigation.getActionItems().add(button);
        }

        AutoCompleteTextField<String> autoComplete = new AutoCompleteTextField<>();
        autoComplete.setFloatText("Fruit (type a)");
        // This is a case-insensitive prefix match, so typing "a" or "A" offers Apple, Apricot and
        // Avocado.
        autoComplete.setCompleter(text -> Stream.of("Apple", "Apricot", "Avocado", "Banana", "Cherry")
                .filter(fruit -> fruit.toLowerCase().startsWith(text.toLowerCase())).collect(Collectors.toList()));
        autoComplete.valueProperty().addListener((o, old, fruit) -> result.setText("Fruit: " + fruit));

        // Each avatar shows a plain square of one colour, drawn by blankImage, instead of a
        // picture.
        Avatar avatar = new Avatar(24, blankImage(Color.TEAL));
        // The pane shows one avatar per colour in the list, built by the avatar factory; the
        // content factory gives the label for each colour.
        AvatarPane<Color> avatarPane = new AvatarPane<>(FXCollections.observableArrayList(Color.TEAL, Color.ORANGE, Color.PURPLE));
        avatarPane.setAvatarFactory(color -> new Avatar(20, blankImage(color)));
        avatarPane.setContentFactory(color -> new Label("Colour " + color));
        avatarPane.setCollapsible(true);

        Chip chip = new Chip("Deletable chip", true);
        chip.setGraphic(blankImage(Color.ORANGE));
        // The chip removes itself from its parent. The cast holds because the chip sits in an
        // HBox, which is a Pane.
        chip.setOnDeleteAction(e -> ((Pane) chip.getParent()).getChildren().remove(chip));

        ProgressBar progressBar = new ProgressBar();
        progressBar.setProgress(0.6);
        // No progress is set on this indicator, unlike halfDone next to it at 0.5.
        ProgressIndicator progressIndicator = new ProgressIndicator();
        ProgressIndicator halfDone = new ProgressIndicator();
        halfDone.setProgress(0.5);

        ToggleButtonGroup toggles = new ToggleButtonGroup(new ToggleButton("Day"), new ToggleButton("Week"), new ToggleButton("Month"));

        TextField name = new TextField();
        name.setFloatText("Name (3 letters or more)");
        // Text shorter than three characters, e.g. "Al", gets the message "Too short"; longer text
        // gets an empty message.
        name.setErrorValidator(text -> text.length() < 3 ? "Too short" : "");
        TextArea notes = new TextArea();
        notes.setFloatText("Notes");

        // Spans 8 and 4 add up to 12 columns. The third cell is 6 columns wide after an offset of
        // 3, which reaches column 9.
        GridLayout grid = new GridLayout(new GridRow(
                new GridSpan(Span.SPAN_8, gridCell("8 columns")),
                new GridSpan(Span.SPAN_4, gridCell("4 columns")),
                new GridSpan(Span.SPAN_6, Offset.OFFSET_3, gridCell("6 columns after 3"))));

        ToggleButton toggleSwitch = new ToggleButton();
        // A plain ToggleButton becomes a switch through this skin and the switch style class. Its
        // listener reports e.g. "Switch: true".
        toggleSwitch.setSkin(new ToggleSwitchSkin(toggleSwitch));
        toggleSwitch.getStyleClass().add("switch");
        toggleSwitch.selectedProperty().addListener((o, old, on) -> result.setText("Switch: " + on));
        Button ripple = new Button("Ripple button");
        // The wrapper skins give a standard JavaFX button and toggle the look named in their
        // caption.
        ripple.setSkin(new ButtonSkinWrapper(ripple));
        ToggleButton rippleToggle = new ToggleButton("Ripple toggle");
        rippleToggle.setSkin(new ToggleButtonSkinWrapper(rippleToggle));

        VBox box = new VBox(8);
        box.setPadding(new Insets(16));
        // Captions and controls alternate: each even index holds a String and the next odd index
        // holds its Node. The array length must therefore stay even, or the loop below reads past
        // the end.
        Object[] captioned = {"CharmListView (a touch pull at the top adds Dora)", list, "CardPane (scrolling up at the top adds a card)", cards, "ExpansionPanel", panels,
                "Rating", rating, "DropdownButton", dropdown, "BottomNavigation", bottomNavigation,
                "AutoCompleteTextField", autoComplete, "Avatar and AvatarPane", new HBox(8, avatar, avatarPane),
                "Chip", new HBox(8, chip), "ProgressBar and ProgressIndicator", new HBox(16, progressBar, progressIndicator, halfDone),
                "ToggleButtonGroup", toggles, "TextField and TextArea", new VBox(8, name, notes), "GridLayout", grid,
                "ToggleSwitch and ripple skins", new HBox(8, toggleSwitch, ripple, rippleToggle)};
        // Steps two at a time: i = 0 adds the list caption and the list, then i = 2 adds the
        // CardPane caption and the cards.
        for (int i = 0; i < captioned.length; i += 2) {
            Label caption = new Label((String) captioned[i]);
            caption.getStyleClass().add("caption");
            box.getChildren().addAll(caption, (Node) captioned[i + 1]);
        }
        return box;
    }

    private static Image blankImage(Color color) {
        // Builds a 40 by 40 image filled pixel by pixel with one colour, used as the graphic for
        // avatars and the chip.
        WritableImage image = new WritableImage(40, 40);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 40; y++) {
                image.getPixelWriter().setColor(x, y, color);
            }
        }
        return image;
    }

    private static Node padded(Region content) {
        // Insets run top, right, bottom, left (12, 48, 12, 16), so the right margin is the widest.
        content.setPadding(new Insets(12, 48, 12, 16));
        return content;
    }

    private static Node gridCell(String text) {
        Label label = new Label(text);
        // MAX_VALUE lets the label grow to fill its grid cell instead of staying at its text
        // width.
        label.setMaxWidth(Double.MAX_VALUE);
        label.getStyleClass().add("grid-cell");
        return label;
    }

    public static void main(String[] args) {
        // launch creates the application, after which the framework runs init and then postInit
        // with the scene.
        launch(args);
    }
}
