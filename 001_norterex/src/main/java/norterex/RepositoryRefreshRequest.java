/*
 * Holds one refresh of a repository: a full refresh when no paths are given, otherwise one limited
 * to the listed paths. perform checks whether the repository is locked and lets the busy checker
 * decide whether to go ahead. It calls the start runnable only right before real work, then runs
 * the optional finish callback. A ChainedFailureBase becomes a GitException, with an error dialog
 * when an owner shell exists, and a ChainedFailureException becomes a Cancellation. cancel only
 * raises a flag that isCancelled reports.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RepositoryRefreshRequest
        implements Cancellable
{
    public static final String LABEL = UiStrings.ellipsize("Refreshing");

    private static final Logger2 LOG = Log.getLogger("norterex.refresh.thread");

    private final WorkTreeModel repository;
    private final Collection paths;
    private final boolean priority;
    private final RepositoryClientFactory context;
    private final RefreshFinishCallback finishCallback;
    private final PreferencesDialogOpener errorHandler;
    private final ScopeProvider credentials;
    private final ShellScope owner;
    private final RepositoryBusyChecker busyChecker;
    private boolean cancelled;

    /**
     * Falls back to the given path, with a warning, when no admin directory is found, so the
     * result is never null.
     */
    @NotNull public static Path findAdminRoot(Path path) {
        Path adminRoot = GitRepository
                .findAdminDir(path, GitExecutable.homePath());
        if (adminRoot == null) {
            LOG.warn("Could not detect admin root for repository at '" + path + "'");
            return path;
        }
        return adminRoot;
    }

    public RepositoryRefreshRequest(@NotNull WorkTreeModel repo, @NotNull Collection paths, boolean priority, @NotNull RepositoryClientFactory factory, @Nullable RefreshFinishCallback finish, @NotNull RepositoryBusyChecker busyChecker, @NotNull PreferencesDialogOpener errorHandler, @NotNull ScopeProvider credentials, @Nullable ShellScope owner)
    {
        this.repository = repo;
        // The paths are copied, so later changes to the caller's collection do not alter the
        // request; getPaths returns a read-only view.
        this.paths = new ArrayList(paths);
        this.priority = priority;
        this.context = factory;
        this.finishCallback = finish;
        this.busyChecker = busyChecker;
        this.errorHandler = errorHandler;
        this.credentials = credentials;
        this.owner = owner;
    }

    @Override
    public boolean isCancelled()
    {
        return this.cancelled;
    }

    public String toString()
    {
        return PathUtils.getAbsolutePath(this.repository.getRepositoryDirectory()) + " (" + getPaths()
                .size() + ")";
    }

    public void perform(@NotNull Runnable startRunnable, @NotNull TextSink sink) throws GitException
    {
        Collection pathsToRefresh = getPaths();
        if (LOG.isDebugEnabled()) {
            LOG.debug("Processing task " + this.repository + ": " + pathsToRefresh);
        }

        Path repositoryDir = this.repository.getRepositoryDirectory();

        RefreshTracker.logEvent("SgProjectRefreshTask.perform of " + pathsToRefresh.size() + " paths for " + repositoryDir);
        try
        {
            // An empty path list means a full refresh through repository.refresh instead of a
            // path-based one.
            if (pathsToRefresh.isEmpty()) {
                LOG.debug(" ... empty ");

                // a locked repository is only refreshed if the busy checker allows it
                if ((!Repository6.isLocked(repositoryDir, false, this.repository.getConfigContext())) || (this.busyChecker.handleRepositoryInProgress(repositoryDir))) {
                    LOG.debug(" ... performing start-runnable.");
                    startRunnable.run();
                    try {
                        this.repository.refresh(this.context, sink);
                    }
                    catch (Cancellation cancellation) {
                        throw cancellation;
                    }
                    catch (GitException gitException)
                    {
                        // Wrapped so that the ChainedFailureBase handler below turns the failure
                        // into a GitException with detail and a possible dialog. Cancellation is
                        // caught first and rethrown unwrapped.
                        throw new ChainedFailureBase(gitException);
                    }
                }
            } else {
                // A bare repository uses its directory directly as root; any other repository
                // pairs the directory with the admin directory from findAdminRoot.
                RepositoryRoot repositoryRoot = GitRepository.isBareRepository(repositoryDir, this.repository.getConfigContext().getDir()) ?
                        new DirectRepositoryRoot(repositoryDir) : new AdminDirRepositoryRoot(repositoryDir, findAdminRoot(repositoryDir));

                ChangeResult changes = ChangeDetector.detect(pathsToRefresh, repositoryRoot, true);

                // Changes are detected before this lock check, but they are used only when the
                // refresh may go ahead.
                boolean mayRefresh = (!Repository6.isLocked(repositoryDir, false, this.repository.getConfigContext())) ||
                        (this.busyChecker.handleRepositoryInProgress(repositoryDir));
                if (mayRefresh) {
                    Set changedPaths = new HashSet(changes.getPaths(true, true));
                    if ((changes.isIndexChanged()) || (changes.isCommitsChanged())) {
                        // An index or commit change adds an entry for the root, so refreshLocal
                        // runs even when no single path changed.
                        changedPaths.add(new SubmoduleRef(FsPath.ROOT, ChangeType.EMPTY));
                    }

                    if (!changedPaths.isEmpty()) {
                        LOG.debug(" ... performing start-runnable.");
                        startRunnable.run();

                        LOG.debug(" ... starting local refresh.");
                        sink.setText(LABEL);
                        // The request passes itself along, so refreshLocal can consult
                        // isCancelled.
                        this.repository.refreshLocal(changedPaths, this.credentials, true, this, this.context, sink);
                    } else {
                        LOG.debug(" ... expanded paths are empty.");

                        RefreshTracker.logEvent(" ... empty");
                    }
                }
            }
            // Runs after every normal return, including when a locked repository was skipped or
            // nothing changed.
            if (this.finishCallback != null) {
                LOG.debug(" ... performing finish-runnable.");
                this.finishCallback.run();
            }
        } catch (ChainedFailureException failureException) {
            throw new Cancellation(failureException);
        }

        catch (ChainedFailureBase failure)
        {
            Throwable cause = failure.getCause();
            String details = null;
            // Only a GitException cause supplies detail text; any other cause leaves details null.
            if ((cause instanceof GitException)) {
                GitException gitException = (GitException)cause;
                details = gitException.getDetail();
            }

            final GitException exception = new GitException(failure, details);
            Collection repositoryKeys = this.repository.getRepositoryKeys();

            // a repository that no longer exists is reported without an error dialog
            if ((GitStateException.isNotRepository(failure)) && ((repositoryKeys
                    .size() == 0) || ((repositoryKeys.size() == 1) && (((ScopedRepo)repositoryKeys.iterator().next())
                    .getValidity() == ValidityStatus.MISSING))))
            {
                throw exception;
            }

            // Without an owner no dialog is shown, and the exception is thrown either way. The
            // dialog is scheduled through DisplayManager.asyncExec. After the user answers, it
            // opens the executable preferences page if the cause is an ExecutableException flagged
            // as preferences-related.
            if (this.owner != null)
            {
                DisplayManager.asyncExec(new Runnable()
                {
                    public void run() {
                        BaseDialog dialog = CommandErrors.buildErrorDialog(exception, "Refreshing", false, owner);
                        dialog.show(option -> {
                            if ((cause instanceof ExecutableException)) {
                                ExecutableException executableException = (ExecutableException)cause;
                                if (executableException.getPreferencesRelated())
                                    errorHandler.open(PreferencesEntryPoint.EXECUTABLE, owner);
                            }
                        });
                    }
                });
            }

            throw exception;
        }
    }

    public void cancel() {
        synchronized (this) {
            this.cancelled = true;
        }
    }

    /**
     * Combines two requests for the same repository object, with this request's paths first.
     * Priority, finish callback, error handler, credentials and owner come from this request; the
     * other's are dropped. The combined busy checker calls both checkers and returns true if
     * either does: false from this one and true from the other gives true.
     */
    public RepositoryRefreshRequest merge(RepositoryRefreshRequest otherTask)
    {
        Assertions.assertTrue(otherTask.repository == this.repository);
        Collection mergedPaths = new ArrayList();
        mergedPaths.addAll(getPaths());
        mergedPaths.addAll(otherTask.getPaths());
        return new RepositoryRefreshRequest(this.repository, mergedPaths, this.priority, this.context, this.finishCallback,
                new RepositoryBusyChecker()
                {
                    public boolean handleRepositoryInProgress(Path path) {
                        boolean handledByThis = busyChecker.handleRepositoryInProgress(path);
                        boolean handledByOther = otherTask.busyChecker.handleRepositoryInProgress(path);
                        return handledByThis || handledByOther;
                    }
                }, this.errorHandler, this.credentials, this.owner);
    }

    public WorkTreeModel getRepository()
    {
        return this.repository;
    }

    public Collection getPaths()
    {
        return Collections.unmodifiableCollection(this.paths);
    }

    public boolean isPriority()
    {
        return this.priority;
    }
}
