package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

/**
 * Shell listener of a BaseDialog: the first activation sets the initial focus, closing the shell
 * and Escape (Cmd+W on macOS) cancel the dialog, and moving or resizing is remembered by the
 * dialog's placement.
 */
final class DialogListener implements Listener {
	final BaseDialog dialog;
	/**
	 * Set by the first Activate. Bounds are only remembered after that, so the initial placement
	 * is not stored back.
	 */
	private boolean opened;

	DialogListener(@NotNull BaseDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void handleEvent(Event event) {
		switch (event.type) {
			case SWT.Activate:
				if (!opened) {
					opened = true;
					// Deferred, so the shell is on screen before the focus moves into it.
					DisplayManager.asyncExec(new DelayedShowTask(this), dialog.shell);
				}
				break;
			case SWT.Close:
				// The close is vetoed, so the dialog's cancel decides how the shell goes away.
				event.doit = false;
				dialog.cancel();
				break;
			case SWT.Traverse:
				if (event.detail == SWT.TRAVERSE_ESCAPE) {
					event.doit = false;
					dialog.cancel();
				}
				break;
			case SWT.KeyDown:
				// MOD1 is Cmd on macOS and Ctrl elsewhere, so Ctrl+W also cancels on other
				// systems.
				if ((event.stateMask & SWT.MOD1) != 0 && event.keyCode == 'w') {
					event.doit = false;
					dialog.cancel();
				}
				break;
			case SWT.Move:
			case SWT.Resize:
				rememberBounds();
				break;
			default:
				break;
		}
	}

	/**
	 * Runs once the dialog is shown for the first time.
	 */
	void handle() {
		// The dialog may have been closed before this deferred task runs.
		if (dialog.shell.isDisposed()) {
			return;
		}
		dialog.setInitialFocus();
		dialog.onOpened();
	}

	private void rememberBounds() {
		WindowPlacement placer = dialog.getPlacer();
		// Maximized bounds are not stored, so the last normal placement survives.
		if (placer == null || !opened || dialog.shell.isDisposed() || dialog.shell.getMaximized()) {
			return;
		}
		// Stored as the placement reads it back: an offset from the parent's centred position.
		dialog.applyPlacement(dialog.shell);
	}
}
