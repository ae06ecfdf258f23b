/*
 * Adds path-based change notifications, for one path or a batch.
 */
package norterex;

import java.util.Collection;

public interface ChangeTracker extends RepositoryChangeListener {
	void notifyPath(FsPath path, ChangeType type, boolean recurse);

	void notifyPaths(Collection paths, ChangeType type, boolean recurse);
}
