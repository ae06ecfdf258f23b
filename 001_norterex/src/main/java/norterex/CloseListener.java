package norterex;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs when the shell of a shown BaseDialog is disposed: enables the parent shell again and gives
 * back the focus it had, detaches the dialog from its scope, and reports the close option to the
 * callback.
 */
final class CloseListener implements Listener {
	private final BaseDialog dialog;
	@Nullable
	private final Shell parentShell;
	private final OptionHandler callback;

	CloseListener(@NotNull BaseDialog dialog, @Nullable Shell parentShell, @NotNull OptionHandler callback) {
		this.dialog = dialog;
		this.parentShell = parentShell;
		this.callback = callback;
	}

	@Override
	public void handleEvent(Event event) {
		// The parent is enabled again only if showing the dialog disabled it and the shell still
		// exists; focus goes back only in that case.
		if (BaseDialog.disableParentOnModal && parentShell != null && !parentShell.isDisposed()) {
			parentShell.setEnabled(true);
			Control focused = dialog.focusedBefore;
			if (focused != null && !focused.isDisposed()) {
				focused.setFocus();
			}
		}
		// Detached before the callback, so the handler already sees the dialog gone from its
		// scope.
		dialog.parentSource.detach(dialog);
		callback.handleOption(dialog.closeOption);
	}
}
