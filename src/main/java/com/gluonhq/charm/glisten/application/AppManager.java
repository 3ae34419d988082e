/*
 * Keeps one application-wide manager, created by initialize and read by getInstance; start builds
 * the stage, and from then on views and layers are made lazily from suppliers registered by name
 * and cached. View changes go through switchView, which records names in viewStack and fires
 * lifecycle events on the old and new views. The back key goes through back, which asks each
 * showing layer, top first, before falling back to switchToPreviousView. The glass pane is the
 * scene root, and content (a BorderPane with the app bar on top and the view in the centre) sits
 * inside it.
 */
package com.gluonhq.charm.glisten.application;

import com.gluonhq.charm.glisten.control.AppBar;
import com.gluonhq.charm.glisten.control.LifecycleEvent;
import com.gluonhq.charm.glisten.control.NavigationDrawer;
import com.gluonhq.charm.glisten.control.Snackbar;
import com.gluonhq.charm.glisten.layout.Layer;
import com.gluonhq.charm.glisten.mvc.View;
import com.gluonhq.charm.glisten.visual.Swatch;
import com.gluonhq.charm.glisten.visual.Theme;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.event.EventTarget;
import javafx.event.EventType;
import javafx.scene.Scene;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

/**
 * The engine of an application of views: it builds the scene (app bar, current view, glass pane
 * for layers, status bar), creates views and layers by name from their factories, switches views
 * keeping the history in a {@link ViewStack}, fires the {@link LifecycleEvent}s on the views, and
 * sends the back key (ESCAPE on a desktop) to the top layer that takes it or hides on its own
 * (auto-hide), else back in the history.
 */
public class AppManager {

    /** The mobile events; their types are those of {@link MobileApplication.MobileEvent}. */
    public static class MobileEvent extends MobileApplication.MobileEvent {
        public MobileEvent(EventTarget source, EventType<? extends Event> eventType) {
            super(source, eventType);
        }
    }

    /**
     * Initial scene size in portrait: 360 wide and 640 high.
     */
    private static final double WIDTH = 360;
    private static final double HEIGHT = 640;

    /**
     * Set only by initialize; getInstance returns null until then, and a second initialize
     * replaces it.
     */
    private static AppManager instance;

    private final Consumer<Scene> postInit;
    /**
     * Suppliers registered by name, next to the instances already built from them; a supplier is
     * not called again while its name has a cached instance.
     */
    private final Map<String, Supplier<View>> viewFactories = new HashMap<>();
    private final Map<String, View> views = new HashMap<>();
    private final Map<String, Supplier<Layer>> layerFactories = new HashMap<>();
    private final Map<String, Layer> layers = new HashMap<>();
    private final ViewStack viewStack = new ViewStack();
    private final BorderPane content = new BorderPane();
    private final AppBar appBar = new AppBar();
    private final GlassPane glassPane = new GlassPane(content);
    private final NavigationDrawer drawer = new NavigationDrawer();
    private final StatusBar statusBar = new StatusBar();
    private Scene scene;
    /**
     * Set by the glass pane's back handler when a back event bubbles up to it without being
     * consumed; read by back.
     */
    private boolean backUnhandled;

    private AppManager(Consumer<Scene> postInit) {
        this.postInit = postInit;
        content.setTop(appBar);
        // Binding managed to visible makes a hidden app bar give up its space in the BorderPane
        // instead of leaving a gap.
        appBar.managedProperty().bind(appBar.visibleProperty());
        // Added after content and the veil, so the fake status bar is drawn over the view.
        glassPane.getChildren().add(statusBar.fakeStatusBar);
        // This handler only runs if no layer consumed the event on its way up, because layers are
        // children of the glass pane; back resets the flag before each dispatch and reads it
        // afterwards.
        glassPane.addEventHandler(MobileEvent.BACK_BUTTON_PRESSED, e -> backUnhandled = true);
    }

    /**
     * Creates the instance that {@link #getInstance()} returns from now on.
     * @param postInit called with the scene once it is built
     */
    public static void initialize(Consumer<Scene> postInit) {
        // The GlassPane accessor reads the glass pane through getInstance, so it always follows
        // the newest instance.
        instance = new AppManager(postInit);
    }

    public static AppManager getInstance() {
        return instance;
    }

