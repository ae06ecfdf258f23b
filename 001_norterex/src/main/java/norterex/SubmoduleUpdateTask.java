/*
 * Deinitializes submodules for a single selection. The list is built from that one TaskContext,
 * and each path handed to executeForFiles goes through deinitSubmodule with the stored checkout
 * flag. Each path is then reported to the tracker.
 */
package norterex;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SubmoduleUpdateTask extends ListOperation {
	private final boolean checkout;

	public SubmoduleUpdateTask(@NotNull TaskContext selection, boolean checkout) {
		super(Collections.singletonList(selection));
		this.checkout = checkout;
	}

	@Override
	@Nullable
	protected EdtTask executeForFiles(List sources, RepositoryClient client, CommandOutputSink output, ChangeTracker tracker, ProgressSink progress, Flag flag) throws GitException {
		final SubmoduleCommand submoduleCommand = client.createSubmoduleCommand();
		Iterator iterator = new ProgressIterator(sources, progress);
		while (iterator.hasNext()) {
			// Each item is cast to FsPath, so the list must hold only paths.
			FsPath submodule = (FsPath) iterator.next();
			submoduleCommand.deinitSubmodule(submodule, checkout, output.getMonitor());
			// The tracker is notified right after each deinit, so earlier paths are already
			// reported if a later one throws.
			tracker.notifyPath(submodule, ChangeType.INFINITY, true);
		}
		return null;
	}
}
