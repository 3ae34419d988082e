package com.gluonhq.charm.glisten.control;

import com.gluonhq.impl.charm.glisten.control.skin.AppBarSkin;
import com.gluonhq.impl.charm.glisten.util.CacheSettings;
import com.gluonhq.impl.charm.glisten.util.ControlSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.css.CssMetaData;
import javafx.css.SimpleStyleableDoubleProperty;
import javafx.css.Styleable;
import javafx.css.StyleableDoubleProperty;
import javafx.css.StyleableProperty;
import javafx.css.converter.SizeConverter;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Skin;

/**
 * A {@link javafx.scene.control.Control} which may be used for the top navigation bar. In addition to the
 * navigation icon, an optional progress bar and title, it holds action items and menu items.
 * The {@link AppBarSkin} arranges the different items.
 */
public class AppBar extends Control {

    /**
     * Constructs a new AppBar.
     */
    public AppBar() {
        // setAll replaces the classes inherited from Control, so only "app-bar" applies.
        getStyleClass().setAll(DEFAULT_STYLE_CLASS);
        if (CacheSettings.isCachingEnabled()) {
            // Caching is turned on only when the global setting allows it.
            setCache(true);
        }
        ControlSupport.install(this);
    }

    private final ObjectProperty<Node> title = new SimpleObjectProperty<>(this, "title");

    /**
     * Returns the {@link  Node} title of the {@code AppBar}.
     * @return the title of the {@code AppBar}
     */
    public final Node getTitle() {
        return title.get();
    }

    /**
     * The title of the AppBar.
     *
     * @return the AppBar title property
     */
    public final ObjectProperty<Node> titleProperty() {
        return title;
    }

    /**
     * Sets the {@link  Node} title of the {@code AppBar}.
     * @param title the title of the {@code AppBar}
     */
    public final void setTitle(Node title) {
        this.title.set(title);
    }

    /**
     * Each non-null text replaces the title with a new Label, discarding any node set with
     * setTitle. Null text leaves the current title in place.
     */
    private final StringProperty titleText = new SimpleStringProperty(this, "titleText") {
        @Override protected void invalidated() {
            if (get() != null) {
                setTitle(new Label(get()));
            }
        }
    };

    /**
     * Getter for the title text. The actual title of the AppBar is a Label with
     * this title text, or the title can be set directly by calling
     * {@link #setTitle(Node)}
     * @return the title text
     */
    public final String getTitleText() {
        return titleText.get();
    }

    /**
     * Property for the title text. The actual title of the AppBar is a Label with
     * this title text, or the title can be set directly by calling
     * {@link #setTitle(Node)}
     * @return the AppBar title text property
     */
    public final StringProperty titleTextProperty() {
        return titleText;
    }

    /**
     * Sets the title text as a new Label in the AppBar title.
     * @param titleText the text of a Label to be set in the {@link #setTitle(Node)}
     */
    public final void setTitleText(String titleText) {
        this.titleText.set(titleText);
    }

    /**
     * A list of {@link Node} that will be sorted out by the skin. It can contain
     * any JavaFX component.
     *
     * @return the action items of the AppBar
     */
    public final ObservableList<Node> getActionItems() {
        // The list is live, so additions after the skin is created are still picked up.
        return actionItems;
    }
    private final ObservableList<Node> actionItems = FXCollections.observableArrayList();

    /**
     * A list of {@link javafx.scene.control.MenuItem} that will be sorted out by the skin.
     *
     * @return the menu items of the AppBar
     */
    public final ObservableList<MenuItem> getMenuItems() {
        return menuItems;
    }
    private final ObservableList<MenuItem> menuItems = FXCollections.observableArrayList();

    private final ObjectProperty<Node> navIcon = new SimpleObjectProperty<>(this, "navIcon");

    /**
     * Getter for the navigation icon. It can be any JavaFX node.
     * @return the navigation icon to be shown
     */
    public final Node getNavIcon() {
        return navIcon.get();
    }

    /**
     * Specify the navigation icon.
     *
     * @return the navIcon property
     */
    public final ObjectProperty<Node> navIconProperty() {
        return navIcon;
    }

    /**
     * Setter for the navigation icon. It can be any JavaFX node.
     * @param navIcon the navigation icon to be set
     */
    public final void setNavIcon(Node navIcon) {
        this.navIcon.set(navIcon);
    }

    /**
     * The progress shown in the AppBar; the default value is -1.
     */
    private final DoubleProperty progress = new SimpleDoubleProperty(this, "progress", -1);

