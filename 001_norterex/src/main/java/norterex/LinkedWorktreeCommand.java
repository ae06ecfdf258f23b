package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LinkedWorktreeCommand extends RepoCommand
{
    
    private final RepositoryClient repository;
    
    public LinkedWorktreeCommand(@NotNull RepoPaths paths, @Nullable Path path,
            @NotNull RepositoryClient repository)
    {
        // Runs in the given path when one is set, otherwise in the repository root.
        super(path != null ? path : paths.getRootPath(), repository);
        this.repository = repository;
    }
    
    /**
     * Adds a new linked working tree and checks out the source branch.
     *
     * @param target target path
     * @param source source branch
     * @param listener message listener
     */
    public void addWorktree(@NotNull Path target, @NotNull CommitRef3 source,
            @NotNull OutputListener listener, ProgressSink progress) throws GitException
    {
        CommandLine cmd = new CommandLine("worktree");
        cmd.add("add");
        cmd.add(PathUtils.getAbsolutePath(target));
        // The source branch is passed by its short name and is checked out in the new worktree.
        cmd.add(source.getShortName());
        runWithListener(cmd, listener, new ProgressTracker(
            progress, "Checking out files: "));
    }
    
    /**
     * Removes worktree administrative files for deleted working trees.
     *
     * @param listener message listener
     * @throws GitException if the command fails
     */
    public void pruneWorktrees(OutputListener listener) throws GitException
    {
        run(CommandLine.create("worktree", "prune"), listener);
    }
    
    /**
     * Lists the worktrees that would be pruned.
     *
     * @param listener message listener
     * @return prunable worktrees
     * @throws GitException if the command fails
     */
    public List listPrunableWorktrees(OutputListener listener) throws GitException
    {
        LinkedWorktrees worktrees = LinkedWorktrees.openFromRepository(repository.openRepository());
        // A non-null label on the worktree state is treated as invalid, the same as a missing
        // state.
        if (worktrees == null || worktrees.getLabel() != null) {
            throw new GitException("No valid worktree state of the repository.");
        }
        WorktreeRemovalHandler handler = new WorktreeRemovalHandler(worktrees, listener);
        run(CommandLine.create("worktree", "prune", "--dry-run"), handler);
        // If any dry-run output line could not be matched to a known worktree, the list may be
        // incomplete, so the result is rejected.
        if (handler.unmatchedSeen) {
            throw new GitException("Pruneable worktrees could not be detected reliable.");
        }
        return handler.removedWorktrees;
    }
    
    /**
     * Removes a previously set up linked worktree from this checkout.
     *
     * @param target target path
     * @param listener message listener
     */
    public void removeWorktree(Path target, OutputListener listener) throws GitException
    {
        LinkedWorktrees worktrees = LinkedWorktrees.openFromRepository(repository.openRepository());
        // The same validity check as in listPrunableWorktrees, done before removing.
        if (worktrees == null || worktrees.getLabel() != null) {
            throw new GitException("No valid worktree state of the repository.");
        }
        CommandLine cmd = new CommandLine("worktree");
        cmd.add("remove");
        cmd.add(PathUtils.getAbsolutePath(target));
        run(cmd, listener);
    }
    
}
