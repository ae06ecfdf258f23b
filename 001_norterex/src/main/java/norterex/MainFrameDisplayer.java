/*
 * Routes requests to open a repository, clone URL or file to a suitable repository frame, reusing
 * open frames where it can and creating new ones otherwise. Launch specs arrive through
 * reportError or handleUrl off the UI thread. They are parsed by parseUrl or splitLineNumber and
 * handed to the UI thread, where findReusableView or getRepositoryView picks a frame and
 * openInTarget or openRepositories loads it. Open frames are read fresh from the app's frame
 * context on each lookup. The only mutable state held here is the one-shot flag that guards the
 * missing-Git dialog.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.norterex.ExternalTool;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MainFrameDisplayer implements ResetHelper, LogWindowOpener, RepositoryOpenContext, RepositoryStore {

	private static final Logger2 log = Log.getLogger("norterex.mainFrameDisplayer");

	/**
	 * Read by reportError(String): when true, getRepositoryView is asked for a frame whose close
	 * state is OK rather than one with nothing loaded, so a later launch lands in an existing
	 * window.
	 */
	private static final BooleanProperty preferSingleWindow = new PreferSingleWindowDesc();

	final com.miratra.norterex.AppContext app;
	final AppModel session;
	/**
	 * True means the missing-Git warning is still pending. It is set only when no Git executable
	 * is configured at construction, and checkGitConfigured clears it after showing the dialog
	 * once.
	 */
	private boolean noGitWarningShown;

	/**
	 * A case-sensitive prefix test on the same five schemes that parseUrl handles; adding a scheme
	 * here without a branch there sends it to the plain-path branch.
	 */
	public static boolean isAppUrl(final String spec) {
		return spec.startsWith("git://")
				|| spec.startsWith("norterex://")
				|| spec.startsWith("sourcetree://")
				|| spec.startsWith("github-mac://")
				|| spec.startsWith("github-windows://");
	}

	public MainFrameDisplayer(@NotNull com.miratra.norterex.AppContext contextIn) {
		super();

		app = contextIn;
		session = app.getModel();

		noGitWarningShown = session.getSettings().getGitSettings().getExecutable() == null;
	}

	/**
	 * Scans open frames for one already showing root; with a non-null viewTypeStored only frames
	 * of that kind count. The first hit is activated and nothing else happens. Otherwise the
	 * repository is found or added in the workspace and opened, possibly in a RepositoriesFrame
	 * collected on the way.
	 */
	@Override
	public void save(@NotNull Path root, @Nullable ViewMode viewTypeStored) {

		DisplayManager.checkSwtThread();

		RepositoryFrame reusable = null;

		for (RepositoryFrame s : getViews()) {
			ViewMode viewType = s.getKind();

			Set<RepositoryListEntry> repositoriesLoaded = s.getSelection();

			for (RepositoryListEntry r : repositoriesLoaded) {
				if (root.equals(r.getAbsolutePath())) {
					if (viewTypeStored != null) {
						if (viewTypeStored != viewType)
							continue;
					}

					s.activate();
					return;
				}
			}

			// Only a standard-mode request may reuse a RepositoriesFrame; getViews returns a
			// HashSet, so which of several such frames is picked depends on iteration order.
			if ((viewTypeStored == ViewMode.standard) && (s instanceof RepositoriesFrame) && (reusable == null))
				reusable = s;
		}

		RepositoryLocator locator = app.getModel().getWorkspace();
		RepositoryListEntry result = RepositoryOpener.findOrAddRepository(root, locator, GitExecutable.getConfig(null), null);

		Set<RepositoryListEntry> repositories = Collections.singleton(result);

		// Goes through the five-argument overload, which adds activate true and openSelected
		// false.
		openRepositories(repositories, reusable, viewTypeStored, false, false);
	}

	@Override
	public void handle(@NotNull TaskContext context, @NotNull CommitSelection4 selection, @NotNull TaskSubmitter submitter, @NotNull EdtExecutor edtExecutor) {
		DisplayManager.checkSwtThread();

		submitter.submit(new LogAction(context, selection, app, edtExecutor));
	}

	@Override
	public void openFile(@NotNull TaskContext context, @Nullable Sha1Digest selection, @NotNull TaskSubmitter submitter, @NotNull EdtExecutor edtExecutor) {
		DisplayManager.checkSwtThread();

		// An annotate window already bound to the same location is brought forward instead of
		// submitting a second blame task.
		if (activateMatchingView(view -> TaskContext.isSameLocation(view, context)))
			return;

		submitter.submit(BlameOperation.forRepository(context, null, selection, app, edtExecutor));
	}

	@Override
	@NotNull
	public RepositoryFrame createTarget(@Nullable ViewMode preferredViewType, boolean activate) {
		DisplayManager.checkSwtThread();

		RepositoryFrame result = createTarget(preferredViewType);
		// An empty, non-repositories frame may get the welcome/clone runner scheduled by
		// refreshView.
		if (activate)
			refreshView(result);

		return result;
	}

	/**
	 * The parsing and frame choice run later on the UI thread; a null spec parses to (null, null).
	 * Example: a bare launch with no frames open sets showBrowser, so recent windows are restored
	 * first. Only if none is restored does getRepositoryView pick or create a frame.
	 */
	@Override
	public void reportError(@Nullable String spec) {
		DisplayManager.checkNotSwtThread();

		DisplayManager.asyncExec(() -> {

			Pair2<RepositoryListEntry, String> pair = parseUrl(spec);
			RepositoryListEntry repository = pair.first;
			String url = pair.second;

			boolean showBrowser = (repository == null) && (url == null) && app.getFrameContext().getFrames().isEmpty();

			RepositoryFrame reuse = null;
			if (showBrowser) {
				reuse = getDefaultView();
			}

			if (reuse == null) {
				boolean closeWhenIdle = !preferSingleWindow.getValueSynchronized();
				reuse = getRepositoryView(repository, closeWhenIdle);
			}

			// The frame is forced active before openInTarget runs, which with no repository and no
			// URL falls through to refreshView.
			reuse.getShell().forceActive();

			WidgetUtils.restoreFocus(reuse.getShell());

			openInTarget(repository, url, reuse);
		});
	}

	@Override
	public void openRepositories(@NotNull Set<RepositoryListEntry> repositories, @Nullable RepositoryFrame reuse, @Nullable ViewMode viewType, boolean reuseOnly, boolean openSubmodules) {

		openRepositories(repositories, reuse, viewType, reuseOnly, openSubmodules, true, false);
	}

	/**
	 * After opening, the frames are searched again in every kind; the assertion relies on
	 * openRepositories having either found a frame with the repository or loaded it into one. With
	 * several matches the first one depends on HashSet order.
	 */
	@Override
	@NotNull
	public RepositoryFrame attachTarget(@NotNull RepositoryListEntry repository, @Nullable RepositoryFrame reuse, boolean reuseOnly, boolean activate) {

		boolean newView = false;

		Set<RepositoryListEntry> repositories = Collections.singleton(repository);
		openRepositories(repositories, reuse, null, reuseOnly, false, activate, newView);

		List<RepositoryFrame> found = findViewsFor(repository, null);
		Assertions.assertTrue(found.size() >= 1);

		RepositoryFrame result = found.getFirst();
		return result;
	}

	/**
	 * Unlike the other overloads this neither restricts to the reuse frame nor activates, but
	 * passes openSelected true.
	 */
	@Override
	public void openInTarget(@NotNull RepositoryListEntry repository, RepositoryFrame reuse, ViewMode viewType) {
		boolean reuseOnly = false;
		boolean activate = false;
		boolean submodules = false;

		Set<RepositoryListEntry> repositories = Collections.singleton(repository);
		openRepositories(repositories, reuse, viewType, reuseOnly, submodules, activate, true);
	}

	public void openStartupView() {
		DisplayManager.checkSwtThread();

		ViewMode reusableView = null;
		// The null view mode is passed on to the interface's default opening logic.
		RepositoryOpenContext.openWithDefaults(this, reusableView);
	}

	/**
	 * Startup variant. The index-lock scan runs on the calling thread, gated by the
	 * check.indexLock system property with DebugFlags.updateCheckEnabled as default. The UI step
	 * picks a frame, shows the license and Git warnings, then opens the request either directly or
	 * after the master-password prompt.
	 */
	public void reportError(@Nullable String spec, boolean reusable) {
		DisplayManager.checkNotSwtThread();

		boolean warnLockedIndexes = SystemProperties.getBoolean(
				"check.indexLock",
				DebugFlags.updateCheckEnabled);

		if (warnLockedIndexes)
			warnLockedIndexes();

		DisplayManager.asyncExec(() -> {

			Pair2<RepositoryListEntry, String> pair = parseUrl(spec);
			RepositoryListEntry repository = pair.first;
			String url = pair.second;

			RepositoryFrame context = findReusableView(repository, url, reusable);

			ShellScope target = context.getShellScope();

			showLicenseExpiry(app.getDistributedReviewSession(), target);
			checkGitConfigured(target);

			// Deferred so that the password warning, queued messages and the actual open all wait
			// until the master-password prompt, if any, has finished.
			Runnable update = () -> {
				checkPasswordStorage(target);
				flushMessages(target);

				openInTarget(repository, url, context);
			};

			if (session.getSettings().isAskForMasterPasswordOnStartup()) {
				log.info("Asking for master password at startup");
				PasswordPrompts tokens = PasswordPrompts.create(target);
				session.getPasswordStore().getStoreAsync(tokens, (Consumer<TokenStore>) (TokenStore store) -> {

					// Cancelling the prompt still opens the request; only an entered password
					// marks remote states ready.
					if (store != null) {
						log.info("Master password entered");
						session.getRemoteStates().setReady(true);
						update.run();
					} else {
						log.info("Master password cancelled - continue anyway");
						update.run();
					}
				});
			} else {
				update.run();
			}
		});
	}

	/**
	 * Returns true when a log was opened or a blame window was prepared and shown, and false for
	 * an unresolvable path, a Git error or nothing prepared. For blame and deep-Git a trailing
	 * ":N" is first stripped from the spec into a zero-based line.
	 */
	public boolean handleUrl(@NotNull String spec, @NotNull ExternalTool tool) {
		DisplayManager.checkNotSwtThread();

		DialogFrame pendingWindow = null;
		ShellScope finalTarget = null;
		Integer line = null;

		TaskKind taskType = tool.getTarget();

		if ((taskType == TaskKind.blame) || (taskType == TaskKind.deepGit)) {
			Pair2<String, Integer> pair = splitLineNumber(spec);

			spec = pair.first;
			line = pair.second;
		}

		String detail = tool.getDetail();
		// Example: a detail that is not a valid object id gives a null commitId, so the repository
		// is resolved at HEAD.
		Sha1Digest commitId = (detail != null) && ObjectIds.isValidId(detail) ? ObjectIds.parseId(detail) : null;

		ShellScope target = DisplayManager.getPlatformHelper().getRootScope();

		try {
			Path path = PathUtils.toPathOrNull(spec);

			RepositoryLocation metaData = null;
			if (path != null) {

				NamedRef2 commit = CommitRef3.HEAD;
				if (commitId != null) {
					commit = new DigestLabel(commitId);
				}

				metaData = LogRepositoryTask.resolveRepository(path, false, app, target, commit);
			}

			// Both an unparseable path and a path outside any repository end here; pendingWindow
			// stays null, so the method returns false.
			if (metaData == null) {
				MessageDialogs.showWarningLater(
						"sgMainFramePathNotLocatedInRepository",
						"Open",
						spec + " is not located in a repository.",
						"The file might not be versioned.",
						true,
						target);
			} else {
				TaskContext context = ChangedEvent.create(metaData.getRoot(), metaData.getInfo());
				if (taskType == TaskKind.log) {
					CommitSelection4 commits = CommitSelection4.forCommit(commitId);

					// The log callback passes false for activate, so showPending does not open the
					// frame itself; it only selects nothing and runs the Git, password and message
					// checks.
					BiConsumer<DialogFrame, ShellScope> showDialog = (frame, scope) -> {
						Integer selectLine = null;
						boolean defer = false;
						showPending(frame, scope, selectLine, defer);
					};

					boolean found = LogAction.openLog(app, context, commits, target, showDialog);
					// When openLog reports no match, control falls through with pendingWindow null
					// and the method returns false.
					if (found)
						return true;
				} else if (taskType == TaskKind.blame) {
					try {
						AnnotateWindow frame = BlameGenerator.blame(
								context, commitId, app, ProgressSink.NONE, Flag.NONE, target);

						pendingWindow = frame;
						finalTarget = frame != null ? frame.getShellScope() : null;
					} catch (CancelledIOException th) {

						throw new BugException(th);
					}
				} else {
					// Any task kind other than log, blame and deep-Git is rejected here.
					if (taskType != TaskKind.deepGit)
						throw new BugException(String.valueOf(taskType));

					final Integer startLine = line;
					// prepareBlame runs synchronously on the UI thread; the returned frame is cast
					// to DialogFrame.
					DialogFrame prepared = (DialogFrame) DisplayManager.syncCall(() -> BlameOpener.prepareBlame(
							context, startLine, commitId, app, target), null);

					pendingWindow = prepared;
					finalTarget = prepared != null ? prepared.getShellScope() : null;
				}
			}
		} catch (GitException ex) {
			log.error(ex.getMessage(), ex);
			CommandErrors.showError(ex, true, target);
			return false;
		}

		if (pendingWindow == null)
			return false;

		boolean activate = true;
		// The zero-based line is applied only when the prepared frame is an AnnotateWindow.
		showPending(pendingWindow, finalTarget, line, activate);

		return true;
	}

	public void openEmptyView() {
		DisplayManager.checkSwtThread();

		RepositoryFrame view = new LogPanel(app);
		view.open();
	}

	public void openRepositoryPath(@NotNull Path path, @Nullable String spec, @NotNull TaskSubmitter submitter, @NotNull EdtExecutor executor) {
		DisplayManager.checkSwtThread();

		Job task = new LogRepositoryTask(path, false, spec, app, executor);
		submitter.submit(task);
	}

	/**
	 * The spec may end in ":N"; an annotate window already showing that path is activated,
	 * otherwise a blame task starts at the zero-based line. An unparseable path does nothing.
	 */
	public void openRepoPath(@NotNull String spec, @NotNull TaskSubmitter submitter, @NotNull EdtExecutor edtExecutor) {
		DisplayManager.checkSwtThread();

		Pair2<String, Integer> pair = splitLineNumber(spec);

		Path path = PathUtils.toPathOrNull(pair.first);
		if (path != null) {
			if (!activateMatchingView(view -> Objects.equals(TaskContext.getPathOrNull(view), path))) {
				Job task = BlameOperation.forPath(path, pair.second, null, app, edtExecutor);
				submitter.submit(task);
			}
		}
	}

	/**
	 * Same flow as openRepoPath, but matches BlameView4 frames by their current blame position and
	 * submits OpenDeepGitRepository.
	 */
	public void openRepoPathLog(@NotNull String spec, @NotNull TaskSubmitter submitter, @NotNull EdtExecutor edtExecutor) {
		DisplayManager.checkSwtThread();

		Pair2<String, Integer> pair = splitLineNumber(spec);

		Path path = PathUtils.toPathOrNull(pair.first);
		if (path != null) {
			if (!activateMatchingFile(view -> Objects.equals(TaskContext.getPathOrNull(view), path))) {
				Job task = new OpenDeepGitRepository(path, pair.second, null, app, edtExecutor);
				submitter.submit(task);
			}
		}
	}

	/**
	 * With nothing to open, recently used windows are restored first. Failing that, reuse true
	 * opens a fresh LogPanel, while reuse false asks getRepositoryView for a frame already showing
	 * the repository or an empty one, creating one if needed.
	 */
	private RepositoryFrame findReusableView(@Nullable RepositoryListEntry repository, @Nullable String pathToOpen, boolean reuse) {
		RepositoryFrame result = null;

		if ((pathToOpen == null) && (repository == null)) {
			result = getDefaultView();
			if (result != null)
				return result;
		}

		if (reuse) {
			result = new LogPanel(app);
			result.open();
		} else {
			result = getRepositoryView(repository, true);
		}

		return result;
	}

	/**
	 * Returns the last window successfully restored, or null when the recent count is zero or no
	 * saved window could be restored.
	 */
	@Nullable
	private RepositoryFrame getDefaultView() {
		RepositoryFrame result = null;

		StartupSettings settings = session.getSettings().getProjectSettings();

		int recentCount = settings.getRecentCount();
		if (recentCount == 0)
			return null;

		Collection<WindowState> lastWindows = getWindowsToRestore(recentCount);

		for (WindowState state : lastWindows) {
			RepositoryFrame view = restoreWindow(state);
			if (view != null)
				result = view;
		}

		return result;
	}

	@NotNull
	private Collection<WindowState> getWindowsToRestore(int recentCount) {
		Collection<WindowState> result = session.getHooks().getRepositoriesToReopen().loadWindows();

		// A recent count of one merges every saved window into one of the default kind. Example:
		// {A,B} active B and {B,C} active none give one window {A,B,C} active B, since roots keep
		// first-seen order and the first non-null active root wins.
		if ((recentCount == 1) && (result.size() > 0)) {
			ViewMode viewType = getDefaultViewType();
			Set<Path> repositories = new LinkedHashSet<>();

			Path activeRepository = null;

			for (WindowState windowState : result) {
				repositories.addAll(windowState.getRepositories());

				if (activeRepository == null)
					activeRepository = windowState.getActiveRepository();
			}

			WindowState fullState = new WindowState(viewType, repositories, activeRepository);
			result = Collections.singleton(fullState);
		}

		return result;
	}

	/**
	 * Roots the workspace no longer resolves are dropped; if none remain no frame is created. The
	 * active root may resolve to null.
	 */
	@Nullable
	private RepositoryFrame restoreWindow(@NotNull WindowState state) {
		RepositoryLocator locator = session.getWorkspace();

		Set<RepositoryListEntry> repositoriesLoaded = new LinkedHashSet<RepositoryListEntry>();

		Collection<Path> rootsLoaded = state.getRepositories();
		repositoriesLoaded = (Set<RepositoryListEntry>) locator.findRepositories(rootsLoaded, repositoriesLoaded);
		if (repositoriesLoaded.isEmpty())
			return null;

		Path activeRoot = state.getActiveRepository();
		RepositoryListEntry activeRepository = locator.findRepository(activeRoot);

		ViewMode kind = state.getKind();
		RepositoryFrame view = createView(kind);

		view.open();
		// Repositories are handed to the new frame with both flags true after open(), so the frame
		// already exists when they are loaded.
		view.confirmClose(repositoriesLoaded, activeRepository, true, true);

		return view;
	}

	/**
	 * Does nothing if either argument is null. Runs synchronously on the UI thread, opening the
	 * frame only when activate is true, then runs the same Git, password and message checks as
	 * startup.
	 */
	private void showPending(@Nullable DialogFrame pendingWindow, @Nullable ShellScope target, @Nullable Integer line, boolean activate) {
		if ((pendingWindow == null) || (target == null))
			return;

		DisplayManager.syncExec(() -> {
			if (activate) {
				pendingWindow.open();
			}

			if ((pendingWindow instanceof AnnotateWindow) && (line != null))
				((AnnotateWindow) pendingWindow).selectLine(line);

			checkGitConfigured(target);
			checkPasswordStorage(target);
			flushMessages(target);
		});
	}

	/**
	 * Only directories whose .git/config is a regular file are checked, so entries where .git is
	 * itself a file are skipped; each one with a .git/index.lock file gets a warning that offers
	 * deletion.
	 */
	private void warnLockedIndexes() {
		final NotificationService notifications = app.getNotifications();

		for (RepositoryListEntry repository : (Set<RepositoryListEntry>) session.getWorkspace().getRepositories()) {
			final Path absolutePath = repository.getAbsolutePath();

			final Path lockFile = absolutePath.resolve(".git/index.lock");

			if (!Files.isRegularFile(absolutePath.resolve(".git/config"))) {
				// probably not normal repo
			} else if (!Files.isRegularFile(lockFile)) {
				// nothing to do
			} else {
				new StaleLockDeleteAction(this, "index.lock", PathUtils.getAbsolutePath(absolutePath), "Repository '" + absolutePath + "' has a locked index.", Severity.WARNING, null, true, notifications, lockFile).show();
			}
		}
	}

	/**
	 * The assertion requires viewType and the reuse frame's kind to agree when both are given.
	 * Repositories already shown in a matching frame are just collected, unless openSubmodules
	 * forces a reload. Pending repositories go to a closeable reuse frame, otherwise to an idle or
	 * new frame, and a frame is activated only when exactly one is involved.
	 */
	private void openRepositories(Set<RepositoryListEntry> repositories, @Nullable RepositoryFrame reuse, @Nullable ViewMode viewType, boolean reuseOnly, boolean openSubmodules, boolean activate, boolean openSelected) {
		Assertions.assertTrue((viewType == null) || (reuse == null) || (reuse.getKind() == viewType));

		Set<RepositoryListEntry> repositoriesToOpen = new LinkedHashSet<>();
		Set<RepositoryFrame> views = new HashSet<>();

		RepositoryFrame usableReuse = (!reuseOnly) && (reuse != null) && reuse.isCloseable() ? reuse : null;

		for (RepositoryListEntry r : repositories) {
			List<RepositoryFrame> allContexts = findViewsFor(r, viewType);

			boolean matchFound = false;
			if (!openSubmodules) {
				for (RepositoryFrame context : allContexts) {
					// A repository that only the reuse frame already shows is not counted as
					// found, so it stays pending and is loaded into that frame again.
					if ((usableReuse != null) && (usableReuse == context))
						continue;

					views.add(context);
					matchFound = true;
					break;
				}
			}

			if (!matchFound)
				repositoriesToOpen.add(r);
		}

		// Clearing the pending set keeps the block below from creating a second frame for the same
		// repositories.
		if ((usableReuse != null) && (repositoriesToOpen.size() > 0)) {
			RepositoryListEntry activeRepository = null;
			usableReuse.confirmClose(repositoriesToOpen, activeRepository, activate, openSelected);
			repositoriesToOpen.clear();
			views.add(usableReuse);
		}

		// The reuse frame is passed as the frame getOrCreateView skips, so it is never picked as
		// the idle frame.
		RepositoryFrame target = reuseOnly ? reuse : null;
		if (repositoriesToOpen.size() > 0) {
			RepositoryFrame view = getOrCreateView(target, viewType);

			RepositoryListEntry activeRepository = null;
			view.confirmClose(repositoriesToOpen, activeRepository, activate, openSelected);
			views.add(view);
		}

		// Example: two repositories already shown in two separate frames give two entries, so
		// neither is activated.
		if (views.size() == 1) {
			RepositoryFrame view = views.iterator().next();

			view.activate();
		}
	}

	/**
	 * Picks the first frame, other than the one passed in, of the requested kind (any kind when
	 * null) that has nothing loaded, is not busy and has no child shells. Otherwise a new frame is
	 * created and opened; the candidate order follows HashSet iteration.
	 */
	@NotNull
	private RepositoryFrame getOrCreateView(@Nullable RepositoryFrame reuse, @Nullable ViewMode viewType) {
		RepositoryFrame result;

		for (RepositoryFrame s : getViews()) {
			if (s == reuse)
				continue;

			ViewMode sessionViewType = s.getKind();

			if ((viewType == null) || (sessionViewType == viewType)) {
				if (s.getSelection().size() > 0)
					continue;

				if (s.isBusy())
					continue;

				if (s.getShell().getShells().length > 0)
					continue;

				result = s;
				return result;
			}
		}

		result = createTarget(viewType);
		return result;
	}

	private Pair2<RepositoryListEntry, String> parseUrl(String spec) {
		RepositoryListEntry repository = null;
		String url = null;

		if (spec != null) {
			if (spec.startsWith("git://")) {

				url = spec;
			} else if (spec.startsWith("norterex://")) {

				int pathStart = spec.indexOf('/', "norterex://".length());
				if (pathStart > 0) {
					String hostName = spec.substring("norterex://".length(), pathStart);
					String remainder = spec.substring(pathStart + 1);

					if ("cloneRepo".equals(hostName))
						url = remainder;
				}

			} else if (spec.startsWith("sourcetree://")) {
				try {

					URI uri = new URI(spec);
					String query = uri.getQuery();
					String hostName = uri.getAuthority();

					if ("cloneRepo".equals(hostName) && (query != null)) {
						List<String> parameters = StringUtils.split(query, "&", false);
						for (String p : parameters) {
							// If cloneUrl occurs more than once, the last occurrence wins;
							// URI.getQuery has already decoded the query.
							if (p.startsWith("cloneUrl="))
								url = p.substring("cloneUrl=".length());
						}
					}
				} catch (URISyntaxException ex) {

					log.warn("Failed to parse sourcetree URL " + spec, ex);
				}
			} else if (spec.startsWith("github-mac://")) {

				url = getUrlPayload(spec, "github-mac://");
			} else if (spec.startsWith("github-windows://")) {

				url = getUrlPayload(spec, "github-windows://");
			} else {
				Path path = PathUtils.toPathOrNull(spec);
				if (path != null) {
					RepositoryLocator locator = app.getRepositoryLocator();
					RepositoryListEntry result = RepositoryOpener.findOrAddRepository(path, locator, GitExecutable.getConfig(null), app.getPathResolver(), null);

					repository = result;
				}
			}
		}

		return new Pair2<>(repository, url);
	}

	/**
	 * Example: prefix + "openRepo/x" yields "x"; any other host name, or no slash after the prefix
	 * (indexOf returns -1), yields null.
	 */
	@Nullable
	private String getUrlPayload(String spec, String prefix) {
		int pathStart = spec.indexOf('/', prefix.length());
		if (pathStart > 0) {
			String hostName = spec.substring(prefix.length(), pathStart);
			String remainder = spec.substring(pathStart + 1);

			if ("openRepo".equals(hostName))
				return remainder;
		}

		return null;
	}

	/**
	 * The flag chooses between "nothing loaded" and "close state OK" as the availability test in
	 * findViewFor; a new frame of the default kind is the fallback.
	 */
	@NotNull
	private RepositoryFrame getRepositoryView(@Nullable RepositoryListEntry repository, boolean activateIfNeeded) {
		RepositoryFrame s = findViewFor(repository, null, activateIfNeeded);
		if (s != null) {
			return s;
		}

		return createTarget(null);
	}

	/**
	 * A repository takes precedence over a URL. Without a repository a target frame is required: a
	 * URL is cloned into it, and with neither the welcome check runs.
	 */
	private void openInTarget(@Nullable RepositoryListEntry repository, @Nullable String url, @Nullable RepositoryFrame target) {
		DisplayManager.checkSwtThread();

		if (repository != null) {
			attachTarget(repository, target, false, true);
		} else {
			if (target == null)
				throw new BugException();

			if (url != null) {
				app.getSubtreeSettings().cloneFromReference(url, target);
			} else {
				refreshView(target);
			}
		}
	}

	/**
	 * Only AnnotateWindow frames are tested; the first match is restored from minimized and
	 * activated.
	 */
	private boolean activateMatchingView(Predicate<TaskContext> predicate) {
		for (Object o : app.getFrameContext().getFrames()) {
			if (o instanceof AnnotateWindow) {
				AnnotateWindow view = (AnnotateWindow) o;

				TaskContext repository = view.getRepository();
				if (predicate.test(repository)) {
					view.setMinimized(false);
					view.activate();
					return true;
				}
			}
		}
		return false;
	}

	private boolean activateMatchingFile(Predicate<TaskContext> predicate) {
		for (Object o : app.getFrameContext().getFrames()) {
			if (o instanceof BlameView4) {
				BlameView4 view = (BlameView4) o;

				ChangedEvent metaData = view.currentBlamePosition();
				if ((metaData != null) && predicate.test(metaData)) {
					view.setMinimized(false);
					view.activate();
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns true when no warning is pending. The flag is cleared before the dialog is built, so
	 * the warning appears at most once per instance even if the dialog is dismissed.
	 */
	private boolean checkGitConfigured(ShellScope context) {
		if (!noGitWarningShown)
			return true;

		noGitWarningShown = false;

		// The affirm button is bound to ExecuteCommandAction with this displayer and the same
		// shell scope.
		new OptionDialog(
				MessageDialog.warningType,
				"sgMainFrameNoDvcsConfigured",
				"No Git Configured",
				"The Git executable hasn't been configured in the Preferences.",
				"Only a very limited functionality is available without having the command line Git executable configured.",
				"Open Preferences",
				"Not Now",
				true,
				context)
				.setAffirmAction(new ExecuteCommandAction(this, context));

		return false;
	}

	/**
	 * Only an explicit FALSE setting skips the check; null still warns. An existing master
	 * password turns the warning off silently, and a plain-text store warns once before turning it
	 * off. An access failure shows its own warning but leaves the setting on, so it can appear
	 * again on a later call.
	 */
	private void checkPasswordStorage(ShellScope context) {
		if (Boolean.FALSE.equals(session.getSettings().getWarnForMissingMasterPassword()))
			return;

		try {
			if (session.getPasswordStore().hasPassword()) {
				session.getSettings().setWarnForMissingMasterPassword(false);
				return;
			}

			MessageDialogs.showWarningLater(
					"sgMainFramePasswordStoredInPlainText",
					"Password Store",
					"Your saved passwords are stored in plain text.",
					"Please consider to protect the passwords which " + GitUser.getAuthorEmail() + " stores by a master password.\n\n"
							+ "Go to Preferences - Authentication to configure the master password there.",
					false,
					context);

			session.getSettings().setWarnForMissingMasterPassword(false);
		} catch (IOException | GeneralSecurityException ex) {
			log.error(ex.getMessage(), ex);

			MessageDialogs.showWarningLater(
					"sgMainFramePasswordStoreInaccessible",
					"Password Store",
					"Password store could not be accessed. Check Preferences - Authentication and (re)set your master password.",
					null,
					false,
					context);
		}
	}

	private void flushMessages(ShellScope context) {
		app.getStatusReporter().scheduleReport(log, context);
	}

	/**
	 * A null kind resolves to the configured window type, and the frame is already open when
	 * returned.
	 */
	@NotNull
	private RepositoryFrame createTarget(@Nullable ViewMode viewType) {
		RepositoryFrame result;

		DisplayManager.checkSwtThread();

		if (viewType == null)
			viewType = getDefaultViewType();

		result = createView(viewType);
		result.open();

		return result;
	}

	private ViewMode getDefaultViewType() {
		StartupSettings settings = session.getSettings().getProjectSettings();
		return settings.getWindowType();
	}

	/**
	 * Standard mode falls back to LogPanel when the license check rejects RepositoriesFrame; any
	 * other mode is a BugException.
	 */
	@NotNull
	private RepositoryFrame createView(@NotNull ViewMode viewType) {
		RepositoryFrame view;

		if (viewType == ViewMode.wt) {
			view = new WorkTreeFrame(app);
		} else if (viewType == ViewMode.log) {
			view = new LogPanel(app);
		} else if (viewType == ViewMode.standard) {
			if (RepositoriesFrame.isSupported(app.getAppModel().getLicense()))
				view = new RepositoriesFrame(app);
			else
				view = new LogPanel(app);
		} else {
			throw new BugException();
		}

		return view;
	}

	/**
	 * Schedules the welcome/clone runner only for a non-repositories frame with nothing loaded,
	 * whose own shell is its scope's shell, and only while the welcome setting is on.
	 */
	private void refreshView(@NotNull RepositoryFrame target) {
		if (target instanceof RepositoriesFrame)
			return;

		if (target.getSelection().size() > 0)
			return;

		if (target.getShellScope().getShell() != target.getShell())
			return;

		StartupSettings settings = session.getSettings().getProjectSettings();
		if (!settings.isShowWelcomeDialog())
			return;

		DisplayManager.asyncExec(new CloneRunner(this, target, settings), target);
	}

	/**
	 * Tries in order: a frame already showing the repository in any kind, then the preferred frame
	 * if available, then the first available frame without child shells. Returns null when none
	 * qualifies.
	 */
	@Nullable
	private RepositoryFrame findViewFor(@Nullable RepositoryListEntry repository, @Nullable RepositoryFrame preferredSession, boolean require) {
		RepositoryFrame context;

		if (repository != null) {
			List<RepositoryFrame> usable = findViewsFor(repository, null);
			if (usable.size() >= 1)
				return usable.getFirst();
		}

		if ((preferredSession != null) && isViewAvailable(preferredSession, require))
			return preferredSession;

		for (RepositoryFrame s : getViews()) {
			if (!isViewAvailable(s, require))
				continue;

			if (s.getShell().getShells().length > 0)
				continue;

			context = s;
			return context;
		}

		context = null;
		return context;
	}

	/**
	 * When the flag is set only an empty selection matters and the close state is ignored;
	 * otherwise only WindowCloseState.OK counts.
	 */
	private boolean isViewAvailable(RepositoryFrame session, boolean requireNoRepositoryLoadedInView) {
		if (requireNoRepositoryLoadedInView)
			return session.getSelection().isEmpty();

		return session.getWindowCloseState() == WindowCloseState.OK;
	}

	/**
	 * A null viewType matches every kind; result order follows getViews' HashSet, so "first" is
	 * not stable across calls.
	 */
	@NotNull
	private List<RepositoryFrame> findViewsFor(@NotNull RepositoryListEntry repository, @Nullable ViewMode viewType) {
		List<RepositoryFrame> result = new ArrayList<>();

		for (RepositoryFrame s : getViews()) {
			ViewMode sessionViewType = s.getKind();

			Set<RepositoryListEntry> frameSelection = s.getSelection();

			boolean sameType = (viewType == null) || (sessionViewType == viewType);

			if (frameSelection.contains(repository) && sameType)
				result.add(s);
		}

		return result;
	}

	/**
	 * Rebuilt from the frame context on each call; frames that are not repository frames are
	 * skipped.
	 */
	private Collection<RepositoryFrame> getViews() {
		Set<RepositoryFrame> result = new HashSet<RepositoryFrame>();

		for (DialogFrame s : (Collection<DialogFrame>) app.getFrameContext().getFrames()) {
			if (s instanceof RepositoryFrame) {
				RepositoryFrame context = (RepositoryFrame) s;
				result.add(context);
			}
		}

		return result;
	}

	/**
	 * Example: "src/A.java:12" becomes ("src/A.java", 11). A colon at index 0 or as the last
	 * character, or a non-numeric suffix, leaves the spec unchanged with a null line.
	 */
	@NotNull
	private Pair2<String, Integer> splitLineNumber(@NotNull String spec) {
		Integer line = null;

		int pos1 = spec.lastIndexOf(':');
		if ((0 < pos1) && (pos1 < spec.length() - 1)) {
			String lineStr = spec.substring(pos1 + 1);

			try {
				line = Integer.parseInt(lineStr) - 1;
				spec = spec.substring(0, pos1);
			} catch (NumberFormatException ignore) {
			}
		}

		return new Pair2<>(spec, line);
	}

	/**
	 * A null day count means no warning is due; otherwise a deferred warning reports the remaining
	 * days.
	 */
	private static void showLicenseExpiry(@NotNull ActivationManager activationManager, @NotNull ShellScope context) {
		DisplayManager.checkSwtThread();

		Long warnDays = activationManager.createLicenseView().getDaysRemaining(new Date());
		if (warnDays == null)
			return;

		MessageDialogs.showWarningLater(
				"sgOnPremiseLicenseExpired",
				"On-Premise License",
				"Your company's on-premise license has expired.",
				GitUser.getAuthorEmail() + " will stop working in " + warnDays + " days. "
						+ "Please contact your administrators to extend the license.",
				false,
				context);
	}
}
