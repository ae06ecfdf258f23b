package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows the intermediate graphs of a running log refresh in the store's panel.
 */
final class UpdateDelegate implements LogProcessor {
	@NotNull private final LogGraphPresenter store;
	private final boolean reloadOnChange;

	UpdateDelegate(@NotNull LogGraphPresenter store, boolean reloadOnChange) {
		this.store = store;
		this.reloadOnChange = reloadOnChange;
	}

	/**
	 * Graphs of a log the store no longer shows are dropped. Without reload on change, an
	 * intermediate graph is shown only while the panel shows no graph yet. Always returns false,
	 * so building goes on.
	 */
	@Override
	public boolean process(int id, @Nullable GraphSource source, @NotNull RepositoryLog log, @NotNull GraphUpdater updater) throws GitException {
		if (this.store.getNodeCache() != log) {
			return false;
		}
		if (!this.reloadOnChange && Boolean.TRUE.equals(DisplayManager.syncCall(() -> this.store.graphPanel.getGraphSelection() != null, this.store))) {
			return false;
		}
		updater.updateGraph();
		DisplayManager.syncExec(() -> this.store.refreshFromRequest(null, false, true), this.store);
		return false;
	}
}
