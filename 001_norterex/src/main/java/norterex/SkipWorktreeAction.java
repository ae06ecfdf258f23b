/*
 * Marks selected files as skip-worktree. isEnabledFor accepts any entry with one of the listed
 * worktree statuses, or a modified or unchanged working status. isAvailableFor needs an entry that
 * is skipped or changed in the worktree. Running filters the selection with the same sets and
 * submits a SkipWorktreeOperation for the resulting file refs.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class SkipWorktreeAction extends RepositoryActionBase {
    private static final Set worktreeFilter = WorkTreeFileStatus.union(WorkTreeFileStatus.setOf(WorkTreeFileStatus.MISSING, WorkTreeFileStatus.MODIFIED, WorkTreeFileStatus.AS_HEAD, WorkTreeFileStatus.SKIPPED), WorkTreeFileStatus.UNCHANGED_STATES);
    /**
     * SKIPPED is added back after the unchanged states are removed, so it stays in the set even if
     * the unchanged group contains it.
     */
    private static final Set enabledFilter = WorkTreeFileStatus.union(Set.of(WorkTreeFileStatus.SKIPPED), WorkTreeFileStatus.difference(worktreeFilter, WorkTreeFileStatus.UNCHANGED_STATES));
    private static final Set conflictFilter = WorkingTreeStatus.union(WorkingTreeStatus.setOf(WorkingTreeStatus.MODIFIED), WorkingTreeStatus.UNCHANGED_STATES);

    public static boolean isSkipWorktreeCandidate(EntryCollection entryCollection) {
        return entryCollection.hasAnyWorkTreeStatus(worktreeFilter) || entryCollection.hasAnyFlag(conflictFilter);
    }

    public static void skipWorktree(EntryCollection entryCollection, CommandContext commands) {
        // The filter is built from the same two sets that enable the action.
        ChangeSet changes = ChangeSet.fromDiff(entryCollection, new MatchingEntryFilter(null, worktreeFilter, conflictFilter, false));
        commands.submit(new SkipWorktreeOperation(changes.toFileList().getRefs()), new OperationName("Skip Worktree"));
    }

    public SkipWorktreeAction(ActionContext2 environment, ActionOptions options) {
        super(environment, options);
    }

    @Override
    public boolean isEnabledFor(@NotNull RepositoryActionContext context) {
        return isSkipWorktreeCandidate(context.getEntries());
    }

    @Override
    public void runFor(@NotNull RepositoryActionContext context) {
        CommandContext commands = this.repositoryModel.getCommandContext();
        skipWorktree( context.getEntries(), commands);
    }

    @Override
    public boolean isAvailableFor(@NotNull RepositoryActionContext context) {
        return context.getEntries().hasAnyWorkTreeStatus(enabledFilter);
    }
}
