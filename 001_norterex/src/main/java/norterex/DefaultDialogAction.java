package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * "Reset to Default" of the toolbar configuration dialog: fills the editor with the items of the
 * default toolbar; nothing is stored before the dialog is confirmed.
 */
final class DefaultDialogAction extends Action {
	private final ToolbarConfigurationDialog dialog;

	DefaultDialogAction(@NotNull ToolbarConfigurationDialog dialog, @NotNull String text) {
		super(text);
		this.dialog = dialog;
	}

	@Override
	protected void execute() {
		// The supplier's result is cast, so anything but a ToolbarModel fails here with a
		// ClassCastException.
		dialog.fillToolbarEditor((ToolbarModel) dialog.toolbarSupplier.get());
	}
}
