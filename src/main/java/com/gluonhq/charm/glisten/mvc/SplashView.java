package com.gluonhq.charm.glisten.mvc;

import com.gluonhq.charm.glisten.application.AppManager;
import com.gluonhq.charm.glisten.control.AppBar;
import com.gluonhq.charm.glisten.control.LifecycleEvent;

import javafx.animation.PauseTransition;
import javafx.beans.NamedArg;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.scene.Node;
import javafx.util.Duration;

/**
 * View for Splash. If a duration is provided, the view will transition to the next View
 * (by default the View with name "home") after a Pause of that duration. Otherwise a custom
 * transition has to call {@link #hideSplashView()}.
 * 
 * Modify stylesheet to change Splash background (-color).
 */
public class SplashView extends View {

    private final ReadOnlyStringProperty nextView;
    private final ReadOnlyObjectProperty<Duration> duration;

    /**
     * Constructs a new SplashView with no content, default next viewname: "home"
     * and no duration.
     */
    public SplashView() {
        this("home", null, null);
    }

    /**
     * Constructs a new SplashView with provided next viewname, no content 
     * and no duration.
     * 
     * @param nextView the viewname for the Next View the application should show
     */
    public SplashView(@NamedArg("nextView") String nextView) {
        this(nextView, null, null);
    }

    /**
     * Constructs a new SplashView with default next viewname: "home",
     * applies provided content and no duration.
     * 
     * @param content desired Splash content
     */
    public SplashView(@NamedArg("content") Node content) {
        this("home", content, null);
    }

    /**
     * Constructs a new SplashView with provided content, provided next viewname 
     * and no duration.
     * 
     * @param nextView the viewname for the Next View the application should show
     * @param content the desired Splash content
     */
    public SplashView(@NamedArg("nextView") String nextView, @NamedArg("content") Node content) {
        this(nextView, content, null);
    }
    
    /**
     * Constructs a new SplashView with 
     * provided arguments;
     * 
     * @param nextView the viewname for the Next View the application should show,
     * if null, the Next View will be "home"
     * @param content the desired Splash content
     * @param duration the desired Splash duration. If null, the SplashView will stay on until closed in a custom way
     */
    public SplashView(@NamedArg("nextView") String nextView, @NamedArg("content") Node content, @NamedArg("duration") Duration duration) {
        super(content);
        getStyleClass().add("splash-view");

        this.nextView = new SimpleStringProperty(nextView);
        this.duration = new SimpleObjectProperty<>(duration);
        
        // This runs on every HIDDEN event and drops the view factory registered as "splash", so
        // the splash cannot be switched back to by that name afterwards.
        addEventHandler(LifecycleEvent.HIDDEN, e -> {
            // Remove Splash ViewFactory, as it is no longer needed.
            AppManager.getInstance().removeViewFactory("splash");
        });

        // The duration is read only once, here, and the property is read-only, so a null duration
        // means no timed transition is ever registered and hideSplashView() has to be called from
        // elsewhere.
        if (getDuration() != null) {
            addEventHandler(LifecycleEvent.SHOWN, e -> defaultTransitionEventHandler());
        }
    }

    public final String getNextView() { 
        return nextView.get();
    }

    public final ReadOnlyStringProperty nextViewProperty() { 
        return nextView;
    }
    
    public final Duration getDuration() {
        return duration.get();
    }
    
    public final ReadOnlyObjectProperty<Duration> durationProperty() {
        return duration;
    }

    /**
     * Hide the Splash View, switch to the next View by name provided in Constructor (or "home" if none provided).
     * 
     * This method is called automatically after {@link #getDuration()}. If no Duration is provided in Constructor, this method needs to be called to let app continue.
     */
    public void hideSplashView() {
        // The constructors pass nextView through unchecked, so a null name falls back to "home"
        // here.
        AppManager.getInstance().switchView(getNextView() != null ? getNextView() : "home");
    }

    /**
     * Hides the AppBar.
     * @param appBar a reference to the View's AppBar
     */
    @Override
    protected void updateAppBar(AppBar appBar) {
        // The AppBar stays hidden for as long as the splash is the current view.
        appBar.setVisible(false);
    }

    /**
     * A new PauseTransition is started on each SHOWN event, so showing the view again restarts the
     * full countdown. For example, a 3 second duration switches views 3 seconds after every show.
     */
    private void defaultTransitionEventHandler() {
        PauseTransition transition = new PauseTransition(getDuration());
        transition.setOnFinished(e -> hideSplashView());
        transition.play();
    }

}
