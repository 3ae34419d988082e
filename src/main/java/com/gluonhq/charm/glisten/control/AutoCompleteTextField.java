package com.gluonhq.charm.glisten.control;

import com.gluonhq.impl.charm.glisten.control.skin.AutoCompletePopupSkin;

import java.util.List;
import java.util.function.Function;

import javafx.beans.NamedArg;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.MapChangeListener;
import javafx.event.Event;
import javafx.event.EventTarget;
import javafx.event.EventType;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Skin;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;
import javafx.util.StringConverter;

/**
 * <p>AutoCompleteTextField is a text field that searches for matching
 * records for the text the user enters, and shows them as suggestions.</p>
 *
 * <p>To create an AutoCompleteTextField, you must specify a <code>completer</code>
 * that takes a single <code>String</code> argument, the <code>text</code>, and returns
 * a <code>List</code> of matches for that text.</p>
 *
 * <div>&nbsp;</div>
 * <pre>
 * AutoCompleteTextField&lt;String&gt; textField;
 * Function&lt;String, List&lt;String&gt;&gt; autocompleteFunction = text -&gt; dictionary.stream()
 *         .filter(d -&gt; d.toLowerCase().startsWith(text.toLowerCase()))
 *         .collect(Collectors.toList())
 * textField = new AutoCompleteTextField&lt;&gt;();
 * textField.setCompleter(autocompleteFunction);
 * </pre>
 *
 * @param <T> the type to be handled by the AutoCompleteTextField
 */
public class AutoCompleteTextField<T> extends TextField {

    public AutoCompleteTextField(){

        // setAll replaces the inherited style classes, so only "auto-complete-text-field" applies.
        getStyleClass().setAll(DEFAULT_STYLE_CLASS);

        // A value put into the properties map under "setValue" becomes the selected value
        getProperties().addListener((MapChangeListener<Object, Object>) change -> {

            // The value property is read-only, so putting an entry under "setValue" in the
            // properties map is the way to set it from outside. Replacing an existing entry also
            // reports wasAdded, so putting the key again updates the value.
            if (change.wasAdded() && "setValue".equals(change.getKey())) {
                // The cast is unchecked, so an object of the wrong type fails only later, where
                // the value is used as T.
                T newValue = (T) change.getValueAdded();
                // Setting a value equal to the current one notifies no listeners.
                value.set(newValue);
            }
        });
    }

    // --- completer
    private final ObjectProperty<Function<String, List<T>>> completer = new SimpleObjectProperty<>();

    /**
     * Sets the backing function in order to calculate the matches.
     *
     * @param completerHandler the completer handler to be set
     */
    public final void setCompleter(Function<String, List<T>> completerHandler) {
        // The function receives the current text and returns the matches; with the default mode
        // this happens without an explicit request.
        completer.set(completerHandler);
    }

    /**
     * Returns the backing function invoked when calculating the matches
     * @return the completer handler used in this AutoCompleteTextField
     */
    public final Function<String, List<T>> getCompleter() {
        return completer.get();
    }

    /**
     * Indicates the backing function in order to calculate the matches.
     * @return a completer: a function receiving the text, and returning a list with matches
     */
    public final ObjectProperty<Function<String, List<T>>> completerProperty() {
        return completer;
    }


    // --- completerMode
    private final ObjectProperty<CompleterMode> completerMode = new SimpleObjectProperty<>(CompleterMode.SEARCH_AUTOMATICALLY);

    /**
     * Indicates the completion mode: searching automatically (default) or
     * on request.
     *
     * @return the completion mode
     */
    public final CompleterMode getCompleterMode() {
        // Defaults to SEARCH_AUTOMATICALLY.
        return completerMode.get();
    }

    /**
     * Indicates the completion mode.
     *
     * @param mode the completion mode to be set
     */
    public final void setCompleterMode(CompleterMode mode) {
        this.completerMode.set(mode);
    }

    /**
     * Indicates the completion mode: searching automatically (default) or
     * on request.
     *
     * @return the completer mode property
     */
    public final ObjectProperty<CompleterMode> completerModeProperty() {
        return completerMode;
    }

    // --- completerWaitDuration
    private final ObjectProperty<Duration> completerWaitDuration = new SimpleObjectProperty<>(Duration.ZERO);

    /**
     * Indicates the waiting duration just before searching for matches, after the user
     * types some text.
     *
     * @return the wait duration
     */
    public final Duration getCompleterWaitDuration() {
        // Defaults to Duration.ZERO.
        return completerWaitDuration.get();
    }

    /**
     * Indicates the waiting duration just before searching for matches, after the user
     * types some text.
     *
     * @param duration the wait duration to be set
     */
    public final void setCompleterWaitDuration(Duration duration) {
        this.completerWaitDuration.set(duration);
    }

    /**
     * Indicates the waiting duration just before searching for matches, after the user
     * types some text.
     *
     * @return the completer wait duration property
     */
    public final ObjectProperty<Duration> completerWaitDurationProperty() {
        return completerWaitDuration;
    }

