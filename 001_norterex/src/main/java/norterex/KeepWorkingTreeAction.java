package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * "+ Keep Working Tree" of the stash dialog: stashes and keeps both the index and the working tree.
 */
final class KeepWorkingTreeAction extends Action {
	private final StashSaveDialog dialog;

	KeepWorkingTreeAction(@NotNull StashSaveDialog dialog, @NotNull String text) {
		super(text);
		this.dialog = dialog;
	}

	@Override
	protected void execute() {
		// Both flags set: the index and the working tree are both kept.
		dialog.acceptOptions(true, true);
	}
}
