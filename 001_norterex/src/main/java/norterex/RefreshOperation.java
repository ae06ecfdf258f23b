/*
 * Builds the refresh step used by AbstractRepoRefresher. newRefreshOperation takes the ref root
 * and a job for the visible paths from the factory. It returns a Finisher that turns the per-root
 * change sets into SubmoduleRef entries, marks the matching working-copy paths as changed, and
 * hands the result to the job. Without an active file monitor it widens what is refreshed. The two
 * factory overrides wrap the shared environment factory with the executor's shell scope.
 */
package norterex;

import java.nio.file.Path;
import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

final class RefreshOperation extends AbstractRepoRefresher
{
    private static final Logger2 log = Log.getLogger("norterex.log.refresh");

    private final RefreshJobFactory monitorFactory;
    private final ClientEnvironmentFactory refreshSettings;
    private final EdtExecutor fileMonitorProvider;


    public RefreshOperation(@NotNull TaskQueue taskQueue, @NotNull ClientEnvironmentFactory refreshSettings,
                            @NotNull EdtExecutor fileMonitorProvider, @NotNull OutputPane output,
                            @NotNull RefreshJobFactory monitorFactory)
    {
        super(taskQueue, fileMonitorProvider, output);

        this.refreshSettings = refreshSettings;
        this.fileMonitorProvider = fileMonitorProvider;
        this.monitorFactory = monitorFactory;
    }


    @Override
    protected Finisher newRefreshOperation(final Set visiblePaths, final CommandHandler te)
    {
        final RefNameSet root = this.monitorFactory.getRoot();
        final RefreshJob job = this.monitorFactory.createJob(visiblePaths);

        return (changes, focus, prompt) -> {
            // A hosting query is built only when the command handler can create one; otherwise the
            // job gets null.
            HostingQuery queryFactory = null;

            if (te instanceof HostingQueryFactory)
            {
                final HostingQueryFactory mprovider = (HostingQueryFactory) te;
                queryFactory = mprovider.createQuery(root);
            }

            final MultiMap flattened = MultiMap.newDefaultMultimap();

            try
            {
                // Read once per run, so every root in this run sees the same monitor state.
                final boolean monitorOn = job.isMonitorActive();

                for (final Iterator it = changes.keys().iterator(); it.hasNext(); )
                {
                    final Path rootPath = (Path) it.next();
                    // ensureKey keeps each root in the result even if it ends up with no entries.
                    flattened.ensureKey(rootPath);

                    final Set events = changes.get(rootPath);

                    // With no monitor and no events, the whole root is refreshed recursively and
                    // the rest of its handling is skipped.
                    if (!monitorOn && events.isEmpty())
                    {
                        log.warn("No file monitor, no refresh-paths, hence doing recursive refresh.");
                        flattened.put(rootPath, new SubmoduleRef(FsPath.ROOT, ChangeType.INFINITY));
                        WorkingCopyUtils.markChanged(rootPath, ChangeType.INFINITY);
                        continue;
                    }

                    // With no monitor but some events, the git directory is refreshed recursively
                    // as well, and every event is still processed below.
                    if (!monitorOn)
                    {
                        log.warn("No file monitor, hence refreshing at least .git/-admin area.");
                        flattened.put(rootPath, new SubmoduleRef(GitRepository.gitDirName, ChangeType.INFINITY));
                        WorkingCopyUtils.markChanged(rootPath, ChangeType.INFINITY);
                    }

                    for (final Iterator it2 = events.iterator(); it2.hasNext(); )
                    {
                        final ChangeEvent event = (ChangeEvent) it2.next();
                        // With a monitor, only events marked refreshed are kept; without one,
                        // every event is kept. For example, with the monitor on and events A
                        // (refreshed) and B (not), only A becomes a SubmoduleRef.
                        if (!event.isRefreshed() && monitorOn)
                            continue;

                        final FsPath submodPath = event.getRepository();
                        final ChangeType eventType = event.getChange();
                        flattened.put(rootPath, new SubmoduleRef(submodPath, eventType));
                        // The changed location is the event's repository path resolved against the
                        // root.
                        WorkingCopyUtils.markChanged(FileSystemUtil.resolvePath(rootPath, submodPath), eventType);
                    }
                }
            }
            catch (final Throwable e)
            {
                // refresh what was collected so far, then pass the failure on
                job.refresh(flattened, queryFactory);
                throw e;
            }

            return job.refresh(flattened, queryFactory);
        };
    }


    @Override
    protected RepositoryClientFactory createJob(final ConfigTask poll)
    {
        // The argument is ignored and the flag is always false.
        return new DelegatingEnvironmentProvider(this.refreshSettings, false, this.fileMonitorProvider.getShellScope());
    }


    @Override
    protected RepositoryClientFactory createTask(final CommandHandler te)
    {
        // The flag is true only when the handler is a PlainOperation.
        return new DelegatingEnvironmentProvider(
                this.refreshSettings, te instanceof PlainOperation, this.fileMonitorProvider.getShellScope());
    }
}
