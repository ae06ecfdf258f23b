/*
 * Keeps items in strictly increasing position order, as the layout context reports it for each
 * item's value, and records which of them have been placed. add and reset assert uniqueness and
 * ordering, and markPlaced asserts that items are placed exactly in list order. Both lists are
 * exposed only as read-only views.
 */
package norterex;

import static norterex.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Contains an ordered list of commits.
 */
public class Timeline {

    private final List items;
    private final List placed;
    /**
     * Items added since the last reset, used to assert that none is added twice.
     */
    private final Set seen;

    private final LayoutContext context;

    public Timeline(@NotNull LayoutContext context) {
        this.context = context;

        items = new ArrayList<>();
        placed = new ArrayList<>();
        seen = new HashSet<>();
    }

    public void add(LayoutAware item) {
        assertTrue(seen.add(item));

        if (items.size() > 0) {
            // Each new item must lie strictly after the last one, so items are added in position
            // order and equal positions fail the assertion.
            assertTrue(context.positionOf(item.getLayoutInfo().getValue()) > context.positionOf(((LayoutAware) items.getLast()).getLayoutInfo().getValue()));
        }

        items.add(item);
    }

    public List getItems() {
        return Collections.unmodifiableList(items);
    }

    /**
     * Clears items and seen but keeps placed, so markPlaced afterwards indexes the new list at the
     * old placed count.
     */
    public void reset(List items) {
        seen.clear();
        this.items.clear();
        for (LayoutAware item : (List<LayoutAware>) items) {
            add(item);
        }
    }

    public List getPlaced() {
        return Collections.unmodifiableList(placed);
    }

    void markPlaced(LayoutAware item) {
        // The item must be the next unplaced one: with two already placed, only items.get(2) is
        // accepted.
        assertTrue(this.items.get(placed.size()) == item);
        placed.add(item);
    }

}