    /**
     * Builds the scene on the stage, shows the splash view if one is registered (else the home
     * view), calls postInit and shows the stage.
     */
    public void start(Stage stage) {
        // The glass pane is the root, so it and, through its layout, all its children take the
        // full scene size.
        scene = new Scene(glassPane, WIDTH, HEIGHT);
        // The swatch property only reaches the scene once scene is set, so the swatch chosen
        // before start must be applied here, after the theme.
        Theme.LIGHT.assignTo(scene);
        if (getSwatch() != null) {
            getSwatch().assignTo(scene);
        }
        // ESCAPE acts as the back key on a desktop and is consumed, so no other key handler sees
        // it.
        scene.addEventHandler(KeyEvent.KEY_PRESSED, e -> {
            if (e.getCode() == KeyCode.ESCAPE) {
                back();
                e.consume();
            }
        });
        // The stage title follows title through a binding, so setTitle is the way to change it;
        // calling stage.setTitle directly would throw while the binding is in place.
        stage.titleProperty().bind(title);
        stage.setScene(scene);
        // The first view goes through switchView with the default policy, so it becomes the first
        // entry in the history.
        switchView(isViewPresent(MobileApplication.SPLASH_VIEW) ? MobileApplication.SPLASH_VIEW : MobileApplication.HOME_VIEW);
        // postInit runs after the first view is in place but before the stage appears.
        postInit.accept(scene);
        stage.show();
    }

    private void back() {
        // Layers are asked top first. A layer that consumes the event ends the walk; a layer that
        // lets it pass but auto-hides is hidden, and that ends the walk; otherwise the next layer
        // down is asked. The history goes back only when every showing layer lets the event pass
        // or none is showing.
        for (Layer layer : glassPane.getShowingLayers()) {
            // The flag is reset before each dispatch, so a true value can only come from this
            // event reaching the glass pane.
            backUnhandled = false;
            Event.fireEvent(layer, new MobileEvent(layer, MobileEvent.BACK_BUTTON_PRESSED));
            if (!backUnhandled) {
                return;
            }
            if (layer.isAutoHide()) {
                layer.hide();
                return;
            }
        }
        switchToPreviousView();
    }

    /**
     * start binds the stage title to this property.
     */
    private final StringProperty title = new SimpleStringProperty(this, "title", "");
    public final StringProperty titleProperty() { return title; }
    public final String getTitle() { return title.get(); }
    public final void setTitle(String value) { title.set(value); }

    /**
     * Read-only to callers; only switchView sets it.
     */
    private final ReadOnlyObjectWrapper<View> view = new ReadOnlyObjectWrapper<>(this, "view");
    public final ReadOnlyObjectProperty<View> viewProperty() { return view.getReadOnlyProperty(); }
    public final View getView() { return view.get(); }

    /**
     * A change is applied to the scene at once; before start, scene is null and the value waits
     * for start. A null swatch is stored but leaves the scene unchanged.
     */
    private final ObjectProperty<Swatch> swatch = new SimpleObjectProperty<>(this, "swatch", Swatch.BLUE) {
        @Override protected void invalidated() {
            if (scene != null && get() != null) {
                get().assignTo(scene);
            }
        }
    };
    public final ObjectProperty<Swatch> swatchProperty() { return swatch; }
    public final Swatch getSwatch() { return swatch.get(); }
    public final void setSwatch(Swatch value) { swatch.set(value); }

    public final GlassPane getGlassPane() { return glassPane; }
    public final AppBar getAppBar() { return appBar; }
    public final NavigationDrawer getDrawer() { return drawer; }
    public final StatusBar getStatusBar() { return statusBar; }

    /**
     * Uses USE, the only policy ViewStackPolicy defines.
     */
    public final <T extends View> Optional<T> switchView(String name) {
        return switchView(name, ViewStackPolicy.USE);
    }

    /**
     * Shows the view registered under the name. With {@link ViewStackPolicy#USE} it is recorded in
     * the history, unless it is already the last entry there.
     * @return the view, or empty if no view is registered under the name
     */
    @SuppressWarnings("unchecked")
    public final <T extends View> Optional<T> switchView(String name, ViewStackPolicy policy) {
        // An unknown name changes nothing: no history entry is added and no events are fired.
        Optional<View> next = retrieveView(name);
        if (next.isEmpty()) {
            return Optional.empty();
        }
        View newView = next.get();
        // Views are compared by identity; switching again to the view already last in the history
        // adds no duplicate, and an empty history always takes the name.
        if (policy == ViewStackPolicy.USE && viewStack.getCurrentView().map(v -> v != newView).orElse(true)) {
            viewStack.add(name);
        }
        View oldView = getView();
        // Switching to the view already showing can still record history above, but it fires no
        // events and leaves the app bar alone.
        if (newView != oldView) {
            if (oldView != null) {
                Event.fireEvent(oldView, new LifecycleEvent(oldView, LifecycleEvent.HIDING));
            }
            // The app bar is cleared before the new view goes in, so nothing from the old view
            // stays in it.
            appBar.clear();
            content.setCenter(newView);
            // view is set before SHOWING fires, so handlers already get the new view from getView.
            view.set(newView);
            // The view fills the cleared app bar on SHOWING (see View).
            Event.fireEvent(newView, new LifecycleEvent(newView, LifecycleEvent.SHOWING));
            // HIDDEN for the old view follows SHOWING for the new one, so the full order is HIDING
            // (old), SHOWING (new), HIDDEN (old), SHOWN (new).
            if (oldView != null) {
                Event.fireEvent(oldView, new LifecycleEvent(oldView, LifecycleEvent.HIDDEN));
            }
            Event.fireEvent(newView, new LifecycleEvent(newView, LifecycleEvent.SHOWN));
        }
        // The cast is unchecked: a caller asking for the wrong subtype gets a ClassCastException
        // only where it uses the value.
        return Optional.of((T) newView);
    }

