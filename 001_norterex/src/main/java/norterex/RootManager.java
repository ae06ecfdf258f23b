package norterex;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens, adds, removes and scans repository models and schedules the root-related
 * tasks of their repositories.
 */
final class RootManager implements RootModelRegistry<WorkTreeModel>
{

	private static final Logger2 log = Log.getLogger("norterex.project.ui");

	private final StateNotifier registry;

	private final RepositoryRefreshManager scanner;

	private final RefreshManager index;

	@NotNull
	private final ResultCache nodeHandler;

	/**
	 * Idle task scheduler with which the repositories are registered.
	 */
	private final IdleTaskScheduler scheduler;

	/**
	 * Target of {@link #scheduler}.
	 *
	 * @see #scheduler
	 */
	private final RepositoryFrame executor;

	/**
	 * Maps the directory of each model to the paths of its scheduled repositories.
	 */
	private final MultiMap rootIndex = MultiMap.newSetMultimap();

	/**
	 * Passed to new repository models.
	 *
	 * @see #openRoot(Path, WorkTreeModel)
	 */
	private final LockingRepositoryOpener factory;

	/**
	 * Passed to new repository models.
	 *
	 * @see #openRoot(Path, WorkTreeModel)
	 */
	private final GitExecutableProvider historyOptions;

	private final Preparer nodeFactory;

	private final PathResolver statusSource;

	/**
	 * Schedules the root-related tasks.
	 */
	private final RootScheduler taskRunner;

	private final IncomingMarkerManager notifier;

	private final NetUpdater filter;


	public RootManager(StateNotifier registry,
					   RefreshManager index,
					   RepositoryRefreshManager scanner,
					   TimestampedItemProvider itemProvider,
					   CommandContext commandContext,
					   RepositoryClientFactory clientFactory,
					   GlobalsProvider globalsProvider,
					   RepositoryFrame scheduler,
					   @NotNull NotificationHandler notificationHandler,
					   @NotNull Dispatcher dispatcher,
					   @NotNull GitExecutableProvider historyOptions,
					   @NotNull IncomingMarkerManager notifier,
					   @NotNull Preparer nodeFactory,
					   @NotNull ResultCache nodeHandler,
					   @NotNull PathResolver statusSource,
					   @NotNull AppContext appContext,
					   @NotNull ShellScope shellScope)
	{
		super();
		this.registry = registry;
		this.scanner = scanner;
		this.index = index;
		this.nodeHandler = nodeHandler;
		this.scheduler = appContext.getIdleTaskScheduler();
		// Here scheduler is the RepositoryFrame parameter, not the field assigned one line above.
		this.executor = scheduler;
		this.factory = appContext.getLockingRepositoryOpener();
		this.historyOptions = historyOptions;
		this.nodeFactory = nodeFactory;
		this.statusSource = statusSource;
		this.taskRunner = new RootScheduler(commandContext, appContext.getRepositoryLocator(), clientFactory, globalsProvider, this.scheduler, notificationHandler, dispatcher, historyOptions, itemProvider, appContext.getSettingsStore(), appContext.getGlobalSettings(), appContext.getChangeRegistry(), appContext.getUsageStats(), appContext.getAppPaths(), appContext.getExecutor(), shellScope);
		this.notifier = notifier;
		this.filter = appContext.getDistributedReviewSession().createNetUpdater(appContext.getUsageStats(), shellScope);
		registry.addListener(new RefreshRescheduleListener(this));
	}

	/**
	 * Creates a new repository model for the given path.
	 *
	 * @param primary  The repository's path.
	 */
	@NotNull
	public WorkTreeModel openRoot(@NotNull Path primary, @Nullable WorkTreeModel previous)
	{
		return WorkTreeModel.create(
			new FilePath(primary),
			factory,
			historyOptions,
			taskRunner.getWorkQueue(),
			nodeFactory,
			statusSource,
			filter
		);
	}

	/**
	 * Registers the given repository model and refreshes it.
	 */
	public void addRoot(@NotNull WorkTreeModel model)
	{
		// Registration with the notifier and the index comes before the first refresh.
		registry.register(model);
		index.register(model);
		scanner.refreshRepository(model, Collections.emptyList(), true, true, false, null);
	}

