/*
 * Renders a grouped list by hosting an inner ListView whose items are the control's headers list,
 * where a BitSet marks which positions hold group headers. Each inner cell delegates to a header
 * or regular CharmListCell and copies its text, graphic, style and custom pseudo classes. A
 * floating header label over the list shows the header of the group at the top; it is tracked from
 * the first visible cell on each scroll and pushed up as the next header arrives. Pull-to-refresh
 * swaps the flow's event dispatcher while a touch that starts at the top is active. Selection is
 * mirrored both ways between the control and the inner list under a reentrancy flag.
 */
package com.gluonhq.impl.charm.glisten.control.skin;

import com.gluonhq.attach.util.Platform;
import com.gluonhq.charm.glisten.control.CharmListCell;
import com.gluonhq.charm.glisten.control.CharmListView;
import com.gluonhq.impl.charm.glisten.control.RefreshIndicator;
import com.gluonhq.impl.charm.glisten.control.support.GroupedSortedList;
import com.gluonhq.impl.charm.glisten.util.RenderSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;
import java.util.function.Supplier;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.collections.ListChangeListener;
import javafx.collections.MapChangeListener;
import javafx.collections.ObservableMap;
import javafx.concurrent.Task;
import javafx.css.PseudoClass;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventDispatchChain;
import javafx.event.EventDispatcher;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollBar;
import javafx.scene.control.Skin;
import javafx.scene.control.SkinBase;
import javafx.scene.control.skin.ListViewSkin;
import javafx.scene.control.skin.VirtualFlow;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.input.TouchEvent;
import javafx.scene.shape.Rectangle;

/**
 * The skin adds its own children: the inner list, the floating header when a headers function is
 * set, and the refresh indicator while pulling or refreshing.
 */
public class CharmListViewSkin<T, K extends Comparable> extends SkinBase<CharmListView<T, K>> {

    /**
     * Putting this key in the control's properties refreshes the inner list's cells; the listener
     * removes it again, so each later put is seen as a new addition.
     */
    public static final String RECREATE_KEY = "listRecreateKey";

    /**
     * Pull distances are in pixels: a pull that reaches 35 starts a refresh on release, and the
     * indicator stops moving at 55.
     */
    private static final double PULL_THRESHOLD = 35;
    private static final double MAX_PULL = 55;
    /**
     * A mouse press that moves less than this before release counts as a tap and may select a row.
     */
    private static final double SNAP_DISTANCE = 10;
    /**
     * Pseudo classes that ListCell sets on its own; they are neither copied from nor cleared for
     * the delegate cell.
     */
    private static final List<String> STANDARD_PSEUDO_CLASSES = Arrays.asList("odd", "even", "selected", "focused", "empty", "filled");

    /**
     * Current pull; reset to 0 when a pull starts or a refresh ends, and set to the threshold
     * while refreshing.
     */
    private double pullDistance;
    private boolean pullActive;
    /**
     * Guards selectItem: set while it runs and while syncSelection pushes the inner selection to
     * the control, so the control's listener does not select back into the inner list.
     */
    private boolean updatingSelection;
    /**
     * True while a one-shot selected-index listener is waiting, so repeated releases add at most
     * one.
     */
    private boolean awaitingSelection;
    /**
     * Screen Y of the last mouse press on the inner list, or -1 when none is pending.
     */
    private double pressedScreenY = -1;

    private RefreshIndicator refreshIndicator;
    private TouchPressHandler touchPressHandler;
    private TouchReleaseHandler touchReleaseHandler;
    /**
     * The flow's dispatcher from before a pull; put back when the pull finishes.
     */
    private EventDispatcher originalDispatcher;

