package com.gluonhq.charm.glisten.application;

import com.gluonhq.charm.glisten.control.AppBar;
import com.gluonhq.charm.glisten.control.NavigationDrawer;
import com.gluonhq.charm.glisten.layout.Layer;
import com.gluonhq.charm.glisten.mvc.View;
import com.gluonhq.charm.glisten.visual.Swatch;

import java.net.URLStreamHandlerFactory;
import java.util.Optional;
import java.util.function.Supplier;

import javafx.application.Application;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.event.EventTarget;
import javafx.event.EventType;
import javafx.scene.Scene;
import javafx.stage.Stage;

/**
 * The {@link MobileApplication} provides a starting point for a mobile JavaFX application.
 * It delegates to the {@link AppManager}, which takes care of:
 * <ul>
 * <li>Creating core mobile components like {@link AppBar}.</li>
 * <li>Switching views.</li>
 * <li>Showing and hiding layers.</li>
 * <li>Providing the size of the screen.</li>
 * </ul>
 *
 * <p>The following code snippet shows a minimal implementation of an application using views</p>
 *
 * <pre>
 * public class YourMobileApplication extends MobileApplication {
 *     {@code @Override}
 *     public void init() {
 *         addViewFactory(HOME_VIEW, YourView::new);
 *         addViewFactory(PRIVATE_VIEW, PrivateView::new);
 *         addLayerFactory(MENU_LAYER, () -&gt; new MenuLayer());
 *     }
 *
 *     {@code @Override}
 *     public void postInit(Scene scene) {
 *         Swatch.BLUE.assignTo(scene);
 *         AppBar appBar = getAppBar();
 *         appBar.setTitleText("YourApp");
 *     }
 * }
 * </pre>
 */
@Deprecated
public class MobileApplication extends Application {

    /** The view that shows a splash screen when the app starts. */
    public static final String SPLASH_VIEW = "splash";

    /** The home view that is switched when the application starts. */
    public static final String HOME_VIEW = "home";

    /** The {@link MobileApplication} instance of this application. */
    private static MobileApplication MOBILE_APPLICATION;

    /**
     * A reference to the {@link MobileApplication} instance if required.
     * @return The MobileApplication of the current application.
     */
    public static MobileApplication getInstance() {
        // Null until start(Stage) has run, because the field is assigned there and not in the
        // constructor.
        return MOBILE_APPLICATION;
    }

    /**
     * Class that contains the different mobile events.
     */
    public static class MobileEvent extends Event {
        /** Common supertype of all mobile events. */
        public static final EventType<MobileEvent> ANY = new EventType<>(Event.ANY, "MOBILE_EVENT");

        /** Fired when the back button has been pressed. */
        public static final EventType<MobileEvent> BACK_BUTTON_PRESSED = new EventType<>(ANY,
                "BACK_BUTTON_PRESSED");

        /**
         * Creates a new instance with the given object as the event source and target.
         * @param source the event source which sends the event
         * @param eventType the event type
         */
        public MobileEvent(final EventTarget source, final EventType<? extends Event> eventType) {
            // The source is also used as the target, so the event is dispatched to the object that
            // raised it.
            super(source, source, eventType);
        }
    }

    /**
     * Constructs a new mobile application instance.
     */
    protected MobileApplication() {
        // The bound method reference is resolved by dynamic dispatch, so a subclass's postInit
        // override is the one handed to AppManager.
        AppManager.initialize(this::postInit);
    }

    /**
     * Final, so subclasses customise through init and postInit instead of replacing the startup
     * sequence.
     */
    @Override
    public final void start(Stage primaryStage) {
        // The instance is published before AppManager starts, so code reached from that start can
        // already use getInstance().
        MOBILE_APPLICATION = MobileApplication.this;
        AppManager.getInstance().start(primaryStage);
    }

    /**
     * Override this method to get a reference to the created Scene.
     * @param scene The Scene instance of this application.
     */
    public void postInit(Scene scene) {
        // no-op
    }


    /**
     * The title property of this application.
     * @return the application title.
     */
    public final StringProperty titleProperty() {
        // Like every accessor below, this holds no state of its own and forwards to the AppManager
        // set up in the constructor.
        return AppManager.getInstance().titleProperty();
    }

