/*
 * Background task that applies a new syntax to the loaded contents. Only when the content factory
 * reports a change does it refresh the view on the UI thread, and a cancelled read is rethrown as
 * the task's cancellation exception.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class ChangesViewRefreshTask extends ConfigurableFileTask {
	final Language syntax;
	final AbstractChangesView view;

	ChangesViewRefreshTask(AbstractChangesView owner, Path path, SerialTaskQueue queue, Language syntax) {
		super(path, queue);
		this.view = owner;
		this.syntax = syntax;
	}

	@Override
	public String getName() {
		return "ChangesView";
	}

	@Override
	public void run2(@NotNull Flag progress) throws CancelledException4 {
		try {
			if (!this.view.changeManager.setLanguage(this.syntax)) {
				return;
			}
		} catch (CancelledIOException e) {
			throw new CancelledException4(e);
		}

		this.view.runOnUi((Runnable) () -> this.view.runWithSide(this.view::refresh, null));
	}
}
