/*
 * Provides the "Actions" list for the find dialog. A search matches every labelled action from the
 * ActionSource in four tiers of falling priority. Hits are sorted by priority, then by position in
 * a shared recent-action list, then by label, and the first enabled hit is preselected. Running an
 * entry moves its ActionEvent to the front of that list, which changes its menu-order key on later
 * searches. Rows draw a checkbox for selectable actions ahead of the label and shortcut columns.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.Nullable;

public final class ActionSearchPanel extends SplitActionPanel {
    private final ActionSource source;
    /**
     * List of ActionEvent values whose front holds the most recently run one; MenuOrderComparator
     * sorts by its positions.
     */
    private final List actionList;

    public ActionSearchPanel(final ActionSource source, final List actionList, final ObjectHolder store) {
        super("Actions", store);
        this.source = source;
        this.actionList = actionList;
    }

    /**
     * Each action goes into only the first tier it matches: the exact pattern on the title gives
     * 4, the whitespace pattern on the title 3, the whitespace pattern on the label 2, and the
     * fuzzy pattern on the label 1. Actions without a label are skipped.
     */
    private List filterActions(String text) {
        PatternFactory exact = SearchPatterns.exact;
        PatternFactory wordPrefix = new WhitespaceListPatternFactory(exact);
        PatternFactory fuzzy = SearchPatterns.fuzzy;

        Predicate baseMatcher = exact.createPattern(text);
        Predicate spaceMatcher = wordPrefix.createPattern(text);
        Predicate fuzzyMatcher = fuzzy.createPattern(text);

        List results = new ArrayList();

        for (Action action : (Set<Action>) source.getActions()) {
            String label = source.getLabel(action);
            if (label == null) continue;

            String title = action.getText();

            if (baseMatcher.test(title)) {
                results.add(new ActionSearchEntry(label, action, 4));
                continue;
            }

            if (spaceMatcher.test(title)) {
                results.add(new ActionSearchEntry(label, action, 3));
                continue;
            }

            if (spaceMatcher.test(label)) {
                results.add(new ActionSearchEntry(label, action, 2));
                continue;
            }

            if (fuzzyMatcher.test(label)) {
                results.add(new ActionSearchEntry(label, action, 1));
            }
        }

        return results;
    }

    @Override
    public void drawItem(final Object item, int x, int y, int width, final int height, final int padding, final boolean selected, final Color foreground, final Color background, final Event event) {
        if (item instanceof ActionSearchEntry) {
            final ActionSearchEntry actionEntry = (ActionSearchEntry) item;

            final TriState triState = actionEntry.kind();
            // Windows draws a text box glyph, while other platforms have CheckBoxRenderer paint it
            // and then set the gc colors back. In both cases x moves right and the width shrinks
            // by the marker width.
            if (triState != TriState.UNDEFINED) {
                if (Platform2.isWindows()) {
                    final String checkStr = (triState == TriState.FALSE) ? "☐ " : "☑ ";
                    final int checkStrWidth = event.gc.stringExtent(checkStr).x;
                    event.gc.drawString(checkStr, x, y, true);
                    x += checkStrWidth;
                    width -= checkStrWidth;
                } else {
                    // The marker takes the box size plus padding on both sides; for example, a 13
                    // pixel box with padding 3 uses 19 pixels.
                    final int checkMarkerWidth = CheckBoxRenderer.getBoxSize(event.gc) + 2 * padding;
                    CheckBoxRenderer.paintState(event.gc, x, y, height, triState, actionEntry.action.isEnabled(), background, foreground, null);
                    event.gc.setBackground(background);
                    event.gc.setForeground(foreground);
                    x += checkMarkerWidth;
                    width -= checkMarkerWidth;
                }
            }

            layoutEntry(actionEntry, x, y, width, padding, event);
        }
    }

    @Override
    protected void search(final String searchText, final ActionResultReceiver receiver) {
        final List filteredActions = filterActions(searchText);
        // An empty result goes through receiveEmpty and skips the sort.
        if (filteredActions.isEmpty()) {
            receiver.receiveEmpty();
            return;
        }

        final Map menuIndex = CollectionUtils.indexMap(this.actionList);
        filteredActions.sort(
                ChainedComparator.of(
                        new PriorityComparator(this),
                        new MenuOrderComparator(this, menuIndex),
                        Comparators.of((Function<ActionSearchEntry, String>) entry -> entry.label)
                )
        );

        // The preselected entry is the first enabled one after sorting. If none is enabled it
        // stays null, and ActionSearchCallback falls back to the first row.
        ActionSearchEntry entry2 = null;
        for (final ActionSearchEntry actionEntry2 : (List<ActionSearchEntry>) filteredActions) {
            if (actionEntry2.action.isEnabled()) {
                entry2 = actionEntry2;
                break;
            }
        }

        // A copy is passed, so the receiver does not share the list built here.
        receiver.receive(new ArrayList(filteredActions), entry2);
    }

    @Override
    protected @Nullable Runnable actionFor(final Object item, final TextField searchBox) {
        if (item instanceof ActionSearchEntry) {
            final ActionSearchEntry panelEntry = (ActionSearchEntry) item;
            final Action action = panelEntry.action;
            // A disabled action yields no Runnable, so activating it leaves the dialog open.
            if (!action.isEnabled()) {
                return null;
            }
            return () -> {
                final ActionEvent event = action.getActionEvent();
                if (event != null) {
                    // Removing and then inserting at 0 keeps a single copy of the event, at the
                    // front.
                    this.actionList.remove(event);
                    this.actionList.add(0, event);
                }
                action.run();
            };
        }
        return null;
    }
}
