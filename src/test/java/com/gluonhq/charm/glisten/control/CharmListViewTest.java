/*
 * Tests CharmListView, which groups items under headers made by a headers function, ordering
 * groups with the header comparator and items with the item comparator. Rows are read from cells
 * in a real shown Stage. The GroupedSortedList underneath is also tested directly, and a copy
 * rebuilt only from its change events has to match the list at every step, which proves the events
 * are complete. Pull-to-refresh is driven with synthetic touch and scroll events, with latches
 * used to wait for the handler on the test thread.
 */
package com.gluonhq.charm.glisten.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gluonhq.charm.glisten.GlistenFx;
import com.gluonhq.impl.charm.glisten.control.support.GroupedSortedList;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.event.EventType;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ListCell;
import javafx.scene.input.PickResult;
import javafx.scene.input.ScrollEvent;
import javafx.scene.input.TouchEvent;
import javafx.scene.input.TouchPoint;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javafx.util.StringConverter;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CharmListViewTest {

    @BeforeAll
    static void startToolkit() {
        GlistenFx.app();
    }

    private static CharmListView<String, String> byInitial(String... names) {
        CharmListView<String, String> list = new CharmListView<>(FXCollections.observableArrayList(names));
        // Every name is grouped under its first letter, and names are ordered naturally within a
        // group.
        list.setHeadersFunction(name -> name.substring(0, 1));
        list.setComparator(Comparator.naturalOrder());
        return list;
    }

    /** The texts of the rows in sight (not above the top), top to bottom, headers in brackets. */
    private static List<String> shownRows(CharmListView<?, ?> list) {
        List<ListCell<?>> cells = new ArrayList<>();
        for (Node n : list.lookupAll(".list-cell")) {
            // Only visible, attached, non-empty cells at or below the top are kept. The virtual
            // flow can hold spare cells that are hidden, detached, empty or scrolled above.
            if (n instanceof ListCell && n.isVisible() && n.getParent() != null && !((ListCell<?>) n).isEmpty() && n.getLayoutY() >= 0) {
                cells.add((ListCell<?>) n);
            }
        }
        // Sorting by cell index makes the rows read top to bottom, whatever order the nodes come
        // in.
        cells.sort(Comparator.comparingInt(ListCell::getIndex));
        List<String> rows = new ArrayList<>();
        for (ListCell<?> cell : cells) {
            rows.add(cell.getStyleClass().contains("header-cell") ? "[" + cell.getText() + "]" : cell.getText());
        }
        return rows;
    }

    /** Shows a window, then puts the list in it, as a view is put into a shown application. */
    private static Stage show(CharmListView<?, ?> list) {
        StackPane root = new StackPane();
        Stage stage = GlistenFx.fx(() -> {
            Stage s = new Stage();
            s.setScene(new Scene(root, 300, 400));
            s.show();
            return s;
        });
        GlistenFx.run(() -> root.getChildren().add(list));
        return stage;
    }

    @Test
    void showsTheItemsSortedUnderTheirHeaders() {
        CharmListView<String, String> list = GlistenFx.fx(() -> byInitial("Carla", "Ana", "Bruno", "Ben", "Abel"));
        Stage stage = show(list);
        List<String> expected = List.of("[A]", "Abel", "Ana", "[B]", "Ben", "Bruno", "[C]", "Carla");
        // Cells appear only after the flow has been laid out on a pulse.
        GlistenFx.waitFor("rows in sight", () -> !shownRows(list).isEmpty());
        assertEquals(expected, GlistenFx.fx(() -> shownRows(list)));

        GlistenFx.run(() -> list.itemsProperty().addAll("Dora", "Bea"));
        List<String> more = List.of("[A]", "Abel", "Ana", "[B]", "Bea", "Ben", "Bruno", "[C]", "Carla", "[D]", "Dora");
        // Waits on the row count, because the cells for added items appear at a later layout.
        GlistenFx.waitFor("the added rows", () -> shownRows(list).size() == more.size());
        assertEquals(more, GlistenFx.fx(() -> shownRows(list)));
        // Hiding this window doesn't stop the toolkit, since GlistenFx turned implicit exit off.
        GlistenFx.run(stage::hide);
    }

    @Test
    void groupsAndSortsByTheHeaderComparatorThenTheItemComparator() {
        GlistenFx.run(() -> {
            CharmListView<String, String> list = byInitial("Carla", "Ana", "Bruno", "Ben", "Abel");
            // Each group starts with its first item standing in as the header marker, followed by
            // the group's items, which is why Abel, Ben and Carla appear twice. The markers sit at
            // positions 0, 3 and 6.
            assertEquals(List.of("Abel", "Abel", "Ana", "Ben", "Ben", "Bruno", "Carla", "Carla"), list.getHeadersList());
            assertEquals("{0, 3, 6}", headers(list));

            list.setHeaderComparator(Comparator.reverseOrder());
            list.setComparator(Comparator.comparing(String::length).thenComparing(Comparator.naturalOrder()));
            // Groups now run C, B, A. Within a group the shorter name comes first: Ben (3) before
            // Bruno (5), and Ana (3) before Abel (4). Each group's first item is its marker.
            assertEquals(List.of("Carla", "Carla", "Ben", "Ben", "Bruno", "Ana", "Ana", "Abel"), list.getHeadersList());

            list.itemsProperty().add("Bo");
            // Bo is the shortest name in B, so it becomes B's marker. The markers now sit at 0
            // (Carla), 2 (Bo) and 6 (Ana).
            assertEquals(List.of("Carla", "Carla", "Bo", "Bo", "Ben", "Bruno", "Ana", "Ana", "Abel"), list.getHeadersList());
            assertEquals("{0, 2, 6}", headers(list));

            list.setConverter(new StringConverter<>() {
                @Override public String toString(String initial) { return "Letter " + initial; }
                @Override public String fromString(String s) { return s; }
            });
            // The converter is applied to the item's header, so "Bo" becomes "B" and then "Letter
            // B".
            assertEquals("Letter B", list.toString("Bo"));
        });
    }

    private static String headers(CharmListView<String, String> list) {
        // The header list is cast to GroupedSortedList so its index of header positions can be
        // read.
        return ((com.gluonhq.impl.charm.glisten.control.support.GroupedSortedList<?, ?>) list.getHeadersList()).getHeadersIndex().toString();
    }

    @Test
    void theGroupedListFollowsItsSourceAndTellsItsListeners() {
        ObservableList<String> names = FXCollections.observableArrayList("Carla", "Ana", "Ben");
        SortedList<String> sorted = new SortedList<>(names, Comparator.naturalOrder());
        GroupedSortedList<String, String> grouped = new GroupedSortedList<>(sorted);
        // The copy is taken before a function is set. The regrouping itself therefore has to
        // arrive as change events.
        List<String> seen = following(grouped);

        grouped.setFunction(name -> name.substring(0, 1));
        assertFollows(List.of("Ana", "Ana", "Ben", "Ben", "Carla", "Carla"), grouped, seen);
        // Abel becomes A's marker, so Ana now appears only once.
        names.addAll("Bea", "Abel");
        assertFollows(List.of("Abel", "Abel", "Ana", "Bea", "Bea", "Ben", "Carla", "Carla"), grouped, seen);
        names.remove("Ana");
        assertFollows(List.of("Abel", "Abel", "Bea", "Bea", "Ben", "Carla", "Carla"), grouped, seen);
        // Reversing the source order regroups in reverse. Markers end up at 0 (Carla), 2 (Ben) and
        // 5 (Abel).
        sorted.setComparator(Comparator.reverseOrder());
        assertFollows(List.of("Carla", "Carla", "Ben", "Ben", "Bea", "Abel", "Abel"), grouped, seen);
        assertEquals("{0, 2, 5}", grouped.getHeadersIndex().toString());
    }

    @Test
    void settingTheFunctionAgainOrToNullRegroupsFromTheSource() {
        ObservableList<String> names = FXCollections.observableArrayList("Ana", "Ben", "Ana");
        // Both copies of Ana are kept as separate items, after the A marker.
        GroupedSortedList<String, String> grouped = new GroupedSortedList<>(new SortedList<>(names, Comparator.naturalOrder()), name -> name.substring(0, 1));
        assertEquals(List.of("Ana", "Ana", "Ana", "Ben", "Ben"), grouped);
        assertEquals("{0, 3}", grouped.getHeadersIndex().toString());
        List<String> seen = following(grouped);

        // Setting an equivalent function again gives the same list, and the events it sends keep
        // the copy in step.
        grouped.setFunction(name -> name.substring(0, 1));
        assertFollows(List.of("Ana", "Ana", "Ana", "Ben", "Ben"), grouped, seen);
        assertEquals("{0, 3}", grouped.getHeadersIndex().toString());
        // Without a function there are no headers: the list is just the sorted source, and the
        // index is empty.
        grouped.setFunction(null);
        assertFollows(List.of("Ana", "Ana", "Ben"), grouped, seen);
        assertEquals("{}", grouped.getHeadersIndex().toString());
    }

    /** A copy of the list kept up to date from its change events alone. */
    private static List<String> following(ObservableList<String> list) {
        List<String> copy = new ArrayList<>(list);
        list.addListener((ListChangeListener<String>) c -> {
            while (c.next()) {
                if (c.wasPermutated()) {
                    // The old values are copied out first, so moving each one to its new position
                    // getPermutation(i) never overwrites a value not yet moved.
                    List<String> old = new ArrayList<>(copy.subList(c.getFrom(), c.getTo()));
                    for (int i = c.getFrom(); i < c.getTo(); i++) {
                        copy.set(c.getPermutation(i), old.get(i - c.getFrom()));
                    }
                } else {
                    // Removing and then adding at the same start covers additions, removals and
                    // replacements. Sub-changes are applied in the order next() gives them, so the
                    // indices of each one fit the copy as it is at that moment.
                    copy.subList(c.getFrom(), c.getFrom() + c.getRemovedSize()).clear();
                    copy.addAll(c.getFrom(), c.getAddedSubList());
                }
            }
        });
        return copy;
    }

    private static void assertFollows(List<String> expected, List<String> list, List<String> seen) {
        assertEquals(expected, list);
        // If the copy matches too, the change events alone describe every step.
        assertEquals(expected, seen, "as the listener saw it");
    }

    @Test
    void aPullPastTheThresholdRunsTheRefreshHandlerWhileTheIndicatorShows() throws InterruptedException {
        CharmListView<String, String> list = GlistenFx.fx(() -> byInitial("Ana", "Ben"));
        CountDownLatch refreshed = new CountDownLatch(1);
        // A one-element array lets the handler lambda record a value that the test reads
        // afterwards.
        boolean[] indicatorShownDuringRefresh = {false};
        list.setOnPullToRefresh(e -> {
            // Records whether the indicator is visible at the moment the handler runs.
            indicatorShownDuringRefresh[0] = list.isRefreshIndicatorVisible();
            refreshed.countDown();
        });
        Stage stage = show(list);
        pull(list);
        assertTrue(refreshed.await(5, TimeUnit.SECONDS));
        assertTrue(indicatorShownDuringRefresh[0]);
        GlistenFx.waitFor("the indicator to hide", () -> !list.isRefreshIndicatorVisible());

        // A handler that fails still hides the indicator, so the next pull is taken.
        CountDownLatch failed = new CountDownLatch(1);
        // The handler is replaced on the FX thread now that the list is shown.
        GlistenFx.run(() -> list.setOnPullToRefresh(e -> {
            failed.countDown();
            throw new IllegalStateException("offline");
        }));
        pull(list);
        assertTrue(failed.await(5, TimeUnit.SECONDS));
        GlistenFx.waitFor("the indicator to hide after a failure", () -> !list.isRefreshIndicatorVisible());
        GlistenFx.run(stage::hide);
    }

    private static void pull(CharmListView<?, ?> list) {
        // The virtual flow exists only once the skin has been created.
        GlistenFx.waitFor("the list's flow", () -> list.lookup(".virtual-flow") != null);
        GlistenFx.run(() -> {
            Node flow = list.lookup(".virtual-flow");
            // Between a touch press and release come five direct, one-finger scrolls of 40, 200 in
            // all, making one long pull.
            flow.fireEvent(touch(TouchEvent.TOUCH_PRESSED, flow));
            for (int i = 0; i < 5; i++) {
                flow.fireEvent(new ScrollEvent(ScrollEvent.SCROLL, 10, 10, 10, 10, false, false, false, false, true, false,
                        0, 40, 0, 40, ScrollEvent.HorizontalTextScrollUnits.NONE, 0,
                        ScrollEvent.VerticalTextScrollUnits.NONE, 0, 1, null));
            }
            flow.fireEvent(touch(TouchEvent.TOUCH_RELEASED, flow));
        });
    }

    private static TouchEvent touch(EventType<TouchEvent> type, Node target) {
        // Touch point 1, in the state that matches the event type, targeted at and picked on the
        // node at 10,10.
        TouchPoint point = new TouchPoint(1, type == TouchEvent.TOUCH_PRESSED ? TouchPoint.State.PRESSED : TouchPoint.State.RELEASED,
                10, 10, 10, 10, target, new PickResult(target, 10, 10));
        // One touch point in event set 1, with no modifier keys.
        return new TouchEvent(type, point, List.of(point), 1, false, false, false, false);
    }
}