    /**
     * Sets the title of this application instance.
     * @param title the title of this application.
     */
    public final void setTitle(final String title) {
        AppManager.getInstance().setTitle(title);
    }

    /**
     * Returns the title of this application.
     * @return the title for this application.
     */
    public final String getTitle() {
        return AppManager.getInstance().getTitle();
    }

    /**
     * A read only property that returns the current {@link View} of the application.
     * @return a read only property with the current {@link View} of the application {@link MobileApplication}
     */
    public final ReadOnlyObjectProperty<View> viewProperty() {
        return AppManager.getInstance().viewProperty();
    }

    /**
     * Returns the current {@link View} of the application.
     * @return the current {@link View} of the application {@link MobileApplication}
     */
    public final View getView() {
        return AppManager.getInstance().getView();
    }

    /**
     * The Swatch property of the application.
     * @return the swatch property of the application
     */
    public final ObjectProperty<Swatch> swatchProperty() {
        return AppManager.getInstance().swatchProperty();
    }

    /**
     * Returns the {@link Swatch} for this application instance.
     * @return the swatch for this application instance
     */
    public final Swatch getSwatch() {
        return AppManager.getInstance().getSwatch();
    }

    /**
     * Sets the new {@link Swatch} for this application.
     * @param swatch the swatch {@link Swatch} for this application instance
     */
    public final void setSwatch(Swatch swatch) {
        AppManager.getInstance().setSwatch(swatch);
    }

    /**
     * Gets the {@link GlassPane} of this application.
     * See {@link #addLayerFactory(String, Supplier)} for more information on how
     * to add {@link Layer} to the {@link GlassPane}.
     * @return GlassPane of this application.
     */
    public final GlassPane getGlassPane() {
        return AppManager.getInstance().getGlassPane();
    }

    /**
     * Gets the {@link AppBar} of this application.
     * See {@link #getDrawer()} for adding items to the drawer, and
     * {@link AppBar#getActionItems()} and {@link AppBar#getMenuItems()} for
     * adding nodes and menu items to the app bar.
     * @return the app bar of the application
     */
    public final AppBar getAppBar() {
        return AppManager.getInstance().getAppBar();
    }

    /**
     * Gets the drawer of this application.
     * @return the drawer of the application
     */
    public final NavigationDrawer getDrawer() {
        return AppManager.getInstance().getDrawer();
    }

    /**
     * Gets the status bar of this application.
     * @return the status bar instance of the application
     */
    public final StatusBar getStatusBar() {
        return AppManager.getInstance().getStatusBar();
    }

    /**
     * Switch the current {@link View} of the application, using {@link ViewStackPolicy#USE}.
     *
     * @param name the name of the view
     * @param <T> the type of the view
     * @return the view instance
     */
    public final <T extends View> Optional<T> switchView(String name) {
        // Uses ViewStackPolicy.USE; call the two-argument overload to pick another policy.
        return AppManager.getInstance().switchView(name, ViewStackPolicy.USE);
    }

    /**
     * Switch the current {@link View} of the application to the view registered
     * under the given name with {@link #addViewFactory(String, Supplier)}.
     *
     * @param name the name of the view
     * @param viewStackPolicy a policy to apply
     * @param <T> the type of the view
     * @return the view instance
     */
    public final <T extends View> Optional<T> switchView(String name, ViewStackPolicy viewStackPolicy) {
        // The name must match one registered with addViewFactory; the returned Optional carries
        // the view instance produced for it.
        return AppManager.getInstance().switchView(name, viewStackPolicy);
    }

    /**
     * Navigates to the previous view.
     * @param <T> a view of type T
     * @return a View of type T
     */
    public final <T extends View> Optional<T> switchToPreviousView() {
        // Returns an Optional, so a switch that yields no view comes back as an empty value.
        return AppManager.getInstance().switchToPreviousView();
    }

    /**
     * Navigates to the home view.
     * @param <T> a view of type T
     * @return a View of type T
     */
    public final <T extends View> Optional<T> goHome() {
        return AppManager.getInstance().goHome();
    }

    /**
     * Returns the {@link View} registered under the given name.
     * @param viewName the name of the view
     * @return the view registered under the given name, if any
     */
    public final Optional<View> retrieveView(String viewName) {
        return AppManager.getInstance().retrieveView(viewName);
    }

