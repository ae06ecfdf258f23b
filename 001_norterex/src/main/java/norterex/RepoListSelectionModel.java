/*
 * Tracks what is selected in the repository list panel as two sets, repository entries (items) and
 * tree nodes. The constructor registers refresh with the owner. Each refresh clears both sets,
 * lets the owner refill them through setRepos, and then fires a change event. Readers get
 * unmodifiable views, counts, or a single selection that exists only when exactly one kind
 * resolves to a single element. An enabled flag and a selected path are also held here; setting
 * either fires no event.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepoListSelectionModel extends ListModelBase {
    /**
     * Filled only by the owner inside refresh, always together with items.
     */
    private final Set nodes = new HashSet();
    private final Set items = new HashSet();
    private final RepoListPanel owner;
    private boolean enabled = true;
    @Nullable
    private Path selectedPath;

    public RepoListSelectionModel(@NotNull RepoListPanel owner) {
        super();
        if (owner == null) {
            throwNullArgument(0);
        }
        this.owner = owner;
        // Registered before any reader can run, so every owner notification rebuilds both sets.
        owner.setChangeListener(this::refresh);
    }

    @Nullable
    public RepositoryListEntry getFirstItem() {
        return (RepositoryListEntry) CollectionUtils.getSingleOrNull((Iterable) this.items);
    }

    @NotNull
    public Set getItems() {
        // The view is live: it reflects later refreshes, but callers cannot modify it.
        Set result = Collections.unmodifiableSet(this.items);
        if (result == null) {
            throwNullArgument(1);
        }

        return result;
    }

    public int getItemCount() {
        return this.items.size();
    }

    @NotNull
    public Set getNodes() {
        Set result = Collections.unmodifiableSet(this.nodes);
        if (result == null) {
            throwNullArgument(2);
        }

        return result;
    }

    public int getNodeCount() {
        return this.nodes.size();
    }

    @Nullable
    public NamedNode getSingleSelection() {
        // Returns the single item only when no single node is found, and the single node only when
        // no single item is found. Otherwise, for example when both exist, it returns null.
        RepositoryListEntry item = (RepositoryListEntry) CollectionUtils.getSingleOrNull((Iterable) this.items);
        ExpandableNode node = (ExpandableNode) CollectionUtils.getSingleOrNull((Iterable) this.nodes);
        if (item != null && node == null) {
            return item;
        } else {
            return node != null && item == null ? node : null;
        }
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Only stores the flag; unlike refresh, no change event is fired.
     */
    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
        }

    }

    @Nullable
    public Path getSelectedPath() {
        return this.selectedPath;
    }

    public void setSelectedPath(@Nullable Path selectedPath) {
        this.selectedPath = selectedPath;
    }

    private void refresh() {
        // Both sets are cleared before setRepos so stale entries cannot survive, and fireChanged
        // runs last so listeners see the refilled sets.
        this.items.clear();
        this.nodes.clear();
        this.owner.setRepos(this.items, this.nodes);
        this.fireChanged();
    }

    /**
     * Codes 1 and 2 come from the getters and give an IllegalStateException with no format
     * arguments; any other code gives an IllegalArgumentException naming argument "0".
     */
    private static void throwNullArgument(int p) {
        String format;
        switch (p) {
            case 1:
            case 2:
                format = "@NotNull method must not return null";
                break;
            default:
                format = "Argument %s for @NotNull parameter must not be null";
        }

        Object[] formatArgs = new Object[p == 1 || p == 2 ? 0 : 1];
        switch (p) {
            case 1:
            case 2:
                break;
            default:
                formatArgs[0] = "0";
        }

        String message = String.format(format, formatArgs);
        RuntimeException exception;
        switch (p) {
            case 1:
            case 2:
                exception = new IllegalStateException(message);
                break;
            default:
                exception = new IllegalArgumentException(message);
        }

        throw exception;
    }
}
