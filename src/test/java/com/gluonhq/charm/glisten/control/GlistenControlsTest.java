/*
 * Drives each Glisten control the way an application would, placing it on a view of the running
 * MobileApplication and checking what the user would see. Every test builds its controls, hands
 * them to show, and then acts and reads through run and fx. waitFor takes a description and a
 * condition, and the tests use it wherever an animation or a popup has to settle before they can
 * assert. Popups and menus are found through showing, which lists the glass-pane layers that are
 * on screen. showingALayer listens for the SHOWN lifecycle event, so that a test can act on a
 * layer only once its show transition is over.
 */
package com.gluonhq.charm.glisten.control;

import static com.gluonhq.charm.glisten.GlistenFx.app;
import static com.gluonhq.charm.glisten.GlistenFx.fx;
import static com.gluonhq.charm.glisten.GlistenFx.press;
import static com.gluonhq.charm.glisten.GlistenFx.run;
import static com.gluonhq.charm.glisten.GlistenFx.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gluonhq.charm.glisten.application.MobileApplication;
import com.gluonhq.charm.glisten.layout.Layer;
import com.gluonhq.charm.glisten.mvc.View;
import com.gluonhq.impl.charm.glisten.application.GlassPaneHelper;
import com.gluonhq.impl.charm.glisten.control.skin.ButtonSkinWrapper;
import com.gluonhq.impl.charm.glisten.control.skin.ToggleSwitchSkin;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.css.PseudoClass;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Separator;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.WritableImage;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Each control's job, used as a caller uses it: on a view of the running application. */
class GlistenControlsTest {

    /**
     * Replaced before every test by start, and shared by show and showingALayer, so each test
     * works against whatever app() returns at that moment.
     */
    private MobileApplication app;

    @BeforeEach
    void start() {
        app = app();
    }

    /** Shows the nodes on a view of their own, styled and laid out. */
    private void show(String viewName, Node... nodes) {
        // Every call registers a factory under a new view name and switches to that view. applyCss
        // lets the controls build their skin nodes, and layout gives those nodes sizes, so a
        // lookup or a size read that follows sees the laid-out scene.
        run(() -> {
            app.addViewFactory(viewName, () -> new View(new VBox(8, nodes)));
            app.switchView(viewName);
            app.getView().applyCss();
            app.getView().layout();
        });
    }

    /**
     * Layers that are not showing are filtered out, so an empty list means no popup or menu is
     * open, and get(0) assumes that exactly one layer is open.
     */
    private static List<Layer> showing() {
        return GlassPaneHelper.getLayers().stream().filter(Layer::isShowing).collect(Collectors.toList());
    }

    /** Runs the action, then waits until a layer it shows has finished its show transition. */
    private void showingALayer(Runnable action) {
        // Only a count greater than zero matters here, so more than one SHOWN event during the
        // action does no harm.
        AtomicInteger shown = new AtomicInteger();
        EventHandler<LifecycleEvent> handler = e -> shown.incrementAndGet();
        // The handler goes on before the action runs, because a layer that finished showing before
        // the handler was in place would leave waitFor with nothing to see.
        run(() -> app.getGlassPane().addEventHandler(LifecycleEvent.SHOWN, handler));
        action.run();
        waitFor("a layer to show", () -> shown.get() > 0);
        // Taking the handler off keeps a later call from counting a layer that this call already
        // waited for.
        run(() -> app.getGlassPane().removeEventHandler(LifecycleEvent.SHOWN, handler));
    }

    /**
     * Sends a primary-button release at (x, 5), with the screen coordinates equal to the local
     * ones. No modifier key and no held button is set, and the event is marked synthesized, so the
     * result depends only on how far along the node the click lands.
     */
    private static void click(Node node, double x) {
        run(() -> node.fireEvent(new MouseEvent(MouseEvent.MOUSE_RELEASED, x, 5, x, 5, MouseButton.PRIMARY, 1,
                false, false, false, false, false, false, false, true, false, false, null)));
    }

