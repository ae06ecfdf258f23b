package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class SaveFileTask extends CommandOperation {
	final KeyLookup fileChange;
	final Side side;
	final ContentsView fileRef;
	final AbstractChangesView view;

	SaveFileTask(AbstractChangesView view, KeyLookup fileChange, Side side, ContentsView fileRef) {
		super();
		this.view = view;
		this.fileChange = fileChange;
		this.side = side;
		this.fileRef = fileRef;
	}

	@Override
	protected EdtTask doRun(@NotNull ProgressSink parent, @NotNull Flag monitor) throws PathException {
		TaskContext source = fileChange.getSource();
		try (RepositoryClient env = this.view.environmentFactory.createClientEnvironment(source.getRepository())) {
			final KeyedIndex previous;
			// The last result is read and written under the view lock because the save runs off
			// the UI thread.
			synchronized (this.view.lock) {
				previous = this.view.lastResult;
			}
			KeyedIndex result = fileChange.lookup(env, previous);
			if (result == null) {
				return null;
			}

			synchronized (this.view.lock) {
				// The stored result is replaced only when none exists or the keys match, so a save
				// for another file leaves it unchanged.
				if (this.view.lastResult == null || KeyedIndex.keysEqual(this.view.lastResult, result)) {
					this.view.lastResult = result;
				}
			}

			final Path path = source.getPath();
			final Side side = this.side;

			// The UI refresh keeps the anchor of the opposite side. The file marking is then
			// handed to the environment's executor.
			DisplayManager.syncExec(() -> {
				this.view.prepareUpdate();
				this.view.runWithAnchor(
						this.view::refreshViewer,
						side.opposite());
				env.getExecutor().execute(
						() -> {
							WorkingCopyUtils.markChanged(path, ChangeType.EMPTY);
							WorkingCopyUtils.flush();
						});
			}, this.view.getContentComposite());
		} catch (CancelledException2 ignore) {
			// Cancelled or failed writes return a follow-up that refreshes and rebuilds the view.
			// A write failure also shows an error.
			return abstractCommand -> {
				this.view.refreshViewer();
				this.view.rebuild();
			};
		} catch (IOException ignore) {
			ContentsView fileRef = this.fileRef;
			return abstractCommand -> {
				this.view.refreshViewer();
				this.view.showError((String) ("Failed to write file."), this.view.getBlockFor(fileRef).getKey());
				this.view.rebuild();
			};
		}

		return null;
	}
}