    /**
     * Adds a registration of a {@link Supplier} which will be invoked to create a new view
     * instance.
     * @param name the name of the view
     * @param viewSupplier A Supplier of the view instance
     */
    public final void addViewFactory(String name, Supplier<View> viewSupplier) {
        // Registering a supplier stores it for later use; the returned view is produced only when
        // the name is switched to or retrieved.
        AppManager.getInstance().addViewFactory(name, viewSupplier);
    }

    /**
     * Deregisters a view supplier from this application registration Map
     * @param name the name of the view to be removed from the registration
     * @return if there was a supplier under that name
     */
    public final boolean removeViewFactory(String name) {
        // Returns whether a supplier was registered under the name, so false means nothing was
        // removed.
        return AppManager.getInstance().removeViewFactory(name);
    }

    /**
     * Returns if there is a View registration under the given name.
     *
     * @param name the name of the view
     * @return if there is a view registered under the given name
     */
    public final boolean isViewPresent(String name) {
        return AppManager.getInstance().isViewPresent(name);
    }

    /**
     * Adds a registration of a {@link Supplier} which will be invoked to create a new layer
     * instance, and show it in the {@link GlassPane}.
     *
     * @param name the name under which the {@link Layer} is registered
     * @param layerFactory A Supplier of Layer instances
     */
    public final void addLayerFactory(String name, Supplier<Layer> layerFactory) {
        // Layers are looked up by this name in showLayer and hideLayer, so the same string must be
        // used there.
        AppManager.getInstance().addLayerFactory(name, layerFactory);
    }

    /**
     * Deregisters a {@link Layer} supplier from this application registration Map
     * @param name the name of the {@link Layer} to be removed from the registration
     * @return if there was a supplier under that name
     */
    public final boolean removeLayerFactory(String name) {
        return AppManager.getInstance().removeLayerFactory(name);
    }

    /**
     * Returns if there is a {@link Layer} registration under the given name.
     *
     * @param name the name of the {@link Layer}
     * @return if there is a {@link Layer} registered under the given name
     */
    public final boolean isLayerPresent(String name) {
        return AppManager.getInstance().isLayerPresent(name);
    }

    /**
     * Shows a {@link Layer} registered with the name <code>layerName</code> in the
     * {@link #addLayerFactory(String, Supplier)}
     * @param layerName the name of the {@link Layer}
     */
    public final void showLayer(String layerName) {
        AppManager.getInstance().showLayer(layerName);
    }

    /**
     * Hides a {@link Layer} registered with the name <code>layerName</code> in the
     * {@link #addLayerFactory(String, Supplier)}
     * @param layerName the name of the {@link Layer}
     */
    public final void hideLayer(String layerName) {
        AppManager.getInstance().hideLayer(layerName);
    }

    /**
     * Hides all layers in the {@link GlassPane}
     * @param hideAll the flag passed on to the {@link AppManager}
     */
    public final void hideAllLayers(boolean hideAll) {
        // The flag is passed to AppManager unchanged.
        AppManager.getInstance().hideAllLayers(hideAll);
    }

    /**
     * Gets the current height of the application.
     * @return the height of the application
     */
    public final double getScreenHeight() {
        return AppManager.getInstance().getScreenHeight();
    }

    /**
     * Gets the current width of the application.
     * @return the width of the application
     */
    public final double getScreenWidth() {
        return AppManager.getInstance().getScreenWidth();
    }

    /**
     * Shows a message.
     *
     * @param text of the message
     */
    public void showMessage(final String text) {
        // Unlike most methods here this is not final, so subclasses may override how messages are
        // shown.
        AppManager.getInstance().showMessage(text);
    }

    /**
     * Shows a message with a button.
     *
     * @param message     of the message
     * @param buttonText of the button
     * @param evtHandler handler for the message button
     */
    public void showMessage(final String message, final String buttonText, final EventHandler<ActionEvent> evtHandler) {
        // The handler is passed on unchanged and runs for the message's button.
        AppManager.getInstance().showMessage(message, buttonText, evtHandler);
    }

    /**
     * Provides an opportunity to create a custom URLStreamHandlerFactory
     *
     * @return the URLStreamHandlerFactory for this application or null to use the default.
     */
    protected URLStreamHandlerFactory createUserURLStreamHandlerFactory() {
        // Returning null leaves the default handler factory in place; a subclass overrides this to
        // supply its own.
        return null;
    }
}