    @Test
    void expansionPanelSwapsItsContentAndTheContainerDropsTheSeparator() {
        Label collapsed = new Label("collapsed");
        Label expanded = new Label("expanded");
        ExpansionPanel panel = new ExpansionPanel(collapsed, expanded);
        ExpansionPanelContainer container = new ExpansionPanelContainer(panel, new ExpansionPanel(new Label("b"), new Label("B")));
        show("expansion", container);
        Button toggle = fx(() -> (Button) panel.lookup(".expand-button"));
        AtomicInteger separators = new AtomicInteger();
        // Counts separators across the whole container, not only those next to this panel.
        Runnable count = () -> separators.set(container.lookupAll(".separator").size());

        // The count happens inside the same run as the fire, so it records the separators at the
        // moment the state flips and not after the transition.
        run(() -> { toggle.fire(); count.run(); });
        assertTrue(fx(panel::isExpanded));
        assertEquals(0, separators.get());
        // The toggle has to be enabled again before the second fire, and it is disabled while the
        // transition runs, as the next test also relies on.
        waitFor("the expanded content", () -> expanded.getScene() != null && collapsed.getParent() == null && !toggle.isDisabled());

        run(() -> { toggle.fire(); count.run(); });
        assertEquals(1, separators.get());
        waitFor("the collapsed content", () -> collapsed.getScene() != null && expanded.getParent() == null);
    }

    @Test
    void expansionPanelContentFillsThePanelWhileItAnimates() {
        Label collapsed = new Label("collapsed");
        VBox expanded = new VBox(new Label("one"), new Label("two"), new Label("three"), new Label("four"));
        ExpansionPanel panel = new ExpansionPanel(collapsed, expanded);
        show("expansion animation", new ExpansionPanelContainer(panel));
        List<Double> gaps = new java.util.ArrayList<>();
        run(() -> {
            // Records the space the content leaves inside the panel's insets each time the content
            // height changes. For example, a height of 120 with insets of 8 and 8 and content of
            // 104 gives a gap of 0.
            expanded.heightProperty().addListener(o -> gaps.add(panel.getHeight() - panel.snappedTopInset()
                    - panel.snappedBottomInset() - expanded.getHeight()));
            ((Button) panel.lookup(".expand-button")).fire();
        });
        waitFor("the expansion to end", () -> !panel.lookup(".expand-button").isDisabled());
        // Asking for more than two samples makes sure intermediate frames were measured. A gap
        // under 1 px in every sample means the content filled the panel for the whole animation.
        assertTrue(fx(() -> gaps.size() > 2 && gaps.stream().allMatch(g -> Math.abs(g) < 1)), () -> "gaps " + gaps);
    }

