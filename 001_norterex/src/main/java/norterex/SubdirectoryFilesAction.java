/*
 * A toggle for showing files from subdirectories, stored as the panel's recursive flag. It is
 * enabled only while directories are shown.
 */
package norterex;

import com.miratra.norterex.Icons;
import org.jetbrains.annotations.NotNull;

final class SubdirectoryFilesAction extends Action {

	private final ChangedFilesPanel state;

	public SubdirectoryFilesAction(@NotNull ChangedFilesPanel state, ChangeNotifier notifier) {
		this.state = state;
		this.setText("Files from Subdirectories");
		this.setDescription("If selected, files from subdirectories are shown.");
		this.setImage(Icons.getSmallViewRecursiveImage());
		this.setEnabled(true);
		refresh();
		notifier.addListener(value -> refresh());
	}

	@Override
	protected boolean isEnabled() {
		return state.isShowDirectories();
	}

	@Override
	protected void execute() {
		boolean showFromSubdirectories = !state.isViewRecursive();
		state.setViewRecursive(showFromSubdirectories);
		this.refresh();
	}

	/**
	 * refreshState updates enablement first. With directories hidden, the mark shows selected
	 * whatever the stored flag is: showDirectories false and viewRecursive false still give a
	 * checked mark.
	 */
	private void refresh() {
		this.refreshState();
		if (state.isShowDirectories()) {
			this.setSelected(state.isViewRecursive());
		} else {
			this.setSelected(true);
		}
	}

}
