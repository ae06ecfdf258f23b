package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * "Split Before" / "Split After" of the split-off dialog.
 */
final class SplitPositionAction extends Action {
	private final SplitOffFilesDialog dialog;
	private final boolean before;

	SplitPositionAction(@NotNull SplitOffFilesDialog dialog, @NotNull String text, boolean before) {
		super(text);
		this.dialog = dialog;
		this.before = before;
	}

	@Override
	protected void execute() {
		// Both actions share one dialog, and the flag tells which of the two was chosen.
		dialog.updateSplitBefore(before);
	}
}