    /**
     * The headers list and its header bitmap are replaced together by updateHeaders, so positions
     * are tested against the bitmap of the list they come from.
     */
    private GroupedSortedList<T, K> headersList;
    private BitSet headersIndex;
    /**
     * Created by the inner skin's createVirtualFlow, so null until the inner list has a skin.
     */
    private ListFlow flow;
    private ScrollBar scrollBar;
    /**
     * Delegate that renders the floating header's text and graphic; created only when a headers
     * function is set.
     */
    private CharmListCell<T> floatingHeaderCell;
    private final CharmListView<T, K> listView;
    // The inner skin is the list's default skin, made once the list is in a scene.
    private Supplier<Skin<?>> innerSkin;
    /**
     * Hosts the rows; its default skin comes from innerSkin, so that field must be assigned before
     * the list asks for a skin.
     */
    private final ListView<T> innerListView = new ListView<>() {
        @Override protected Skin<?> createDefaultSkin() { return innerSkin.get(); }
    };

    /**
     * Vertical scroll bar width, bound only on desktop; elsewhere it stays 0 and the floating
     * header and its clip span the full content width.
     */
    private final DoubleProperty scrollBarWidth = new SimpleDoubleProperty();
    /**
     * True once the first visible row index is above 0.
     */
    private final BooleanProperty scrolledPastFirst = new SimpleBooleanProperty();
    /**
     * Index of the header for the group at the top, or -1 after a reset; each change to a real
     * index re-renders the floating header.
     */
    private final IntegerProperty pendingHeaderIndex = new SimpleIntegerProperty(-1);
    /**
     * The first visible row, whether it is a header, and its layout Y when it is (0 otherwise);
     * together they decide how far the floating header is pushed up.
     */
    private final BooleanProperty firstVisibleIsHeader = new SimpleBooleanProperty();
    private final IntegerProperty firstVisibleIndex = new SimpleIntegerProperty(-1);
    private final DoubleProperty headerOffset = new SimpleDoubleProperty();
    private final Label floatingHeader;

    /**
     * Turns scroll deltas into pull distance while a pull is active, moving down, or back up while
     * some pull remains. Deltas count at 0.4 below the threshold and 0.2 above it: from 0, deltas
     * of 50 give 20, 40, 50, then 60 capped to 55, with progress 20/35 ≈ 0.57 after the first. A
     * negative delta that takes the distance below 0 hides the indicator. Nothing happens while a
     * refresh is already showing.
     */
    private EventHandler<ScrollEvent> scrollPullHandler = event -> {
        double deltaY = event.getDeltaY();
        if (pullActive && (deltaY > 0 || pullDistance > 0)) {
            if (!getSkinnable().isRefreshIndicatorVisible()) {
                if (refreshIndicator == null) {
                    refreshIndicator = new RefreshIndicator();
                    getChildren().add(refreshIndicator);
                }
                refreshIndicator.setVisible(true);
                refreshIndicator.setMode(RefreshIndicator.Mode.PULLING);
                double factor = (pullDistance < PULL_THRESHOLD) ? 0.4 : 0.2;
                pullDistance += deltaY * factor;
                if (pullDistance > MAX_PULL) {
                    pullDistance = MAX_PULL;
                }
                refreshIndicator.setPullProgress(pullDistance / PULL_THRESHOLD);
                refreshIndicator.setLayoutY(pullDistance);
                if (pullDistance < 0 && refreshIndicator != null) {
                    refreshIndicator.setVisible(false);
                }
            }
        }
    };

    /**
     * Installed on the flow only during a pull: scrolls feed the pull handler, and touch presses
     * and releases go to their handlers. Returning null ends dispatch, so the flow does not scroll
     * the list while the pull is shown.
     */
    private EventDispatcher touchDispatcher = (Event event, EventDispatchChain tail) -> {
        if (event instanceof ScrollEvent) {
            scrollPullHandler.handle((ScrollEvent) event);
        } else if (event instanceof TouchEvent) {
            TouchEvent e = (TouchEvent) event;
            if (e.getEventType().equals(TouchEvent.TOUCH_RELEASED)) {
                touchReleaseHandler.onTouch(e);
            } else if (e.getEventType().equals(TouchEvent.TOUCH_PRESSED)) {
                touchPressHandler.onTouch(e);
            }
        }
        return null;
    };

