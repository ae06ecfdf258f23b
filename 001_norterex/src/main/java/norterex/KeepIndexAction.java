package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * "+ Keep Index" of the stash dialog: stashes and keeps the index.
 */
final class KeepIndexAction extends Action {
	private final StashSaveDialog dialog;

	KeepIndexAction(@NotNull StashSaveDialog dialog, @NotNull String text) {
		super(text);
		this.dialog = dialog;
	}

	@Override
	protected void execute() {
		// The first flag keeps the index and the second the working tree; only the index here.
		dialog.acceptOptions(true, false);
	}
}
