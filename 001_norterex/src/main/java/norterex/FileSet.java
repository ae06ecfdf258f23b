package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Snapshot of the changes panel handed out by WorkTreeFilesPanel.getState. The sets are stored as
 * given, and the getters return unmodifiable views over them, not copies.
 */
public final class FileSet extends EntryCollection {

    /**
     * No rows, no selected item, empty sets and all flags false.
     */
    public static final FileSet EMPTY = new FileSet( Collections.emptyList(), null, Collections.emptySet(), Collections.emptySet(), false, false, false );

    private final StatusEntry selectedItem;
    private final boolean filterActive;
    private final Set selectedPaths;
    private final Set expandedPaths;
    private final boolean hasChanges;
    private final boolean hasFocus;

    /**
     * WorkTreeFilesPanel passes true for _filterActive exactly when its working-tree table is the
     * active one.
     */
    public FileSet( @NotNull List events, @Nullable StatusEntry selectedItem, @NotNull Set _selectedPaths, @NotNull Set expanded, boolean _filterActive, boolean _hasChanges, boolean _hasFocus ) {
        super( events );
        this.selectedItem = selectedItem;
        selectedPaths = _selectedPaths;
        expandedPaths = expanded;
        filterActive = _filterActive;
        hasChanges = _hasChanges;
        hasFocus = _hasFocus;
    }

    @Nullable
    public StatusEntry getSelectedItem() {
        return selectedItem;
    }

    public boolean isFilterActive() {
        return filterActive;
    }

    @NotNull
    public Set<FsPath> getStaged() {
        Set set = Collections.unmodifiableSet( selectedPaths );
        return set;
    }

    @NotNull
    public Set<FsPath> getUnstaged() {
        Set set = Collections.unmodifiableSet( expandedPaths);
        return set;
    }

    /**
     * The paths of the working-tree files with local changes, as the commit takes them.
     */
    @NotNull
    public Set getLocalFiles() {
        return getUnstaged();
    }

    /**
     * The paths of the files staged in the Index, as the commit takes them.
     */
    @NotNull
    public Set getStagedFiles() {
        return getStaged();
    }

    /**
     * The selected entries that the matcher accepts, in the given form.
     */
    @NotNull
    public Collection selectMatching(@NotNull EntryMatcher matcher, @NotNull EntryKinds kind) {
        List matching = filterEntries(matcher);
        if (kind == EntryKinds.LOCAL) {
            return matching;
        }
        List paths = new ArrayList(matching.size());
        for (DetailedEntry entry : (List<DetailedEntry>) matching) {
            paths.add(entry.getTarget().getRefName());
        }
        return paths;
    }

    public boolean hasChanges() {
        return hasChanges;
    }

    public boolean hasFocus() {
        return hasFocus;
    }

    /**
     * True when exactly one entry is selected and it is a submodule, that is, it has a linked
     * entry.
     */
    public boolean isSubmoduleSelected() {
        return isSingle() && allHaveLinkedEntry();
    }
}