    /**
     * Wires the inner list's items, cell factory and selection first, then the inner skin
     * supplier, the floating header when a headers function exists, the clip, tap detection and
     * the properties listener.
     */
    public CharmListViewSkin(CharmListView<T, K> control) {
        super(control);
        this.listView = control;

        innerListView.setFocusTraversable(false);
        innerListView.sceneProperty().addListener((observable, oldValue, newValue) -> {
            // recreate cells when the list is added to a scene
            if (newValue != null && flow != null) {
                flow.recreateCells();
            }
        });
        // The headers list holds both items and header entries; the bitmap marks which positions
        // are headers.
        headersList = ((GroupedSortedList<T, K>) control.getHeadersList());
        innerListView.setItems(headersList);
        headersIndex = headersList.getHeadersIndex();
        innerListView.setPlaceholder(control.getPlaceholder());
        // Each inner cell keeps one header and one regular delegate, made lazily from the
        // control's factories or the defaults, and mirrors whichever one its current row needs.
        innerListView.setCellFactory((ListView<T> p) -> {
            final ListCell<T> cell = new ListCell<T>() {
                private boolean headerFlag;

                CharmListCell<T> currentCell,
                        regularCell,
                        headerCell;

                // Style classes of a fresh ListCell, restored when the row becomes empty so
                // classes copied from a delegate do not linger.
                private final List<String> defaultStyleClasses = new ArrayList<>(this.getStyleClass());

                @Override
                protected void updateItem(T item, boolean empty) {
                    super.updateItem(item, empty);

                    // Clears the previous delegate's custom pseudo classes before switching, and
                    // the call after the update sets the current delegate's, so a cell reused for
                    // a header after a regular row does not keep both.
                    updatePseudoClasses(false);

                    if (item == null || empty) {
                        setText(null);
                        setGraphic(null);
                        setStyle(null);
                        getStyleClass().setAll(defaultStyleClasses);
                    } else {
                        // The bit at this row's index picks the delegate; with headers at 0 and 5,
                        // rows 0 and 5 use the header cell and rows 1 to 4 the regular one.
                        headerFlag = headersIndex.get(getIndex());
                        if (headerFlag) {
                            currentCell = getHeaderCell();
                        } else {
                            currentCell = getRegularCell();
                        }

                        // The delegate is not added to the scene; its text, graphic, gap and style
                        // are copied onto this cell.
                        currentCell.updateItem(item, empty);
                        setGraphicTextGap(currentCell.getGraphicTextGap());
                        setText(currentCell.getText());
                        setGraphic(currentCell.getGraphic());
                        setStyle(currentCell.getStyle());
                        setStyleClasses(headerFlag);
                    }

                    updatePseudoClasses(true);
                }

                private CharmListCell<T> getHeaderCell() {
                    if (headerCell == null) {
                        if (getSkinnable().getHeaderCellFactory() != null) {
                            headerCell = getSkinnable().getHeaderCellFactory().call(control);
                        } else {
                            headerCell = createDefaultCell(true);
                        }
                    }
                    return headerCell;
                }

                private CharmListCell<T> getRegularCell() {
                    if (regularCell == null) {
                        if (getSkinnable().getCellFactory() != null) {
                            regularCell = getSkinnable().getCellFactory().call(control);
                        } else {
                            regularCell = createDefaultCell(false);
                        }
                    }
                    return regularCell;
                }

                // Appends header-cell or regular-cell to the delegate's classes and resets the
                // list only when the contents differ, so unchanged rows fire no style class
                // change.
                private void setStyleClasses(boolean isHeader) {
                    List<String> list = new ArrayList<>(currentCell.getStyleClass());
                    list.add(isHeader ? "header-cell" : "regular-cell");
                    if (!sameContents(getStyleClass(), list)) {
                        getStyleClass().setAll(list);
                    }
                }

                // Applies state to each pseudo class set on the delegate except the standard ones;
                // does nothing before the first delegate is chosen.
                private void updatePseudoClasses(boolean state) {
                    if (currentCell != null) {
                        for (PseudoClass pc : currentCell.getPseudoClassStates()) {
                            if (!STANDARD_PSEUDO_CLASSES.contains(pc.getPseudoClassName())) {
                                pseudoClassStateChanged(pc, state);
                            }
                        }
                    }
                }
            };
            // Node caching is switched on only when RenderSupport reports it enabled.
            if (RenderSupport.isCacheEnabled()) {
                cell.setCache(true);
            }
            return cell;
        });
        // Applies a selection made before the skin existed, then follows later changes.
        if (control.getSelectedItem() != null) {
            selectItem(control.getSelectedItem());
        }
        control.selectedItemProperty().addListener((ov, t, selectedItem) -> selectItem(selectedItem));
        // extend ListViewSkin so the inner list uses a ListFlow

        innerSkin = () -> new ListViewSkin<T>(innerListView) {
            @Override
            protected VirtualFlow<ListCell<T>> createVirtualFlow() {
                // The flow exists only from here on, so the scroll bar binding, pull-to-refresh
                // and control listeners, which all touch it, are set up in this method rather than
                // in the constructor.
                flow = new ListFlow();
                scrollBar = flow.getScrollBar();
                if (Platform.isDesktop()) {
                    scrollBarWidth.bind(scrollBar.widthProperty());
                }
                // Each scroll re-checks the first visible row, which also updates the floating
                // header's index and offset.
                scrollBar.valueProperty().addListener(observable -> {
                    scrolledPastFirst.set(isScrolledPastFirst());
                });

                setupPullToRefresh();

                addListeners();

                return flow;
            }
        };
        getChildren().add(innerListView);

        floatingHeader = new Label();
        // Lets the label fill the width layoutChildren gives it.
        floatingHeader.setPrefWidth(Double.MAX_VALUE);
        floatingHeader.getStyleClass().addAll("floating-header", "list-cell", "header-cell");

        // Without a headers function the floating header is neither configured nor added as a
        // child.
        if (control.getHeadersFunction() != null) {
            if (getSkinnable().getHeaderCellFactory() != null) {
                floatingHeaderCell = getSkinnable().getHeaderCellFactory().call(control);
            } else {
                floatingHeaderCell = createDefaultCell(true);
            }

            pendingHeaderIndex.addListener((obs, oldIndex, newIndex) -> {
                // -1 marks a reset and leaves the last rendered header as it is.
                if (newIndex.intValue() > -1) {
                    updateFloatingHeaderCell(newIndex.intValue());
                }
            });
            // Shown only while the control allows it and the first visible row is past index 0.
            floatingHeader.visibleProperty().bind(Bindings.and(control.floatingHeaderVisibleProperty(), scrolledPastFirst));

            // add pseudo class "snapped" while the floating header is pushed up
            final PseudoClass snapPseudoClass = PseudoClass.getPseudoClass("snapped");
            floatingHeader.translateYProperty().addListener((value, oldValue, newValue) ->
                    floatingHeader.pseudoClassStateChanged(snapPseudoClass, newValue.doubleValue() < 0d));

            // Clips the floating header to the list's content width, leaving out the scroll bar
            // and padding, and to its own height plus 10 pixels.
            Rectangle contentClip = new Rectangle();
            contentClip.widthProperty().bind(Bindings.createDoubleBinding(
                    () -> innerListView.getWidth() - scrollBarWidth.get() - innerListView.getPadding().getLeft() - innerListView.getPadding().getRight(),
                    innerListView.widthProperty(), scrollBarWidth, innerListView.paddingProperty()));
            contentClip.heightProperty().bind(floatingHeader.heightProperty().add(10));
            floatingHeader.setClip(contentClip);

            // While a header row is the first visible cell and its top is within the floating
            // header's height, the floating header moves up by the difference: with height 30 and
            // the header row at y 12 it moves to -18, which also sets snapped. Otherwise it sits
            // at 0.
            floatingHeader.translateYProperty().bind(
                    Bindings.when(firstVisibleIsHeader.and(headerOffset.lessThan(floatingHeader.heightProperty())))
                            .then(headerOffset.subtract(floatingHeader.heightProperty()))
                            .otherwise(0));
            getChildren().add(floatingHeader);
        }

        // clip the ListView Control
        Rectangle rectangle = new Rectangle();
        rectangle.widthProperty().bind(control.widthProperty());
        rectangle.heightProperty().bind(control.heightProperty());
        control.setClip(rectangle);

        // Records where a press starts so the release filter can tell a tap from a drag.
        innerListView.setOnMousePressed(e -> pressedScreenY = e.getScreenY());

        // checks if the user has swiped or dragged over an item
        // to avoid selecting it
        innerListView.addEventFilter(MouseEvent.ANY, (MouseEvent event) -> {
            if (event.getEventType().equals(MouseEvent.MOUSE_RELEASED) ||
                    event.getEventType().equals(MouseEvent.MOUSE_CLICKED)) {
                // Press at y 200 and release at 206 is a tap and syncs the selection; release at
                // 215 is a drag and the event is consumed so the row is not selected. A value of
                // -1 means no press was recorded and counts as a tap.
                if (pressedScreenY == -1 || Math.abs(event.getScreenY() - pressedScreenY) < SNAP_DISTANCE) {
                    pressedScreenY = -1;
                    int selIndex = innerListView.getSelectionModel().getSelectedIndex();
                    if (selIndex > -1) {
                        syncSelection(selIndex);
                    } else if (!awaitingSelection) {
                        // The filter runs before the list updates its selection, so the index may
                        // still be -1. This listener waits for the first real index and then
                        // removes itself; only one waits at a time.
                        awaitingSelection = true;
                        innerListView.getSelectionModel().selectedIndexProperty().addListener(new InvalidationListener() {
                            @Override
                            public void invalidated(Observable o) {
                                int selectedIndex = innerListView.getSelectionModel().getSelectedIndex();
                                if (selectedIndex > -1) {
                                    awaitingSelection = false;
                                    syncSelection(selectedIndex);
                                    innerListView.getSelectionModel().selectedIndexProperty().removeListener(this);
                                }
                            }
                        });
                    }
                } else {
                    // For a drag the press position is kept through the release, so the click that
                    // follows is consumed too and only then reset.
                    event.consume();
                    if (event.getEventType().equals(MouseEvent.MOUSE_CLICKED)) {
                        pressedScreenY = -1;
                    }
                }
            }
        });

        // Drops a key left from before, so the next put is seen by the listener as an addition.
        final ObservableMap properties = control.getProperties();
        properties.remove(RECREATE_KEY);
        properties.addListener(propertiesMapListener);
    }

