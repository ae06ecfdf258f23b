/*
 * Background task that loads the changed files between two log locations and hands them to the UI
 * thread. load opens the repository under a lock from the git executable and runs
 * FileChangesLoader. It picks the preferred file to select and, when the result has a parent id,
 * computes a BranchRefSet from the commit index cache. It then returns an EdtTask that passes all
 * of this to the LogChangedFilesUpdater. Cancellation yields null, while a GitException yields an
 * EdtTask that shows the error.
 */
package norterex;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class LogTreeLoadTask implements BackgroundLoadTask
{
    private final FileLocation target;
    private final CommitHolder source;
    private final boolean includeNested;
    private final int maxEntries;
    private final RepositoryTreeFactory treeLoader;
    @NotNull
    private final GitExecutableProvider gitContext;
    /**
     * Paths to prefer for the initial selection. A loaded file whose path is listed here is handed
     * to the updater as the selected file.
     */
    private final List preferredSelectionPaths;
    @NotNull
    private final CommitGraph repositoryConfig;
    private final RepoPaths logFile;
    /**
     * Earlier ref set passed into BranchRefSet.compute. It is distinct from the local rootModel
     * computed in load.
     */
    @Nullable
    private final BranchRefSet rootModel;
    private final LogChangedFilesUpdater tableUpdater;
    /**
     * Passed unchanged to the updater at the end of the UI task.
     */
    private final long timestamp;


    LogTreeLoadTask(
            @NotNull FileLocation target,
            @Nullable CommitHolder source,
            boolean includeNested,
            int maxEntries,
            @NotNull RepoPaths logFile,
            RepositoryTreeFactory treeLoader,
            @NotNull GitExecutableProvider gitContext,
            List preferredSelectionPaths,
            @NotNull CommitGraph repositoryConfig,
            @Nullable BranchRefSet rootModel,
            LogChangedFilesUpdater tableUpdater,
            long timestamp)
    {
        // A WORKSPACE target requires a source. Any other target may have a null source.
        Assertions.assertTrue(target != FileLocation.WORKSPACE || source != null);

        this.target = target;
        this.source = source;
        this.includeNested = includeNested;
        this.maxEntries = maxEntries;
        this.treeLoader = treeLoader;
        this.gitContext = gitContext;
        this.logFile = logFile;
        this.preferredSelectionPaths = preferredSelectionPaths;
        this.repositoryConfig = repositoryConfig;
        this.rootModel = rootModel;
        this.tableUpdater = tableUpdater;
        this.timestamp = timestamp;
    }


    @Override
    public String getName()
    {
        return "Git-Log-Load-Tree";
    }


    @Override
    @Nullable
    public EdtTask load(@NotNull Flag flag)
            throws CancelledException4
    {
        // The flag is checked before any work and again after the repository is opened, so a
        // cancel raised during the open stops the task before loading.
        CancelledException4.throwIfRaised(flag);

        try
        {
            LogChangedFilesUpdater.LOG.debug(
                    "Starting log file table update for " + logFile + " (target=" + target
                            + ";source=" + source + ";preferredSelectionPaths="
                            + preferredSelectionPaths + ")");

            // The finally block below releases this repository on every path, including
            // cancellation and git errors.
            final Repository6 repository = treeLoader.open(logFile.getRootPath(),
                                                           gitContext.getGitExecutable().newLockFor(logFile.getRootPath()));

            try
            {
                CancelledException4.throwIfRaised(flag);

                final FileChangesLoader treeResult =
                        FileChangesLoader.load(target, source, includeNested, logFile, repository, flag);
                // A null result means there is nothing to show, so no UI task is queued.
                if (treeResult == null)
                    return null;

                final ObjectHolder holder = new ObjectHolder();
                final List files = treeResult.getEntries();

                // Each entry whose path is in the preferred list is swapped into the holder, in
                // list order.
                for (final Iterator it = files.iterator(); it.hasNext(); )
                {
                    final BaseCommitNode file = (BaseCommitNode) it.next();
                    final FsPath path = file.getPath();
                    if (preferredSelectionPaths.contains(path))
                    {
                        LogChangedFilesUpdater.LOG.debug("  ... preferred selection file " + path + " found");
                        holder.swapValue(file);
                    }
                }

                final Sha1Digest headId = treeResult.getParentId();
                final BranchRefSet rootModel;
                // Refs are computed only when the changes have a parent id; otherwise the updater
                // gets null. The computation uses the commit index cache for the repository
                // layout, the graph's ref filter and sorter, and a checker tied to the same cancel
                // flag.
                if (headId != null)
                {
                    final GitRepository repo = repository.getHandle();
                    final NodeCache cache = NodeCacheRegistry.getInstance().getCommitIndex(repo.getLayout());
                    final SubtreeWalker walker = SubtreeWalker.forRepository(repo);

                    rootModel = BranchRefSet.compute(
                            headId, repositoryConfig.getRefSnapshot().getFilter(), repositoryConfig.getSorter(),
                            new NodeCacheDelegate(cache, walker), () -> repo, new FlagCancellationChecker(flag), this.rootModel);
                }
                else
                    rootModel = null;

                // runInEdt runs after load has returned and the repository has been released. It
                // therefore relies only on captured results and the commit graph.
                return new EdtTask()
                {
                    @Override
                    public void runInEdt(@NotNull ShellScope controller)
                    {
                        tableUpdater.load(
                                logFile, files, target, source, maxEntries, treeResult.getCommitId(),
                                treeResult.isRenamesDetected(), (FileItem) holder.getValue(),
                                rootModel, treeResult.getPendingRenames(), repositoryConfig.hasNodeFilter(),
                                resolveCommit(target, repositoryConfig), resolveCommit(source, repositoryConfig), timestamp);
                    }
                };
            }
            finally
            {
                repository.release();
            }
        }
        catch (final Cancellation e)
        {
            CommandOperation.LOG.warn("Operation cancelled.");
            CommandOperation.LOG.debug(e.getMessage(), e);
            return null;
        }
        catch (final GitException e)
        {
            CommandOperation.LOG.error(e.getMessage(), e);
            return new EdtTask()
            {
                @Override
                public void runInEdt(@NotNull ShellScope controller)
                {
                    CommandErrors.showErrorLater(e, false, controller);
                }
            };
        }
    }


    /**
     * Looks up the graph node for a location that carries a commit id. It returns null for any
     * location that is not a CommitHolder, including null.
     */
    @Nullable
    private static CommitNode resolveCommit(@Nullable FileLocation location, @NotNull CommitGraph repositoryConfig)
    {
        if (location instanceof CommitHolder)
        {
            final CommitHolder commitHolder = (CommitHolder) location;
            return repositoryConfig.findNode(commitHolder.getCommitId());
        }
        else
            return null;
    }
}