    /**
     * Defaults to -1; no range check is done here, and the value is stored as given.
     */
    public final DoubleProperty progressProperty() { return progress; }

    /**
     * Getter for the progress
     * @return the value of the progress property
     */
    public final double getProgress() {
        return progress.get();
    }

    /**
     * Setter for the progress
     * @param value the value of the progress property to be set
     */
    public final void setProgress(double value) {
        progress.set(value);
    }

    /**
     * Indicates if the progress bar should be visible. The default value is false.
     */
    private final BooleanProperty progressBarVisible = new SimpleBooleanProperty(this, "progressBarVisible", false);

    public final BooleanProperty progressBarVisibleProperty() {
        return progressBarVisible;
    }

    /**
     * Getter for the progressBarVisible property
     * @return the value of the progressBarVisible property
     */
    public final boolean isProgressBarVisible() {
        return progressBarVisible.get();
    }

    /**
     * Setter for the progressBarVisible property
     * @param progressBarVisible the value of the progressBarVisible property to be set
     */
    public final void setProgressBarVisible(boolean progressBarVisible) {
        this.progressBarVisible.set(progressBarVisible);
    }

    /**
     * Indicates if the progress bar should be hidden automatically. The default value is false.
     */
    private final BooleanProperty autoHideProgressBar
            = new SimpleBooleanProperty(this, "autoHideProgressBar", false);
    /**
     * Defaults to false; the skin reads this flag, and this class does not act on it.
     */
    public final BooleanProperty autoHideProgressBarProperty() {
        return autoHideProgressBar;
    }
    public final boolean isAutoHideProgressBar() {
        return autoHideProgressBar.get();
    }
    public final void setAutoHideProgressBar(boolean autoHideProgressBar) {
        this.autoHideProgressBar.set(autoHideProgressBar);
    }

    /**
     * Defines the spacing between elements, styleable with -fx-spacing.
     */
    private StyleableDoubleProperty spacing = new SimpleStyleableDoubleProperty(SPACING, this, "spacing") {
        @Override
        public void invalidated() {
            // The gap is used at layout time, so a change must request a new layout to show.
            requestLayout();
        }
    };

    public final StyleableDoubleProperty spacingProperty() {
        return spacing;
    }

    public final void setSpacing(double value) {
        spacingProperty().set(value);
    }

    public final double getSpacing() {
        return spacing.get();
    }

    /**
     * Clears the content of this AppBar
     */
    public void clear() {
        // setTitle(null) clears the node, and the following setTitleText(null) adds no label, so
        // the title stays empty. Progress and spacing are not reset, and visibility is forced back
        // on.
        setNavIcon(null);
        setTitle(null);
        setTitleText(null);
        getActionItems().clear();
        getMenuItems().clear();
        setVisible(true);
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new AppBarSkin(this);
    }

   /******************************************************************************
     *                                                                            *
     * CSS Stylesheet Handling                                                    *
     *                                                                            *
     ******************************************************************************/
    private static final CssMetaData<AppBar, Number> SPACING =
            new CssMetaData<AppBar, Number>("-fx-spacing",
                    SizeConverter.getInstance(), 0.0) {

                // CSS may change spacing only while it is not bound; the null check covers queries
                // made before the field is assigned.
                @Override
                public boolean isSettable(AppBar control) {
                    // A bound value must not be overwritten by a stylesheet, so CSS is refused
                    // here.
                    return control.spacing == null || !control.spacing.isBound();
                }

                @Override
                public StyleableProperty<Number> getStyleableProperty(AppBar control) {
                    return control.spacingProperty();
                }
            };

    /**
     * The list is shared by every AppBar, so it is built once and returned as unmodifiable.
     */
    private static final List<CssMetaData<? extends Styleable, ?>> STYLEABLES;
    static {
        // Starts from Control's metadata, so inherited properties stay styleable.
        final List<CssMetaData<? extends Styleable, ?>> styleables =
                new ArrayList<>(javafx.scene.control.Control.getClassCssMetaData());
        // SPACING is declared above this block, so it is already initialized when it is added
        // here.
        styleables.add(SPACING);
        STYLEABLES = Collections.unmodifiableList(styleables);
    }

    /**
     * @return The CssMetaData associated with this class, which may include the
     * CssMetaData of its super classes.
     */
    public static List<CssMetaData<? extends Styleable, ?>> getClassCssMetaData() {
        return STYLEABLES;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<CssMetaData<? extends Styleable, ?>> getControlCssMetaData() {
        return getClassCssMetaData();
    }

    private static final String DEFAULT_STYLE_CLASS = "app-bar";
}