    /**
     * The index is a position in the headers list, counting header rows.
     */
    public void scrollTo(int index) {
        innerListView.scrollTo(index);
    }

    /**
     * Order-insensitive check by size and containment; a null list makes it false.
     */
    private static boolean sameContents(List<String> list1, List<String> list2) {
        return list1 != null && list2 != null &&
                list1.size() == list2.size() &&
                list1.containsAll(list2);
    }

    /**
     * The inner list fills the content area; the floating header goes inside the list's padding,
     * narrowed by the scroll bar width and kept at the top. The indicator's layout X is half the
     * content width, e.g. 200 for a 400 wide list.
     */
    @Override
    protected void layoutChildren(final double contentX, final double contentY, final double contentWidth, final double contentHeight) {
        layoutInArea(innerListView, contentX, contentY, contentWidth, contentHeight, -1, HPos.CENTER, VPos.CENTER);
        layoutInArea(floatingHeader, contentX + innerListView.getPadding().getLeft(), contentY + innerListView.getPadding().getTop(),
                contentWidth - scrollBarWidth.get() - innerListView.getPadding().getRight() - innerListView.getPadding().getLeft(),
                contentHeight, -1, HPos.CENTER, VPos.TOP);
        if (refreshIndicator != null) {
            refreshIndicator.setLayoutX(snapPosition(contentWidth /2));
        }
    }

