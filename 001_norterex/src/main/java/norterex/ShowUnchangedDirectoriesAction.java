/*
 * A toggle for the panel's unchanged-directories flag. It follows the same pattern of inverting,
 * storing and re-syncing, and the notifier keeps the check mark current.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class ShowUnchangedDirectoriesAction extends Action {

	private final ChangedFilesPanel state;

	public ShowUnchangedDirectoriesAction(@NotNull ChangedFilesPanel state, ChangeNotifier notifier) {
		this.state = state;
		this.setText("Show Unchanged Directories");
		this.setDescription("If selected, unchanged directories will be shown.");
		this.setEnabled(true);
		refresh();
		notifier.addListener(value -> refresh());
	}

	@Override
	protected void execute() {
		boolean showUnchanged = !state.isViewUnchangedDirectories();
		state.setViewUnchangedDirectories(showUnchanged);
		// Re-reading the state instead of using the local value keeps the mark equal to what the
		// panel actually holds.
		this.refresh();
	}

	private void refresh() {
		this.setSelected(state.isViewUnchangedDirectories());
	}
}
