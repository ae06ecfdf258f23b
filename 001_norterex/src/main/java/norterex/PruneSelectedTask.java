package norterex;

import java.util.Collections;
import java.util.Set;
import java.util.function.Predicate;

class PruneSelectedTask extends OptionHandler2 {
    final RepositoryLocator target;
    final Set entries;
    final RepositoryFrame repository;

    PruneSelectedTask(RepositoryLocator locator, Set selected, RepositoryFrame frame) {
        target = locator;
        entries = selected;
        repository = frame;
    }

    @Override
    protected void resetCache() {
        RepositoryLocator locator = target;
        RepositoryLocator locatorCopy = target;
        Set selected = entries;
        // The task body runs through locator.runReadOnly, so the set is filtered against state read
        // inside that call.
        RepositoryFrame frame = repository;
        locator.runReadOnly(() -> {
            // Keep only entries that are still known and still selected, so stale repositories are
            // never removed.
            selected.retainAll(locatorCopy.getRepositories());
            selected.retainAll(frame.getSelection());
            if (selected.isEmpty()) {
                return;
            }
            frame.removeFromSelection(selected);
            // Repositories still in use are dropped from the selection but kept in the store.
            selected.removeIf((Predicate<RepositoryListEntry>) RepositoryListEntry::isInUse);
            if (selected.isEmpty()) {
                return;
            }
            // Skipped when nothing is left, so removeAll never receives an empty set.
            locatorCopy.removeAll(selected, Collections.emptySet());
        });
    }
}
