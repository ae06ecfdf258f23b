package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * "Initialize and pull" of the submodule init dialog: closes it with the recursive choice set.
 */
final class SubmoduleInitAndPullAction extends Action {
	private final SubmoduleInitGitDialog dialog;

	SubmoduleInitAndPullAction(@NotNull SubmoduleInitGitDialog dialog, @NotNull String text) {
		super(text);
		this.dialog = dialog;
	}

	@Override
	protected void execute() {
		// The flag is fixed, so this action never closes the dialog without the recursive choice.
		dialog.saveState(true);
	}
}
