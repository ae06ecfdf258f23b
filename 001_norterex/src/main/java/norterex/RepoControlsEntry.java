/*
 * Per-repository slot that builds its panel controller lazily from the owning manager's services
 * and can dispose it again to free memory, while the repository itself stays open.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RepoControlsEntry {

	private final PathRef repo;
	@NotNull private final RepoViewLayout loadBudget;
	@Nullable private InitKind repoInfo;
	@Nullable
	RepoPanelController controls;
	final RepoControlsManager owner;

	public RepoControlsEntry(RepoControlsManager manager, PathRef repo, InitKind repoInfo, RepoViewLayout loadBudget) {
		owner = manager;
		this.repo = repo;
		this.repoInfo = repoInfo;
		this.loadBudget = loadBudget;
	}

	/**
	 * Returns the cached controller, building it on the first call; after disposeControls the next
	 * call builds a new one with a null init kind, because disposal clears repoInfo.
	 */
	public RepoPanelController getControls() {
		if (controls == null) {
			RepoControlsManager.LOG.info("Creating controls for " + repo);
			controls = new RepoPanelController(repo, repoInfo, loadBudget, owner.app, owner.settings, owner.viewFactory, owner.cacheLimits, owner.updater, owner.taskRunner, owner.clock, owner.eventBus, owner.fileSystem, owner.dialogs, owner.prefs);
		}

		return controls;
	}

	public boolean disposeControls() {
		if (controls == null) {
			return false;
		} else {
			RepoControlsManager.LOG.info("Disposing controls for " + repo);
			// The child count is read before disposal so the layout can check afterwards that
			// exactly one panel child went away.
			int childCount = loadBudget.getFirstPanelChildCount();
			controls.dispose();
			controls = null;
			repoInfo = null;
			loadBudget.checkChildCount(childCount - 1);
			return true;
		}
	}

}