    /**
     * A change to items, headers function or either comparator clears the floating header tracking
     * and reloads the headers list; a cell factory change only recreates the cells.
     */
    private void addListeners() {
        headersList.addListener(headersChangeListener);

        listView.itemsProperty().addListener((value, oldList, newList) -> {
            resetFloatingHeader();
            updateHeaders();
        });

        listView.headersFunctionProperty().addListener((value, oldFunction, newFunction) -> {
            resetFloatingHeader();
            updateHeaders();
        });

        listView.comparatorProperty().addListener((value, oldComparator, newComparator) -> {
            resetFloatingHeader();
            updateHeaders();
        });

        listView.headersComparatorProperty().addListener((value, oldHeaderComparator, newHeaderComparator) -> {
            resetFloatingHeader();
            updateHeaders();
        });

        listView.cellFactoryProperty().addListener((value, oldFactory, newFactory) -> {
            flow.recreateCells();
            listView.requestLayout();
        });

        // Rebuilds the floating header delegate, the default one when the factory is null, and
        // re-renders it for the header of the group shown at the top.
        listView.cellHeaderFactoryProperty().addListener((value, oldFactory, newFactory) -> {
            flow.recreateCells();
            floatingHeaderCell = newFactory != null ? newFactory.call(listView) : createDefaultCell(true);
            listView.requestLayout();
            updateFloatingHeaderCell(pendingHeaderIndex.get());
        });

        listView.placeholderProperty().addListener((value, oldPlaceholderNode, newPlaceholderNode) -> {
            innerListView.setPlaceholder(newPlaceholderNode);
        });
    }

