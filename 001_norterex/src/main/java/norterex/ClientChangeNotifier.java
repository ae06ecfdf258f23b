package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Turns path notifications into change events tied to one repository.
 */
class ClientChangeNotifier implements ChangeTracker {

	ClientChangeNotifier(ListOperation operation, RepositoryChangeListener changeTracker, RepoPaths loc) {
		listener = changeTracker;
		repoPaths = loc;
	}

	@Override
	public void notifyChanged(@NotNull TaskContext taskContext, @NotNull ChangeType type, boolean recursively) {
		listener.notifyChanged(taskContext, type, recursively);
	}

	@Override
	public void notifyPath(FsPath path, ChangeType type, boolean recursively) {
		listener.notifyChanged(new ChangedEvent(repoPaths, path), type, recursively);
	}

	@Override
	public void notifyPaths(Collection paths, ChangeType type, boolean recursively) {
		// Each path is notified first, then its parent with depth EMPTY; a parent shared by
		// several paths is notified each time.
		for (Object item : paths) {
			FsPath path = (FsPath) item;
			notifyPath(path, type, recursively);
			FsPath parent = path.getParent();
			if (parent != null) {
				// the parent directory is notified as well
				notifyPath(parent, ChangeType.EMPTY, recursively);
			}
		}
	}

	final RepositoryChangeListener listener;
	final RepoPaths repoPaths;
}