    /**
     * Goes back one step in the history.
     * @return the previous view, or empty if there is none
     */
    public final <T extends View> Optional<T> switchToPreviousView() {
        // The previous view is looked up before pop changes the history.
        Optional<View> previous = viewStack.getPreviousView();
        if (previous.isEmpty()) {
            return Optional.empty();
        }
        viewStack.pop();
        // If that view's factory has since been removed, findViewName gives null, no view is
        // found, and the result is empty even though the history was already popped.
        return switchView(findViewName(previous.get()));
    }

    /** Clears the history and shows the home view. */
    public final <T extends View> Optional<T> goHome() {
        // Clearing first makes the home view the only history entry.
        viewStack.clear();
        return switchView(MobileApplication.HOME_VIEW);
    }

    /**
     * @return the view of that name, created by its factory on the first call
     */
    public final Optional<View> retrieveView(String name) {
        // The factory runs only when nothing is cached under the name, so later calls return the
        // same instance.
        View v = views.get(name);
        if (v == null && viewFactories.containsKey(name)) {
            v = viewFactories.get(name).get();
            views.put(name, v);
        }
        return Optional.ofNullable(v);
    }

    /** @return the name the view was created under, or null */
    public final String findViewName(View v) {
        // Searches the cached views by identity; if two names share one instance, whichever the
        // HashMap iterates first is returned.
        return views.entrySet().stream().filter(e -> e.getValue() == v).map(Map.Entry::getKey).findFirst().orElse(null);
    }

    /**
     * Registering under an existing name replaces the supplier but not a view already cached under
     * that name.
     */
    public final void addViewFactory(String name, Supplier<View> supplier) {
        viewFactories.put(name, supplier);
    }

    /**
     * The cached view is dropped too, so a factory registered again under that name builds a fresh
     * view; the result tells whether a factory existed.
     */
    public final boolean removeViewFactory(String name) {
        views.remove(name);
        return viewFactories.remove(name) != null;
    }

    /**
     * Checks factories, not cached views, so this is true before the view has ever been built.
     */
    public final boolean isViewPresent(String name) {
        return viewFactories.containsKey(name);
    }

    public final void addLayerFactory(String name, Supplier<Layer> supplier) {
        layerFactories.put(name, supplier);
    }

    public final boolean removeLayerFactory(String name) {
        layers.remove(name);
        return layerFactories.remove(name) != null;
    }

    public final boolean isLayerPresent(String name) {
        return layerFactories.containsKey(name);
    }

    /** Shows the layer of that name, created by its factory on the first call. */
    public final void showLayer(String name) {
        // Same lazy creation as views; a name with no factory is ignored.
        Layer layer = layers.get(name);
        if (layer == null && layerFactories.containsKey(name)) {
            layer = layerFactories.get(name).get();
            layers.put(name, layer);
        }
        if (layer != null) {
            layer.show();
        }
    }

    /**
     * Only a layer that has already been created is hidden; a name that was never shown is
     * ignored.
     */
    public final void hideLayer(String name) {
        Layer layer = layers.get(name);
        if (layer != null) {
            layer.hide();
        }
    }

    /**
     * Sets whether hiding a layer also hides the layer it was shown over; when set, hides every
     * showing layer.
     */
    public final void hideAllLayers(boolean hideAll) {
        com.gluonhq.impl.charm.glisten.application.GlassPaneHelper.setHideAllLayers(hideAll);
        if (hideAll) {
            // getShowingLayers returns a new list, top first, so hiding layers while walking it
            // does not disturb the loop.
            glassPane.getShowingLayers().forEach(Layer::hide);
        }
    }

    /**
     * Zero until start has built the scene.
     */
    public final double getScreenHeight() {
        return scene == null ? 0 : scene.getHeight();
    }

    public final double getScreenWidth() {
        return scene == null ? 0 : scene.getWidth();
    }

    /**
     * Each call creates and shows a new Snackbar.
     */
    public void showMessage(String text) {
        new Snackbar(text).show();
    }

    public void showMessage(String message, String buttonText, EventHandler<ActionEvent> handler) {
        new Snackbar(message, buttonText, handler).show();
    }
}
