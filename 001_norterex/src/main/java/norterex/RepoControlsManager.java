/*
 * Tracks every open repository, mapping its path to a PathRef key and each key to an entry that
 * owns a lazily built panel controller. init must run before openRepo or openRepoAt, because new
 * entries capture the layout and the controllers are built from the services set there. activate
 * swaps which controller is visible, moves the repository to the front of a most recently used
 * list and disposes controllers beyond the configured limit when they can be evicted. close
 * removes a repository from both maps and the list and disposes its controller.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.norterex.AppContext;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RepoControlsManager {

	static final Logger2 LOG = Log.getLogger("norterex.std.repoControlsSet");

	/**
	 * Shared limit preference, read again on each activation so a changed value applies to the
	 * next activate call.
	 */
	private static final IntegerProperty limitProp = new RepoLimitPref();
	/**
	 * Keys ordered by most recent activation, front first; activate keeps each key at most once.
	 */
	private final List recentRepos;
	private final Map pathToRepo;
	private final Map repoToEntry;
	final AppContext app;
	final WindowContext settings;
	final DelegatingEnvironmentProvider taskRunner;
	final ConnectorColors clock;
	final ThemeColorProvider eventBus;
	@NotNull final ProviderConnector fileSystem;
	@NotNull final OperationsFactory dialogs;
	@NotNull final Dispatcher prefs;
	private RepoViewLayout loadBudget;
	RevisionViewModel viewFactory;
	MenuActions cacheLimits;
	ShellBinding updater;
	@Nullable private RepoPanelController currentControls;

	public RepoControlsManager(@NotNull AppContext app, @NotNull WindowContext settings, @NotNull DelegatingEnvironmentProvider taskRunner, @NotNull ConnectorColors clock, @NotNull ThemeColorProvider eventBus, @NotNull ProviderConnector fileSystem, @NotNull OperationsFactory dialogs, @NotNull Dispatcher prefs) {
		recentRepos = new ArrayList();
		pathToRepo = new HashMap();
		repoToEntry = new HashMap();

		this.app = app;
		this.settings = settings;
		this.taskRunner = taskRunner;
		this.clock = clock;
		this.eventBus = eventBus;
		this.fileSystem = fileSystem;
		this.dialogs = dialogs;
		this.prefs = prefs;
	}

	void init(@NotNull RepoViewLayout loadBudget, @NotNull RevisionViewModel viewFactory, @NotNull MenuActions cacheLimits, @NotNull ShellBinding updater) {
		this.loadBudget = loadBudget;
		this.viewFactory = viewFactory;
		this.cacheLimits = cacheLimits;
		this.updater = updater;
	}

	@NotNull
	public PathRef openRepo(@NotNull RepositoryListEntry repo, @Nullable InitKind state) {
		// Opening an absolute path that is already mapped fails this assertion.
		Assertions.assertTrue(!pathToRepo.containsKey(repo.getAbsolutePath()));

		Path repoPath = repo.getAbsolutePath();
		PathRef key = PathRef.forRepository(repoPath, repo);
		pathToRepo.put(repoPath, key);
		repoToEntry.put(key, new RepoControlsEntry(this, key, state, loadBudget));
		return key;
	}

	@NotNull
	public PathRef openRepoAt(@NotNull RepositoryListEntry repo, @NotNull Path path) {
		// Unlike openRepo, this skips the duplicate check, and the entry starts with a null init
		// kind.
		PathRef key = PathRef.forRelativePath(path, repo);
		pathToRepo.put(path, key);
		repoToEntry.put(key, new RepoControlsEntry(this, key, null, loadBudget));
		return key;
	}

	@Nullable
	public PathRef getRepo(@NotNull Path path) {
		return (PathRef)pathToRepo.get(path);
	}

	@NotNull
	public Set getOpenRepos() {
		// Read-only live view of the keys, so later opens and closes show through it.
		Set set = Collections.unmodifiableSet(repoToEntry.keySet());
		return set;
	}

	@Nullable
	@Contract("_, true -> !null")
	public RepoPanelController getControls(@NotNull PathRef key, boolean create) {
		RepoControlsEntry entry = (RepoControlsEntry)repoToEntry.get(key);
		// The key must be open, since a missing entry makes either branch fail; with create false
		// the result is null while no controller is built or after it was disposed.
		return create ? entry.getControls() : entry.controls;
	}

	public boolean activate(@Nullable PathRef repoState) {
		// A null key hides the current controller and shows none; an unknown key fails the
		// assertion, with the repository path in the message.
		RepoPanelController controls = repoState != null ? (Assertions.requireNotNull((RepoControlsEntry)repoToEntry.get(repoState), () -> {
			return "repoToControls.get(repo)";
		}, () -> {
			return repoState.getPath().toString();
		})).getControls() : null;
		// Activating the controller that is already current returns false and skips the recency
		// update and eviction.
		if (currentControls == controls) {
			return false;
		} else {
			if (currentControls != null) {
				currentControls.setVisible(false);
			}

			currentControls = controls;
			if (currentControls != null) {
				currentControls.setVisible(true);
			}

			if (repoState != null) {
				// Removing before addFirst keeps each key only once and moves it to the front.
				recentRepos.remove(repoState);
				recentRepos.addFirst(repoState);
			}

			// Unload controls of the least recently used repositories beyond the configured limit
			int limit = limitProp.getValue();

			// Example with limit 5 and six keys in the list: the oldest key is dropped from the
			// list, but its controller is disposed only if canEvict passes; otherwise it stays
			// loaded until that repository is activated or closed.
			while(recentRepos.size() > limit) {
				PathRef evicted = (PathRef)recentRepos.removeLast();
				Assertions.assertTrue(evicted != repoState);
				RepoControlsEntry state = (RepoControlsEntry)repoToEntry.get(evicted);
				if (canEvict(state, true)) {
					state.disposeControls();
				}
			}

			return true;
		}
	}

	public boolean tryUnload(@NotNull PathRef repo) {
		// Only reports whether the controller could be unloaded, using deferLoad false; nothing is
		// disposed here.
		return canEvict(Assertions.requireNotNull((RepoControlsEntry)repoToEntry.get(repo)), false);
	}

	public boolean tryClose(@NotNull PathRef repo) {
		// Only reports whether the controller is idle or absent; the actual removal happens in
		// close.
		return isIdle(Assertions.requireNotNull((RepoControlsEntry)repoToEntry.get(repo)));
	}

	public void close(@NotNull PathRef repo) {
		// The key must be present in both maps, which the assertions check, before its controller
		// is disposed.
		RepoControlsEntry state = (RepoControlsEntry)repoToEntry.remove(repo);
		Assertions.requireNotNull(state);
		Assertions.requireNotNull((PathRef)pathToRepo.remove(repo.getPath()));
		recentRepos.remove(repo);
		state.disposeControls();
	}

	private static boolean canEvict(RepoControlsEntry state, boolean deferLoad) {
		// True when no controller exists; otherwise the controller must report itself available
		// for the given flag and must also be idle.
		return state.controls == null || state.controls.isAvailable(deferLoad) && isIdle(state);
	}

	private static boolean isIdle(RepoControlsEntry state) {
		// Idle means no controller exists or its refresher reports enabled.
		return state.controls == null || state.controls.getRefresher().isEnabled();
	}

}
