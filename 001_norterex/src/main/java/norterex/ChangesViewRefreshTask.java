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
	public void execute(@NotNull Flag progress) throws CancelledException2 {
		// Skips the UI refresh when the syntax did not change.
		if (!this.view.changeManager.setSyntax(this.syntax)) {
			return;
		}

		this.view.runInUi((Runnable) () -> this.view.runWithAnchor(this.view::refreshViewer, (Side) null));
	}
}
