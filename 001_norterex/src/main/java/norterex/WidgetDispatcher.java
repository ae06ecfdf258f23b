package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the UI part of background work on the UI thread for a dialog; tasks still queued when the
 * dialog is disposed are dropped. Message dialogs of the tasks open in the dialog's scope.
 */
public final class WidgetDispatcher implements EdtExecutor {

	private final BaseDialog dialog;

	public WidgetDispatcher(@NotNull BaseDialog dialog) {
		this.dialog = dialog;
	}

	@NotNull
	@Override
	public ShellScope getShellScope() {
		return dialog.getParentSource();
	}

	@Override
	public void dispatch(@NotNull EdtTask task) {
		DisplayManager.asyncExec(() -> task.runInEdt(getShellScope()), dialog);
	}
}