    /**
     * Called once the flow exists. Scroll and touch filters are attached when a handler is set now
     * or later and removed when it is cleared; replacing one handler with another leaves them in
     * place.
     */
    private void setupPullToRefresh() {
        originalDispatcher = flow.getEventDispatcher();
        touchPressHandler = new TouchPressHandler();
        touchReleaseHandler = new TouchReleaseHandler();
        pullActive = false;
        CharmListView<T, K> ctrl = getSkinnable();

        ctrl.onPullToRefreshProperty().addListener((value, oldHandler, newHandler) -> {
            if (oldHandler == null && newHandler != null) {
                // Register for pull to refresh
                flow.addEventFilter(ScrollEvent.SCROLL, scrollPullHandler);
                flow.addEventFilter(TouchEvent.TOUCH_RELEASED, touchReleaseHandler);
                flow.addEventFilter(TouchEvent.TOUCH_PRESSED, touchPressHandler);
            } else if (oldHandler != null && newHandler == null) {
                // Unregister for pull to refresh
                flow.removeEventFilter(ScrollEvent.SCROLL, scrollPullHandler);
                flow.removeEventFilter(TouchEvent.TOUCH_RELEASED, touchReleaseHandler);
                flow.removeEventFilter(TouchEvent.TOUCH_PRESSED, touchPressHandler);
            }
        });

        if (ctrl.getOnPullToRefresh() != null) {
            flow.addEventFilter(ScrollEvent.SCROLL, scrollPullHandler);
            flow.addEventFilter(TouchEvent.TOUCH_RELEASED, touchReleaseHandler);
            flow.addEventFilter(TouchEvent.TOUCH_PRESSED, touchPressHandler);
        }

        // Showing the indicator from outside starts the refreshing state; hiding it removes the
        // indicator and resets the pull distance.
        ctrl.refreshIndicatorVisibleProperty().addListener((value, wasRefreshing, isRefreshing) -> {
            if (isRefreshing) {
                startRefreshing();
            } else {
                getChildren().remove(refreshIndicator);
                refreshIndicator = null;
                pullDistance = 0;
            }
        });

        if (ctrl.isRefreshIndicatorVisible()) {
            // already refreshing
            startRefreshing();
        }
    }

    /**
     * Holds the indicator in refreshing mode at the threshold distance, creating it when none is
     * showing.
     */
    private void startRefreshing() {
        if (refreshIndicator == null) {
            refreshIndicator = new RefreshIndicator();
            getChildren().add(refreshIndicator);
        }
        pullDistance = PULL_THRESHOLD;
        refreshIndicator.setMode(RefreshIndicator.Mode.REFRESHING);
        refreshIndicator.setLayoutY(pullDistance);
        getSkinnable().requestLayout();
    }

    private boolean isPullToRefreshEnabled() {
        return getSkinnable().getOnPullToRefresh() != null;
    }

