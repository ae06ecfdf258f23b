/*
 * Filters issues by a typed pattern and keeps the selection across refiltering. filterItems keeps
 * issues whose key or summary matches the predicate from SearchPatterns.DEFAULT. applyState
 * records the keys of selected rows, lets the superclass rebuild the rows, then reselects rows
 * with the same keys. Selection listeners are then notified unless the owner is read-only.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PatternFilterTree extends FilteredListField {

    final JiraCommitMessageSelect owner;

    PatternFilterTree(JiraCommitMessageSelect sel, SearchField debouncedRunnable, ControlState checkableTreeContent, PopupMenuExtender popupMenuExtender) {
        owner = sel;
        super(debouncedRunnable, checkableTreeContent, popupMenuExtender);
    }

    @Override
    protected List filterItems(List items, String pattern, boolean seemsLikeRegex) {
        // seemsLikeRegex is ignored here; the default pattern factory alone decides how the text
        // matches.
        Predicate predicate = SearchPatterns.DEFAULT.createPattern(pattern);
        List filteredItems = new ArrayList(items.size());
        Iterator iterator = items.iterator();

        while (true) {
            while (iterator.hasNext()) {
                Object item = iterator.next();
                JiraIssue view = (JiraIssue) item;
                if (predicate.test(view.getKey()) || predicate.test(view.getSummary())) {
                    filteredItems.add(item);
                }
            }
            return filteredItems;
        }
    }

    @Override
    protected void applyState(@Nullable String pattern, boolean seemsLikeRegex, boolean restoreState, @NotNull ControlState items) {
        // Matching by key lets a row be reselected even when the rebuilt rows hold different issue
        // objects.
        Set selectionKeys = new HashSet();
        Iterator iterator = items.getSelectedRows().iterator();

        while (iterator.hasNext()) {
            Object item1 = iterator.next();
            JiraIssue view = (JiraIssue) item1;
            selectionKeys.add(view.getKey());
        }

        super.applyState(pattern, seemsLikeRegex, restoreState, items);
        // With nothing selected before, the superclass's selection is left as it is.
        if (selectionKeys.size() > 0) {
            Set selection = new HashSet();
            Iterator iterator2 = items.getRows().iterator();

            while (iterator2.hasNext()) {
                Object item = iterator2.next();
                JiraIssue view2 = (JiraIssue) item;
                // Removing the key means each selected key picks at most one row, the first with
                // that key.
                if (selectionKeys.remove(view2.getKey())) {
                    selection.add(view2);
                }
            }

            items.selectItems(selection);
        }

        // In read-only mode, listeners are not told about the restored selection.
        if (!owner.readOnly) {
            items.fireSelectionListeners();
        }
    }
}
