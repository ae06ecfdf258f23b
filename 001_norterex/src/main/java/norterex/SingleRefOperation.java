/*
 * ListOperation over exactly one task context. executeForFiles checks that the list has one entry
 * and hands that entry, cast to FsPath, to runOnRef.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SingleRefOperation extends ListOperation {
	protected SingleRefOperation(@NotNull TaskContext task) {
		super(Collections.singleton(task));
	}

	@Override
	@Nullable
	protected final EdtTask executeForFiles(
		List refs,
		RepositoryClient client,
		CommandOutputSink output,
		ChangeTracker tracker,
		ProgressSink monitor,
		Flag cancel
	) throws GitException {
		// The constructor passes a singleton, so any other size signals misuse.
		Assertions.assertTrue(refs.size() == 1);
		this.runOnRef((FsPath)refs.getFirst(), client, output, tracker, monitor, cancel);
		// Subclasses cannot return a UI task, because this result is always null.
		return null;
	}

	protected abstract void runOnRef(
		FsPath p,
		RepositoryClient client,
		CommandOutputSink output,
		ChangeTracker tracker,
		ProgressSink monitor,
		Flag cancel
	) throws GitException;
}
