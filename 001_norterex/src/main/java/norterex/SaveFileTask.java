/*
 * Writes one side of an edited comparison on the file-writer queue and records the resulting index
 * in the view under its lock. It then refreshes the view on the UI thread and marks the path
 * changed. Failures return a follow-up that refreshes and rebuilds the view, and an I/O error also
 * shows an error message.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class SaveFileTask extends CommandOperation {
	final KeyLookup fileChange;
	final ComparisonSide side;
	final DiffView fileRef;
	final AbstractChangesView view;

	SaveFileTask(AbstractChangesView view, KeyLookup fileChange, ComparisonSide side, DiffView fileRef) {
		super();
		this.view = view;
		this.fileChange = fileChange;
		this.side = side;
		this.fileRef = fileRef;
	}

	@Override
	protected EdtTask doRun(@NotNull ProgressSink parent, @NotNull Flag monitor) throws InvalidFsPathException {
		TaskContext source = fileChange.getSource();
		try (RepositoryClient env = this.view.environmentFactory.createClientEnvironment(source.getLocation())) {
			final KeyedIndex previous;
			synchronized (this.view.lock) {
				previous = this.view.lastResult;
			}
			// The lookup runs outside the lock, so other users of the lock are not blocked while
			// it runs; a null result ends the task with no follow-up.
			KeyedIndex result = fileChange.lookup(env, previous);
			if (result == null) {
				return null;
			}

			synchronized (this.view.lock) {
				// A result keyed differently from the stored one is discarded, so the first key
				// stays once it is set.
				if (this.view.lastResult == null || KeyedIndex.keysEqual(this.view.lastResult, result)) {
					this.view.lastResult = result;
				}
			}

			final Path path = TaskContext.requirePath(source);
			final ComparisonSide side = this.side;

			DisplayManager.syncExec(() -> {
				this.view.resetFlags();
				// Refreshes the side opposite the saved one: saving RIGHT refreshes LEFT.
				this.view.runWithSide(
						this.view::refresh,
						side.opposite().isLeft() ? ComparisonSide.LEFT : ComparisonSide.RIGHT);
				env.getExecutor().execute(
						() -> {
							WorkingCopyUtils.markChanged(path, ChangeType.EMPTY);
							WorkingCopyUtils.flush();
						});
			}, this.view.getContainer());
		} catch (CancelledIOException ignore) {
			return abstractCommand -> {
				this.view.refresh();
				this.view.rebuild();
			};
		} catch (IOException ignore) {
			DiffView fileRef = this.fileRef;
			return abstractCommand -> {
				this.view.refresh();
				this.view.showError(("Failed to write file."), this.view.getBlockFor(fileRef).getKey());
				this.view.rebuild();
			};
		}

		return null;
	}
}
