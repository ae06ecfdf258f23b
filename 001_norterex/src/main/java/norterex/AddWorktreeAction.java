/*
 * Offers to create a linked worktree for a local branch, then adds the new worktree to the
 * repository list and opens it. The static addWorktree collects the candidate branches and shows
 * either a warning or a WorktreeAddDialog. It hands the dialog to an AddWorktreeTask, which later
 * queues the Git command; the consumer runs only after the worktree exists. runFor supplies a
 * consumer that registers the new path in the source repository's group and opens it through the
 * shared RepositoryHistory.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collections;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

public final class AddWorktreeAction extends RepositoryActionBase {

    /**
     * Asks for file path and branch and passes the new worktree's path to the provided
     * {@code consumer} if the worktree was created successfully.
     */
    public static void addWorktree(
        @NotNull RepositoryInfo repository,
        @NotNull ActionContext3 context,
        @NotNull ActionOptions options,
        @NotNull Consumer consumer
    ) {
        final LinkedWorktrees worktrees = repository.getLinkedWorktrees();
        // Branches already checked out in a linked worktree are excluded below; when there is no
        // linked-worktree info, the set is empty and excludes nothing.
        final Set<CommitRef3> headRefs = worktrees != null
            ? worktrees.getHeadRefs()
            : Set.of();

        CommitRef3 currentBranch = repository.getHead();
        // A ref qualifies only if it is a branch, is not the current HEAD and has no worktree yet.
        // For example, with main checked out here and feature in a worktree, only the remaining
        // local branches are offered.
        final Set<CommitRef3> localBranches = repository.getRefDatabase()
            .filterRefs((Predicate<CommitRef3>) b -> b.isBranch() && !b.equals(currentBranch) && !headRefs.contains(b));

        // With nothing to offer, the warning replaces the dialog and the method returns without
        // ever calling consumer.
        if (localBranches.isEmpty()) {
            final MessageDialog2 dialog = MessageDialog2.warn(
                "sgWorktreeAddNoMoreLocalBranches",
                "Add Worktree",
                "No (more) local branches available.",
                "You only can create worktrees for existing local branches that don't yet have an associated worktree.",
                false,
                context.getShellScope()
            );
            dialog.show(OptionHandler.NO_OP);
            return;
        }

        final WorktreeAddDialog dialog = new WorktreeAddDialog(
            localBranches,
            repository.getHead(),
            repository.getRootPath(),
            options.getEditorPair().getFirst(),
            context.getShellScope()
        );
        dialog.show(new AddWorktreeTask(context, repository, dialog, consumer));
    }

    private final RepositoryHistory history;

    public AddWorktreeAction(
        final RepositoryHistory history,
        final ActionContext2 context,
        final ActionOptions actionOptions
    ) {
        super(context, actionOptions);
        this.history = history;
    }

    @Override
    public boolean isEnabledFor(@NotNull final RepositoryActionContext context) {
        // Needs both the selected list entry and its loaded repository; runFor repeats the same
        // check and returns quietly if either is null.
        return context.getState().getPrimaryRef() != null && context.getRepositoryOrNull() != null;
    }

    @Override
    public void runFor(@NotNull final RepositoryActionContext context) {
        final RepositoryListEntry repo = context.getState().getPrimaryRef();
        final RepositoryInfo repo3 = context.getRepositoryOrNull();
        if (repo == null || repo3 == null) {
            return;
        }

        // The lambda runs later, from the finished Git task, and receives the created worktree
        // path.
        addWorktree(repo3, this.repositoryModel, this.repositorySettings, (Consumer<Path>) path -> {
            @NotNull final RepositoryListEntry entry = addWorktreeEntry(path, repo, history);
            history.openRepositories(Collections.singleton(entry), false);
        });
    }

    /**
     * Returns the list entry for the worktree path, either an existing one or one added to the
     * group that holds repo; the cast relies on computeChecked returning the supplier's result.
     */
    @NotNull
    private static RepositoryListEntry addWorktreeEntry(
        final Path repo3,
        final RepositoryListEntry repo,
        final RepositoryHistory history
    ) {
        final RepositoryLocator cache = history.getRepositoryLocator();

        // Registers the new worktree path in the group of the repository it was created from,
        // inside one cache update.
        Object o = cache.computeChecked(() -> cache.getOrAddRepository(repo3, cache.getGroup(repo)));
        RepositoryListEntry entry = (RepositoryListEntry) o;
        return entry;
    }
}