    // --- resultNodeFactory
    private final ObjectProperty<Function<T, Node>> resultNodeFactory = new SimpleObjectProperty<>(this::defaultGetNodeForPopup);

    /**
     * Specifies a factory to create a node to show in the result container,
     * for each of the results of the auto-complete process.
     *
     * @param factory a function that returns a Node for each of the matches of the AutoCompleteTextField
     */
    public final void setResultNodeFactory(Function<T, Node> factory) {
        resultNodeFactory.set(factory);
    }

    /**
     * Returns the node factory.
     * @return the getNode function for the popup
     */
    public final Function<T, Node> getResultNodeFactory() {
        return resultNodeFactory.get();
    }

    /**
     * Specifies a factory to create a node to show in the result container,
     * for each of the results of the auto-complete process.
     * @return a function that returns a Node for each of the matches of the AutoCompleteTextField
     */
    public final ObjectProperty<Function<T, Node>> resultNodeFactoryProperty() {
        return resultNodeFactory;
    }

    // --- value
    private final ReadOnlyObjectWrapper<T> value = new ReadOnlyObjectWrapper<>();

    /**
     * Returns the selected value of the AutoCompleteTextField
     * @return the value of type T, returned after selection
     */
    public final T getValue() {
        return value.get();
    }

    /**
     * The selected value of the AutoCompleteTextField.
     * @return the value property
     */
    public final ReadOnlyObjectProperty<T> valueProperty() {
        // Callers get only a read-only view; writes go through the wrapper.
        return value.getReadOnlyProperty();
    }

    // --- converter
    private final ObjectProperty<StringConverter<T>> converter = new
            SimpleObjectProperty<>(this, "converter");

    /**
     * The converter property.
     * @return a StringConverter converter
     */
    public final ObjectProperty<StringConverter<T>> converterProperty() {
        return converter;
    }

    /**
     * Returns the converter.
     * @return a StringConverter converter
     */
    public final StringConverter<T> getConverter() {
        return converter.get();
    }

    /**
     * Sets the converter.
     * @param value a StringConverter converter
     */
    public final void setConverter(StringConverter<T> value) {
        converter.set(value);
    }

    /**
     * Requests a search based on the current AutoCompleteTextField text by
     * firing an {@link AutoCompleteEvent#ON_SEARCH} event. This method is meant
     * to be used when the completer mode is CompleterMode.SEARCH_ON_REQUEST.
     *
     * @see AutoCompleteTextField#completerModeProperty()
     */
    public void search() {
        // Fires ON_SEARCH on this field whatever the completer mode is; the mode does not gate the
        // event here.
        fireEvent(new AutoCompleteEvent(this, AutoCompleteEvent.ON_SEARCH));
    }

    /**
     * Creates an instance of the default skin for this control. The default
     * skin is AutoCompletePopupSkin.
     * @return a new Skin
     */
    @Override
    protected Skin<?> createDefaultSkin() {
        // The skin receives this field and is the part that reads the completer, the mode and the
        // node factory.
        return new AutoCompletePopupSkin<>(this);
    }

    /**
     * The default implementation of the result factory: a wrapping label with
     * the converted text of the suggestion.
     *
     * @param suggestion a specific suggestion in the list of all results returned by the completer
     * @return a node containing the default display in the list of results.
     */
    private Node defaultGetNodeForPopup(T suggestion){
        StackPane node = new StackPane();
        // With no converter, toString is used, so a null suggestion then throws; suggestions must
        // be non-null unless a converter handles null.
        Label label = new Label(getConverter() == null ? suggestion.toString() :
                getConverter().toString(suggestion));
        // Long suggestions wrap instead of being clipped.
        label.setWrapText(true);
        node.setAlignment(Pos.CENTER_LEFT);
        node.getChildren().add(label);
        // Tags the node so it can be told apart from nodes made by a custom factory.
        node.setUserData("defaultResultNodeFactory");
        return node;
    }

    /**
     * Picks whether a search starts as the user types or only when search() is called.
     */
    public enum CompleterMode {
        /** search will be performed automatically */
        SEARCH_AUTOMATICALLY,

        /** search will be performed on request */
        SEARCH_ON_REQUEST
    }

    /**
     * AutoCompleteEvent represents an event connected to an auto-complete process.
     */
    public static class AutoCompleteEvent extends Event {

        /**
         * Occurs when an auto-complete search is requested.
         */
        public static final EventType<AutoCompleteEvent> ON_SEARCH = new EventType<>(ANY, "ON_AUTO_COMPLETE_SEARCH");

        /**
         * Creates an AutoCompleteEvent object, given a source and a type.
         * @param sourceAndTarget the source and the target of this event.
         * @param eventType the subtype of the synthesized event.
         */
        public AutoCompleteEvent(@NamedArg("source") EventTarget sourceAndTarget,
                                 @NamedArg("eventType") EventType<? extends Event> eventType) {
            // The source is also the target, so the event is delivered to the field that raised
            // it.
            super(sourceAndTarget, sourceAndTarget, eventType);
        }
    }

    private static final String DEFAULT_STYLE_CLASS = "auto-complete-text-field";
}
