/*
 * A toggle for the panel's show-directories flag. execute inverts the flag in the shared panel
 * state, and refresh then copies it into the check mark. The notifier listener re-syncs the mark
 * whenever the state changes elsewhere.
 */
package norterex;

import com.miratra.norterex.Icons;
import org.jetbrains.annotations.NotNull;

final class ShowDirectoriesAction extends Action {

	private final ChangedFilesPanel state;

	public ShowDirectoriesAction(@NotNull ChangedFilesPanel state, ChangeNotifier notifier) {
		this.state = state;
		this.setText("Show Directories");
		this.setDescription("If selected, the directories will be shown.");
		this.setImage(Icons.getSmallShowDirectoriesImage());
		this.setEnabled(true);
		// Called before the listener is added, so the initial mark matches the state.
		refresh();
		notifier.addListener(value -> refresh());
	}

	@Override
	protected void execute() {
		boolean showDirectories = !state.isShowDirectories();
		state.setShowDirectories(showDirectories);
		this.refresh();
	}

	private void refresh() {
		this.setSelected(state.isShowDirectories());
	}

}
