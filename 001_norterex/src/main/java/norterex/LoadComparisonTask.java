package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Loads the comparison of one selected entry in the background and shows it when the entry is
 * still the selected one: a submodule shows its two commits, a file its diff.
 */
class LoadComparisonTask extends ConfigurableFileTask {
	final AbstractChangesView view;
	final Object selected;
	final RepoPaths source;
	/**
	 * Whether the content of the already shown entry changed, so it must be read again.
	 */
	final boolean changed;
	final Language language;
	final boolean keyChanged;
	final ScrollTarget target;

	LoadComparisonTask(AbstractChangesView view, Path path, SerialTaskQueue queue, Object selected, RepoPaths source,
			boolean changed, Language language, boolean keyChanged, ScrollTarget target) {
		super(path, queue);
		this.view = view;
		this.selected = selected;
		this.source = source;
		this.changed = changed;
		this.language = language;
		this.keyChanged = keyChanged;
		this.target = target;
	}

	@Override
	public String getName() {
		return "ChangesView";
	}

	@Override
	public void run2(@NotNull Flag progress) throws CancelledException4 {
		final CommitSource commitSource = this.view.getSnapshotFor(this.selected);
		final boolean forced = this.view.takeForced();
		final boolean resetSelection = this.view.takeSelectionReset();
		try (RepositoryClient client = this.view.environmentFactory.createClientEnvironment(this.source)) {
			final GitCatFilter filter = client.createCatFilter((Integer) null);
			final SnapshotPair snapshots = commitSource.getNode(filter);
			if (snapshots != null) {
				// A submodule is shown as its two commits instead of a diff.
				this.view.runOnUi(() -> {
					if (!isCurrent()) {
						return;
					}
					this.view.applyInput(this.selected, commitSource);
					this.view.applyPair(snapshots);
				});
				return;
			}

			final TreeEntryInfo info = commitSource.getInfo(client);
			final FileSourcePair pair = commitSource.openNodes(filter, this.view.isReadOnly(), forced);
			// A new entry, or a requested reset, starts at the entry's default selection; otherwise
			// the selection of the shown contents is kept.
			final SettingsKey current = this.view.changeManager.getCurrentContents();
			final EditSet selection = resetSelection || this.keyChanged || current == null
					? this.view.getDefaultAnchor(this.selected)
					: current.selection;
			this.view.changeManager.computeDiff(pair, commitSource, selection, this.language, progress,
					client.openRepository(), client, this.changed || forced);

			this.view.runOnUi(() -> {
				if (!isCurrent()) {
					return;
				}
				this.view.applyInput(this.selected, commitSource);
				// a file shows its diff, also where a submodule's commits were shown before
				this.view.switchView(null);
				this.view.showMessage(info, null);
				this.view.updateSyntax(this.selected);
				this.view.scrollTo(this.target, false);
			});
		} catch (CancelledIOException e) {
			// A newer load replaced this one.
		} catch (IOException | GitException e) {
			AbstractChangesView.LOG.error("Failed to load comparison of " + this.selected, e);
			// The Force Compare link lets the user retry without the size limit.
			this.view.runOnUi(() -> {
				if (!isCurrent()) {
					return;
				}
				this.view.clearComparison();
				this.view.scrollTo(ScrollTarget.TO_FIRST_CHANGE, true);
			});
		}
	}

	/**
	 * Must run on the UI thread.
	 */
	private boolean isCurrent() {
		return this.view.getCurrentNode() == this.selected;
	}
}