    /**
     * Setting firstVisibleIndex to -1 makes the next isScrolledPastFirst treat whatever row is
     * first as new and recompute the header state.
     */
    private void resetFloatingHeader() {
        scrolledPastFirst.set(false);
        pendingHeaderIndex.set(-1);
        firstVisibleIsHeader.set(false);
        firstVisibleIndex.set(-1);
        pendingHeaderIndex.set(-1);
    }

    /**
     * Any change to the headers list restarts floating header tracking and reloads the list.
     */
    private final ListChangeListener<T> headersChangeListener = change -> {
        resetFloatingHeader();
        updateHeaders();
    };

    /**
     * Moves the change listener from the old headers list to the control's current one and
     * refreshes the bitmap with it.
     */
    private void updateHeaders() {
        if (headersList != null) {
            headersList.removeListener(headersChangeListener);
        }
        headersList = (GroupedSortedList<T, K>) listView.getHeadersList();
        headersIndex = headersList.getHeadersIndex();

        innerListView.setItems(headersList);
        listView.requestLayout();
        // Re-checks the first visible row against the new bitmap.
        scrolledPastFirst.set(isScrolledPastFirst());

        headersList.addListener(headersChangeListener);
    }

    /**
     * Redoes the header bookkeeping only when the first visible row changes. For a header row the
     * search starts at index - 1, so the floating header still shows the previous group while this
     * header pushes it up; for other rows it starts at the row itself. With headers at 0 and 5:
     * first row 7 gives 5, row 5 gives 0, row 3 gives 0. Returns false when no cell is visible.
     */
    private boolean isScrolledPastFirst() {
        final ListCell<T> firstCell = flow.getFirstVisibleCellWithinViewport();
        if (firstCell != null) {
            if (firstVisibleIndex.get() != firstCell.getIndex()) {
                firstVisibleIsHeader.set(headersIndex.get(firstCell.getIndex()));

                if (headerOffset.isBound()) {
                    headerOffset.unbind();
                }

                // headerOffset follows the first row's layout Y only while that row is a header,
                // otherwise 0.
                headerOffset.bind(
                        Bindings.when(firstVisibleIsHeader).then(firstCell.layoutYProperty()).otherwise(0));
                int previous = headersIndex.previousSetBit(firstCell.getIndex() - (firstVisibleIsHeader.getValue() ? 1 : 0));
                // When header 0 is first the search starts at -1 and finds nothing, so the pending
                // index keeps its value.
                if (previous > -1) {
                    pendingHeaderIndex.set(previous);
                }
                firstVisibleIndex.set(firstCell.getIndex());
            }

            return firstVisibleIndex.get() > 0;
        }
        return false;
    }

    /**
     * Re-renders the delegate for the header at index; with -1 it only recopies the delegate's
     * current text, graphic and gap.
     */
    private void updateFloatingHeaderCell(int index) {
        if (index > -1) {
            floatingHeaderCell.updateItem(headersList.get(index), false);
        }
        floatingHeader.setGraphic(floatingHeaderCell.getGraphic());
        floatingHeader.setText(floatingHeaderCell.getText());
        floatingHeader.setGraphicTextGap(floatingHeaderCell.getGraphicTextGap());
    }

    /**
     * Fallback delegate: nodes become the graphic, header items turn to text with the control's
     * toString, regular items with their own toString, and a null item shows an empty string.
     */
    private CharmListCell<T> createDefaultCell(boolean isHeader) {
        return new CharmListCell<T>() {
            @Override
            public void updateItem(T item, boolean empty) {
                super.updateItem(item, empty);
                if (empty) {
                    setText(null);
                    setGraphic(null);
                } else if (item instanceof Node) {
                    setText(null);
                    setGraphic((Node) item);
                } else {
                    setText(item == null ? "" : isHeader ?
                            getSkinnable().toString(item) :
                            item.toString());
                    setGraphic(null);
                }
            }
        };
    }

    /**
     * Only additions matter; the removal at the end fires this listener again and is ignored here.
     */
    private MapChangeListener<Object, Object> propertiesMapListener = change -> {
        if (!change.wasAdded()) {
            return;
        }
        if (RECREATE_KEY.equals(change.getKey())) {
            innerListView.refresh();
            getSkinnable().requestLayout();
            getSkinnable().getProperties().remove(RECREATE_KEY);
        }
    };

