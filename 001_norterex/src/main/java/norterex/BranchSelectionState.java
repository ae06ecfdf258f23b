/*
 * Classifies commit ids for a set of selected blame entries as either selected or history. create
 * gathers the owner ids of the selected entries' commits. It then collects the ids of entries
 * related to them, plus the commit id of each related entry's node model root. The selected ids
 * are removed from that history set so the two never overlap, and getStatus answers per id.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BranchSelectionState
{
    private final Set selected;
    private final Set history;
    private final Set branches;
    
    public static BranchSelectionState create(@NotNull final Set branches) {
        final Set current = collectTargets(branches);
        final Set ancestors = new HashSet();
        // Entries already in the selected set are skipped here because their ids are already in
        // current.
        for (final BlameEntry entry : (List<BlameEntry>) BlameEntry.collectRelated(branches, true)) {
            if (branches.contains(entry)) {
                continue;
            }
            collectName(entry, ancestors);
            final BlameNode role = entry.getNodes();
            if (role == null) {
                continue;
            }
            ancestors.add(role.getModelRoot().getCommitId());
        }
        // entries that are directly selected are not reported as history
        ancestors.removeAll(current);
        return new BranchSelectionState(branches, current, ancestors);
    }
    
    private BranchSelectionState(@NotNull final Set branches, @NotNull final Set current, @NotNull final Set ancestors) {
        // Read-only view of the caller's set, so later changes to that set still show through
        // getBranches.
        this.branches = Collections.unmodifiableSet((Set<?>)branches);
        this.selected = current;
        this.history = ancestors;
    }
    
    public Set getBranches() {
        return this.branches;
    }
    
    @Nullable
    public CommitScope getStatus(@NotNull final Sha1Digest branch) {
        // Because history excludes every selected id, at most one of these checks can match; ids
        // in neither set yield null.
        if (this.selected.contains(branch)) {
            return CommitScope.selected;
        }
        if (this.history.contains(branch)) {
            return CommitScope.history;
        }
        return null;
    }
    
    private static Set collectTargets(final Set branches) {
        final Set targets = new HashSet();
        for (final BlameEntry entry : (Set<BlameEntry>) branches) {
            collectName(entry, targets);
        }
        return targets;
    }
    
    private static void collectName(final BlameEntry entry, final Set targets) {
        final RepositoryRef branch = entry.getCommit();
        // An entry without a commit contributes no id.
        if (branch == null) {
            return;
        }
        targets.add(branch.getOwner().getId());
    }
}