	/**
	 * Unregisters the given repository model and unschedules the tasks of its repositories.
	 */
	public void removeRoot(@NotNull WorkTreeModel _model)
	{
		// Cached results go first, then the registrations, then each repository's tasks and
		// markers.
		_model.getRepositoryKeys()
			.forEach(_key -> nodeHandler.removeResult(_key));
		registry.unregister(_model);
		index.unregister(_model);
		scanner.addRepository(_model);
		for (ScopedRepo _key : _model.getRepositoryKeys())
		{
			unscheduleTasks(_model, _key.getRootPath());
			notifier.clearMarkers(_key.getRootPath());
		}
	}

	/**
	 * Scans this repository tree asynchronously.
	 */
	public void scanRoot(@NotNull WorkTreeModel model)
	{
		log.info("Starting to scan " + model.getRepositoryDirectory());
		// Requests a refresh from FsPath.ROOT with ChangeType.INFINITY; the callback logs the
		// repositories sorted by hierarchy and then reschedules tasks.
		scanner.refreshRepository(model, Collections.singletonList(new SubmoduleRef(FsPath.ROOT, ChangeType.INFINITY)), false, true, false, () ->
		{
			log.info("Root '" + model.getRepositoryDirectory() + "' scanned.");
			for (ScopedRepo repository : CollectionUtils.sortedCopy(model.getRepositoryKeys(), (Comparator<ScopedRepo>) (o1, o2) -> FsPathComparator.hierarchy.compare(o1.getLocation(), o2.getLocation())))
			{
				RemoteConfig config = repository.getGitRepo();
				if (config == null)
					log.info("  " + repository.getLocation());
				else
					log.info("  " + repository.getLocation() + ": " + config.getRemotes());
			}
			rescheduleTasks(model);
		});
	}

	/**
	 * Unregister all scheduled tasks, for example, for a shutdown.
	 */
	public void stop()
	{
		scheduler.unregisterAll(executor);
		scanner.cancel();
		taskRunner.unscheduleAll();
	}

	/**
	 * Schedules the tasks of new repositories of the model and unschedules those of
	 * repositories that are gone.
	 */
	final void rescheduleTasks(@NotNull WorkTreeModel model)
	{
		// rootIndex is only read or written inside synchronized (this) blocks.
		Path key = model.getRepositoryDirectory();
		Set disposed;
		// The model's known paths are taken out under the lock; scheduling calls run outside it,
		// and the index is rebuilt path by path.
		synchronized (this)
		{
			disposed = new HashSet(rootIndex.get(key));
			rootIndex.removeAll(key);
		}
		for (ScopedRepo repository : model.getRepositoryKeys())
		{
			// A repository without a node stays in disposed and gets unscheduled.
			if (model.getNode(repository.getLocation()) == null)
				continue;
			Path path = repository.getRootPath();
			// Paths not known before are scheduled; known ones are only put back, even if they are
			// no longer VALID.
			if (!disposed.remove(path))
			{
				scheduleTasks(model, repository);
			}
			else
			{
				synchronized (this)
				{
					rootIndex.put(key, path);
				}
			}
		}
		// Whatever is left belonged to repositories that are gone or have no node.
		for (Path path : (Set<Path>) disposed)
			unscheduleTasks(model, path);
	}

	/**
	 * Schedules the root-related tasks of the given repository if it is valid.
	 */
	private void scheduleTasks(WorkTreeModel model, ScopedRepo scopedRepo)
	{
		Path key = model.getRepositoryDirectory();
		// Invalid repositories are neither indexed nor scheduled, so rescheduleTasks tries them
		// again on its next call.
		if (scopedRepo.getValidity() != ValidityStatus.VALID)
			return;
		log.debug("Scheduling root-related tasks for " + scopedRepo.getRootPath() + ".");
		Path path = scopedRepo.getRootPath();
		synchronized (this)
		{
			rootIndex.put(key, path);
		}
		scheduler.registerIfNew(path, executor);
		taskRunner.scheduleRoot(scopedRepo, scopedRepo.resolveAgainst(FsPath.ROOT));
	}

	/**
	 * Unschedules the root-related tasks of the repository at the given path.
	 */
	private void unscheduleTasks(WorkTreeModel model, Path path)
	{
		log.debug("Unscheduling root-related tasks for " + path + ".");
		scheduler.unregisterIfPresent(path, executor);
		synchronized (this)
		{
			// Only this model's entry for the path is removed.
			rootIndex.remove(model.getRepositoryDirectory(), path);
		}
		taskRunner.unschedule(path);
	}
}