    /**
     * Starts a pull from zero and routes the flow's events through touchDispatcher until
     * finishPull.
     */
    private void startPull() {
        pullDistance = 0;
        pullActive = true;
        flow.setEventDispatcher(touchDispatcher);
    }

    /**
     * Ends the pull whatever its distance. At 35 or more with a handler set, showing the indicator
     * starts the refreshing state through its listener, and the handler runs on a daemon thread,
     * off the FX thread; the indicator is hidden on the FX thread once it returns. The flow gets
     * its original dispatcher back in both cases.
     */
    private void finishPull() {
        getChildren().remove(refreshIndicator);
        refreshIndicator = null;
        pullActive = false;
        if (pullDistance >= PULL_THRESHOLD && isPullToRefreshEnabled()) {
            Task<Void> task = new Task<Void>() {
                @Override
                protected Void call() throws Exception {
                    try {
                        listView.getOnPullToRefresh().handle(new ActionEvent(innerListView, innerListView));
                    } finally {
                        // Hidden even when the handler fails, so later pulls are taken.
                        javafx.application.Platform.runLater(() -> listView.setRefreshIndicatorVisible(false));
                    }
                    return null;
                }
            };

            Thread th = new Thread(task);
            th.setDaemon(true);

            listView.setRefreshIndicatorVisible(true);
            th.start();
        }
        flow.setEventDispatcher(originalDispatcher);
    }

    /**
     * A release ends a pull only while no refresh is showing.
     */
    private class TouchReleaseHandler implements EventHandler {
        public void onTouch(TouchEvent e) {
            if (isPullToRefreshEnabled() && !listView.isRefreshIndicatorVisible()) {
                finishPull();
            }
        }

        @Override
        public void handle(Event event) {
            onTouch((TouchEvent) event);
        }
    }

    /**
     * A pull starts only when the flow is scrolled to the very top and no refresh is showing.
     */
    private class TouchPressHandler implements EventHandler {
        public void onTouch(TouchEvent e) {
            if (isPullToRefreshEnabled() && !listView.isRefreshIndicatorVisible()) {
                if (flow.getPosition() == 0) {
                    startPull();
                }
            }
        }

        @Override
        public void handle(Event event) {
            onTouch((TouchEvent) event);
        }
    }


    /**
     * Selects the first row equal to item; if that row is a header, the row after it is selected,
     * so a header at 5 equal to item selects row 6. A null item clears the inner selection.
     */
    private void selectItem(T item) {
        // prevent recursively calling itself
        if (updatingSelection) {
            return;
        }
        updatingSelection = true;
        if (item != null) {
            for (int i = 0; i < innerListView.getItems().size(); i++) {
                if (item.equals(innerListView.getItems().get(i))) {
                    if (headersIndex.get(i)) {
                        innerListView.getSelectionModel().select(++i);
                    } else {
                        innerListView.getSelectionModel().select(i);
                    }
                    break;
                }
            }
        } else {
            innerListView.getSelectionModel().clearSelection();
        }
        updatingSelection = false;
    }

    /**
     * Header rows are not passed to the control; for other rows the inner selected item is copied
     * to the control with the guard set, so selectItem returns at once.
     */
    private void syncSelection(int index) {
        if (!headersIndex.get(index)) {
            updatingSelection = true;
            listView.setSelectedItem(innerListView.getSelectionModel().getSelectedItem());
            updatingSelection = false;
        }
    }

    /**
     * Flow used by the inner list; it gives the skin the first visible cell, cell recreation and
     * the vertical scroll bar.
     */
    class ListFlow extends VirtualFlow<ListCell<T>> {

        @Override
        protected ListCell<T> getFirstVisibleCellWithinViewport() {
            return super.getFirstVisibleCellWithinViewport();
        }

        @Override
        protected void recreateCells() {
            // make method accessible
            super.recreateCells();
        }

        public ScrollBar getScrollBar() {
            return super.getVbar();
        }
    }

    /**
     * Null until the inner list's skin has created the flow.
     */
    ListFlow getFlow() {
        return flow;
    }
}
