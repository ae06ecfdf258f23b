/*
 * Maps the task's cancel-flag calls onto the window's progress pane; done stops the pane on the UI
 * thread.
 */
package norterex;

class UpdateControlAdapter implements TaskCancelFlag {
	final UpdateWindow owner;

	UpdateControlAdapter(UpdateWindow window) {
		this.owner = window;
	}

	@Override
	public void done() {
		DisplayManager.syncExec(() -> owner.progressPane.stop(), owner.progressPane);
	}

	@Override
	public boolean isRaised() {
		return owner.progressPane.isRaised();
	}

	@Override
	public void setRequested(boolean requested) {
		owner.progressPane.setRequested(requested);
	}

}
