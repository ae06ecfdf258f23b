/*
 * Marks each given submodule path inactive through setSubmoduleActive with false. Progress
 * advances per item, and each path is reported to the tracker with ChangeType.INFINITY.
 */
package norterex;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

final class UnregisterSubmodulesTask extends ListOperation {

	public UnregisterSubmodulesTask(Collection files) {
		super(files);
	}

	@Override
	@Nullable
	protected EdtTask executeForFiles(List sources, RepositoryClient client, CommandOutputSink output, ChangeTracker tracker, ProgressSink progress, Flag flag) throws GitException {
		final SubmoduleCommand submoduleCommand = client.createSubmoduleCommand();
		Iterator iterator = new ProgressIterator(sources, progress);
		while (iterator.hasNext()) {
			FsPath submodule = (FsPath) iterator.next();
			// Only the active flag is cleared here; no deinit is run, unlike in
			// SubmoduleUpdateTask.
			submoduleCommand.setSubmoduleActive(submodule, false);
			tracker.notifyPath(submodule, ChangeType.INFINITY, true);
		}
		return null;
	}
}