    @Test
    void dropdownButtonShowsTheFirstItemThenThePickedOne() {
        MenuItem small = new MenuItem("Small");
        MenuItem large = new MenuItem("Large");
        DropdownButton dropdown = new DropdownButton(small, large);
        show("dropdown", dropdown);
        // No item is chosen, so the first item starts out selected.
        assertSame(small, fx(dropdown::getSelectedItem));

        showingALayer(() -> press(fx(() -> dropdown.lookup(".container"))));
        // The menu's labels are searched by text because the menu is the only showing layer, so
        // get(0) is the menu.
        Label largeInMenu = fx(() -> (Label) showing().get(0).lookupAll(".label").stream()
                .filter(n -> "Large".equals(((Label) n).getText())).findFirst().get());
        run(() -> largeInMenu.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 1, 1, 1, 1, MouseButton.PRIMARY, 1,
                false, false, false, false, false, false, false, true, false, false, null)));
        assertSame(large, fx(dropdown::getSelectedItem));
        // The button's own label takes the picked item's text, not the first item's.
        assertEquals("Large", fx(() -> ((Label) dropdown.lookup(".label")).getText()));
        waitFor("the menu to close", () -> showing().isEmpty());
    }

    @Test
    void dropdownButtonKeepsTheItemsAReplaceKeepsAndClearsItsLabel() {
        MenuItem small = new MenuItem("Small");
        MenuItem medium = new MenuItem("Medium");
        DropdownButton dropdown = new DropdownButton(small, new MenuItem("Large"));
        show("dropdown-replace", dropdown);
        // setAll keeps small and drops Large, so the menu that opens afterwards should hold only
        // Small and Medium, in that order.
        run(() -> dropdown.getItems().setAll(small, medium));
        showingALayer(() -> press(fx(() -> dropdown.lookup(".container"))));
        List<Label> inMenu = fx(() -> showing().get(0).lookupAll(".label").stream().map(n -> (Label) n).collect(Collectors.toList()));
        // The texts are read before the click, while the menu is still open.
        List<String> texts = fx(() -> inMenu.stream().map(Label::getText).collect(Collectors.toList()));
        run(() -> inMenu.get(inMenu.size() - 1).fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 1, 1, 1, 1, MouseButton.PRIMARY, 1,
                false, false, false, false, false, false, false, true, false, false, null)));
        waitFor("the menu to close", () -> showing().isEmpty());
        assertEquals(List.of("Small", "Medium"), texts);

        run(() -> dropdown.setSelectedItem(null));
        // A null selection leaves the button's label as an empty string rather than the previous
        // text.
        assertEquals("", fx(() -> ((Label) dropdown.lookup(".label")).getText()));
    }

    @Test
    void menuContentFollowsTheMenusItemOrder() {
        MenuItem a = new MenuItem("a");
        MenuItem c = new MenuItem("c");
        // A menu with empty text, no graphic, and the items a and c.
        javafx.scene.control.Menu menu = new javafx.scene.control.Menu("", null, a, c);
        show("menu content", new com.gluonhq.impl.charm.glisten.control.skin.MenuContentSkin(menu).getRootNode());
        java.util.function.Supplier<List<String>> shown = () -> fx(() -> app.getView().lookupAll(".menu .label").stream()
                .map(n -> ((Label) n).getText()).collect(Collectors.toList()));
        // Inserting b at index 1 and z at index 0 gives z, a, b, c, which is the order the skin
        // has to show.
        run(() -> menu.getItems().add(1, new MenuItem("b")));
        run(() -> menu.getItems().add(0, new MenuItem("z")));
        assertEquals(List.of("z", "a", "b", "c"), shown.get());
        // setAll with the existing items reversed and b and z removed must reorder the rendered
        // labels to c, a.
        run(() -> menu.getItems().setAll(c, a));
        assertEquals(List.of("c", "a"), shown.get());
    }

    @Test
    void bottomNavigationKeepsOneButtonSelectedAndShiftingShowsOnlyItsText() {
        BottomNavigationButton home = new BottomNavigationButton("Home");
        BottomNavigationButton search = new BottomNavigationButton("Search");
        BottomNavigation navigation = new BottomNavigation(BottomNavigation.Type.SHIFTING);
        navigation.getActionItems().addAll(home, search);
        show("bottom", navigation);
        run(home::fire);
        // Firing search while home is selected deselects home, so only one button stays selected.
        run(search::fire);
        assertFalse(fx(home::isSelected));
        assertTrue(fx(search::isSelected));
        // In the SHIFTING type the unselected button shows only its graphic, while the selected
        // one uses ContentDisplay.TOP.
        assertEquals(ContentDisplay.GRAPHIC_ONLY, fx(home::getContentDisplay));
        assertEquals(ContentDisplay.TOP, fx(search::getContentDisplay));
        // The two buttons together span the navigation's width to within 1 px.
        assertEquals(fx(navigation::getWidth), fx(() -> home.getWidth() + search.getWidth()), 1);
    }

    @Test
    void autoCompleteShowsTheMatchesAndTakesThePickedOne() throws InterruptedException {
        AutoCompleteTextField<String> field = new AutoCompleteTextField<>();
        // A completer wait of 100 ms. The sleep further down waits three times this long, so any
        // search set off by text would already have run.
        field.setCompleterWaitDuration(javafx.util.Duration.millis(100));
        AtomicInteger searches = new AtomicInteger();
        // Counts every search and returns the case-insensitive prefix matches, so "ap" yields
        // Apple and Apricot but not Banana.
        field.setCompleter(text -> {
            searches.incrementAndGet();
            return Stream.of("Apple", "Apricot", "Banana")
                    .filter(s -> s.toLowerCase().startsWith(text.toLowerCase())).collect(Collectors.toList());
        });
        // The suggestions and the field's text go through this converter, which upper-cases them.
        // The value stays as the completer returned it.
        field.setConverter(new javafx.util.StringConverter<>() {
            @Override public String toString(String s) { return s.toUpperCase(); }
            @Override public String fromString(String s) { return s; }
        });
        show("autocomplete", field);
        run(() -> {
            // Both the window and the inner text field get focus before the text is set.
            field.getScene().getWindow().requestFocus();
            field.lookup(".text-field").requestFocus();
            field.setText("ap");
        });
        // The layer is ready once it holds one label for each of the two matches.
        waitFor("the suggestions", () -> showing().size() == 1
                && showing().get(0).lookupAll(".label").size() == 2);
        List<Node> suggestions = fx(() -> List.copyOf(showing().get(0).lookupAll(".popup-content > *")));
        assertEquals(List.of("APPLE", "APRICOT"), fx(() -> suggestions.stream()
                .map(n -> ((Label) n.lookup(".label")).getText()).collect(Collectors.toList())));

        press(suggestions.get(1));
        // The count is taken after the pick, so only searches set off by the text the pick wrote
        // would be caught.
        int searchesBefore = searches.get();
        // The value is the unconverted "Apricot", while the text shows its converted form.
        assertEquals("Apricot", fx(field::getValue));
        assertEquals("APRICOT", fx(field::getText));
        waitFor("the popup to close", () -> showing().isEmpty());
        Thread.sleep(300);
        // the text the pick sets starts no search, so the popup stays closed
        assertEquals(searchesBefore, searches.get());
        assertTrue(fx(() -> showing().isEmpty()));
    }

    @Test
    void avatarPaneShowsTheContentOfTheClickedAvatar() {
        AvatarPane<Color> pane = new AvatarPane<>(javafx.collections.FXCollections.observableArrayList(Color.RED, Color.BLUE));
        pane.setAvatarFactory(c -> new Avatar(20));
        pane.setContentFactory(c -> new Label(c.equals(Color.RED) ? "red" : "blue"));
        show("avatars", pane);
        // Before any click the pane shows the content for the first item, RED.
        waitFor("the first content", () -> pane.lookup(".content") != null && "red".equals(((Label) pane.lookup(".content")).getText()));
        // Index 1 is taken as the BLUE avatar, which assumes the lookup order follows the items'
        // order.
        Node blueAvatar = fx(() -> List.copyOf(pane.lookupAll(".avatar")).get(1));
        run(() -> blueAvatar.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 1, 1, 1, 1, MouseButton.PRIMARY, 1,
                false, false, false, false, false, false, false, true, false, false, null)));
        assertEquals(Color.BLUE, fx(pane::getValue));
        waitFor("the second content", () -> pane.lookup(".content") != null && "blue".equals(((Label) pane.lookup(".content")).getText()));
    }

    @Test
    void avatarPaneStartingCollapsedExpandsOnAClickAndShowsOneContent() throws InterruptedException {
        AvatarPane<Color> pane = new AvatarPane<>(javafx.collections.FXCollections.observableArrayList(Color.RED, Color.BLUE));
        pane.setAvatarFactory(c -> new Avatar(20));
        pane.setContentFactory(c -> new Label(c.equals(Color.RED) ? "red" : "blue"));
        // Collapsible and collapsed, so the first click has to expand the pane as well as choose
        // an item.
        pane.setCollapsible(true);
        pane.setExpanded(false);
        show("avatars-collapsed", pane);
        Thread.sleep(700);
        Node redAvatar = fx(() -> List.copyOf(pane.lookupAll(".avatar")).get(0));
        run(() -> redAvatar.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 1, 1, 1, 1, MouseButton.PRIMARY, 1,
                false, false, false, false, false, false, false, true, false, false, null)));
        // The click on the red avatar expands the pane.
        assertTrue(fx(pane::isExpanded));
        waitFor("the content", () -> pane.lookup(".content") != null && "red".equals(((Label) pane.lookup(".content")).getText()));

        // two picks within one slide leave a single content
        run(() -> { pane.setValue(Color.BLUE); pane.setValue(Color.RED); });
        Thread.sleep(600);
        // Counts children carrying the content style class. BLUE followed by RED inside one run
        // must leave exactly one.
        assertEquals(1, fx(() -> pane.getChildrenUnmodifiable().stream().filter(n -> n.getStyleClass().contains("content")).count()));
    }

    @Test
    void chipCrossFiresTheDeleteAction() {
        // The second argument makes the chip deletable, which gives it a .cross node.
        Chip chip = new Chip("tag", true);
        // A one-element array, so the lambda can record the event. If the action never fires, the
        // check below fails on the null element.
        ActionEvent[] deleted = {null};
        chip.setOnDeleteAction(e -> deleted[0] = e);
        show("chip", chip);
        press(fx(() -> chip.lookup(".cross")));
        assertSame(chip, deleted[0].getSource());
        run(() -> chip.setDeletable(false));
        // Turning deletable off removes the cross node entirely rather than only hiding it.
        assertNull(fx(() -> chip.lookup(".cross")));
    }

    @Test
    void chipSizesItsAvatarAndIsAsTallAsIt() {
        Chip chip = new Chip("tag");
        // A blank 40×40 image. The check below expects the avatar to be sized to 36 anyway, so the
        // image's own size is not used.
        chip.setGraphic(new WritableImage(40, 40));
        show("chip-graphic", chip);
        Node avatar = fx(() -> chip.lookup(".avatar"));
        assertEquals(36, fx(() -> avatar.getLayoutBounds().getHeight()), 0.5);
        // The chip's height may settle after the avatar's, so this waits rather than asserting at
        // once.
        waitFor("the chip as tall as its avatar", () -> chip.getHeight() >= 36);
    }

    @Test
    void toggleButtonGroupSelectsOneUnlessMultiple() {
        ToggleButton day = new ToggleButton("Day");
        ToggleButton week = new ToggleButton("Week");
        ToggleButtonGroup group = new ToggleButtonGroup(day, week);
        show("toggles", group);
        // A group in which nothing is selected carries the no-selection style class.
        assertTrue(fx(() -> group.getStyleClass().contains("no-selection")));
        run(day::fire);
        // In the default mode, firing week deselects day.
        run(week::fire);
        assertFalse(fx(day::isSelected));
        assertFalse(fx(() -> group.getStyleClass().contains("no-selection")));
        run(() -> group.setSelectionType(SelectionMode.MULTIPLE));
        run(day::fire);
        // week is still selected from before, so after switching to MULTIPLE, firing day leaves
        // both selected.
        assertTrue(fx(() -> day.isSelected() && week.isSelected()));
    }

    @Test
    void toggleButtonGroupTakesTogglesAddedAndRemovedLater() {
        ToggleButton day = new ToggleButton("Day");
        ToggleButton week = new ToggleButton("Week");
        ToggleButton month = new ToggleButton("Month");
        ToggleButton year = new ToggleButton("Year");
        ToggleButtonGroup empty = new ToggleButtonGroup();
        ToggleButtonGroup single = new ToggleButtonGroup(month);
        // Toggles added later have to be adopted both by an empty group and by a group that
        // already holds one toggle.
        show("toggles later", empty, single);
        run(() -> empty.getToggles().addAll(day, week));
        run(() -> single.getToggles().add(year));
        assertTrue(fx(() -> day.getParent() == empty && week.getParent() == empty && year.getParent() == single));
        // The first toggle in each group gets "left" and the last gets "right": day and week in
        // one group, month and year in the other.
        assertTrue(fx(() -> day.getStyleClass().contains("left") && week.getStyleClass().contains("right")
                && month.getStyleClass().contains("left") && year.getStyleClass().contains("right")));
        // Clearing the toggles removes their nodes from the group's children.
        run(() -> single.getToggles().clear());
        assertTrue(fx(() -> single.getChildrenUnmodifiable().isEmpty()));
        ToggleButton hour = new ToggleButton("Hour");
        run(() -> single.getToggles().add(month));
        // setAll receives month, which is already in the list, so both toggles end up as children.
        run(() -> single.getToggles().setAll(month, hour));
        assertTrue(fx(() -> month.getParent() == single && hour.getParent() == single));
    }

    @Test
    void textFieldFloatsItsLabelAndShowsTheValidatorsMessage() {
        TextField field = new TextField();
        field.setFloatText("Name");
        // An empty message counts as valid: "ab" has length 2 and gives "Too short", while "abc"
        // has length 3 and gives "".
        field.setErrorValidator(text -> text.length() < 3 ? "Too short" : "");
        show("text", field);
        assertEquals("Name", fx(() -> ((Label) field.lookup(".float")).getText()));
        PseudoClass error = PseudoClass.getPseudoClass("error");
        run(() -> field.setText("ab"));
        assertEquals("Too short", fx(() -> ((Label) field.lookup(".error")).getText()));
        assertTrue(fx(() -> field.getPseudoClassStates().contains(error)));
        run(() -> field.setText("abc"));
        // A valid text clears the error pseudo-class.
        assertFalse(fx(() -> field.getPseudoClassStates().contains(error)));
    }

    @Test
    void progressBarFillsItsShareOfTheTrack() {
        ProgressBar bar = new ProgressBar();
        bar.setPrefWidth(200);
        bar.setProgress(0.25);
        show("progress", bar);
        // The bar must be exactly a quarter of the track, compared with ==. A track of 200 wide
        // would give a bar of 50.
        waitFor("the bar", () -> bar.lookup(".pb-bar").getLayoutBounds().getWidth() == bar.lookup(".pb-track").getLayoutBounds().getWidth() / 4);
    }

    @Test
    void progressIndicatorEndsItsFirstAnimationOnTheLatestProgress() {
        ProgressIndicator indicator = new ProgressIndicator();
        indicator.setProgress(0.5);
        show("indicator", indicator);
        javafx.scene.shape.Arc arc = fx(() -> (javafx.scene.shape.Arc) indicator.lookup(".spinner"));
        // The progress changes while the first animation is still running, and that animation has
        // to end on this value and not on 0.5.
        run(() -> indicator.setProgress(0.25));
        waitFor("the first animation to end", () -> arc.getStartAngle() == -270);
        // A length of -90 is 0.25 of -360, the arc for the latest progress.
        assertEquals(-90, fx(arc::getLength), 1e-9);
    }

    @Test
    void toggleSwitchSelectsFromTheTrackAndTheThumb() {
        ToggleButton toggle = new ToggleButton();
        // The switch skin is set by hand, and the "switch" style class is added next to it.
        toggle.setSkin(new ToggleSwitchSkin(toggle));
        toggle.getStyleClass().add("switch");
        show("switch", toggle);
        Node track = fx(() -> toggle.lookup(".track"));
        Node thumb = fx(() -> toggle.lookup(".thumb"));
        waitFor("the switch laid out", () -> track.getLayoutBounds().getWidth() > thumb.getLayoutBounds().getWidth());
        // a layout pass (which puts the thumb back in place) right before the click
        run(() -> { toggle.requestLayout(); toggle.layout(); });
        // A click at x 30 on the track selects the toggle, at x 2 on the track it deselects, and
        // at x 2 on the thumb it selects again, so the thumb's position inside the track matters.
        click(track, 30);
        assertTrue(fx(toggle::isSelected));
        // The next click has to find the thumb already moved to the right.
        waitFor("the thumb at the right", () -> thumb.getTranslateX() > 0);
        click(track, 2);
        assertFalse(fx(toggle::isSelected));
        click(thumb, 2);
        assertTrue(fx(toggle::isSelected));
    }

    @Test
    void rippleSkinGrowsACircleWherePressed() {
        Button button = new Button("Ripple");
        button.setSkin(new ButtonSkinWrapper(button));
        show("ripple", button);
        // The wrapper skin places the ripple Circle as the button's first child.
        Circle ripple = fx(() -> (Circle) button.getChildrenUnmodifiable().get(0));
        press(button);
        // A press makes the circle grow past a radius of 5 while still being visible.
        waitFor("the ripple", () -> ripple.getRadius() > 5 && ripple.getOpacity() > 0);
    }
}
