/*
 * Runnable that calls the dialog listener's handle once the dialog can take it, reposting itself
 * on Windows while a top-level dialog is still hidden.
 */
package norterex;

class DelayedShowTask implements Runnable {
	final DialogListener listener;

	DelayedShowTask(DialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		if (Platform2.isWindows() && listener.dialog.shell.getParent() == null && !listener.dialog.isShown()) {
			// retry later until the top-level dialog is visible
			DisplayManager.asyncExec(this, listener.dialog.shell);
		} else {
			listener.handle();
		}
	}
}
