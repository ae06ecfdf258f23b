/*
 * Walks a directory tree and registers each visited directory with the monitor's WatchService, all
 * under monitor.lock. Per-directory state lives in the monitor: watchCounts holds how often a
 * directory was added, and pathsByKey maps each WatchKey back to its directory. An excluded
 * directory is recorded in pendingPaths, every count and key at or below it is dropped or
 * cancelled, and its subtree is skipped; a stopped monitor ends the walk.
 */
package norterex;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.WatchKey;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashSet;

class VisitDirectoryWatcher extends FileVisitorBase
{
	final DirectoryExcluder exclusions;
	final boolean recursive;
	final NioFileWatcher monitor;

	VisitDirectoryWatcher(NioFileWatcher monitor, DirectoryExcluder exclusions, boolean recursive)
	{
		this.monitor = monitor;
		this.exclusions = exclusions;
		this.recursive = recursive;
	}

	public FileVisitResult visitDirectory(Path dir, BasicFileAttributes attrs) throws IOException
	{
		Assertions.assertTrue(dir.isAbsolute());

		if (monitor.stopped)
			return FileVisitResult.TERMINATE;

		if (exclusions.isDirectoryExcluded(dir))
		{
			NioFileWatcher.log.info("Skipping subtree " + dir + " from file monitoring.");
			synchronized (monitor.lock)
			{
				monitor.pendingPaths.add(dir);
			}

			synchronized (monitor.lock)
			{
				for (Path removePath : new HashSet<Path>(monitor.watchCounts.keySet()))
				{
					if (removePath.startsWith(dir))
						monitor.watchCounts.remove(removePath);
				}
				for (WatchKey watchKey : new HashSet<WatchKey>(monitor.pathsByKey.keySet()))
				{
					Path watchPath = monitor.pathsByKey.get(watchKey);
					if (watchPath.startsWith(dir))
					{
						monitor.pathsByKey.remove(watchKey);
						watchKey.cancel();
					}
				}
			}

			return FileVisitResult.SKIP_SUBTREE;
		}

		synchronized (monitor.lock)
		{
			Integer count = monitor.watchCounts.get(dir);
			WatchKey existingKey = monitor.pathsByKey.getKeyByValue(dir);

			// A missing or zero count restarts at 1, and a key is registered only if none exists
			// yet, so a leftover key is reused rather than duplicated.
			if (count == null || count == 0)
			{
				if (existingKey != null)
					NioFileWatcher.log.warn("watch count for " + dir + " is null, but key is present.");
				else
				{
					existingKey = dir.register(monitor.watchService, NioFileWatcher.eventKinds);
					monitor.pathsByKey.put(existingKey, dir);

					if (NioFileWatcher.log.isDebugEnabled())
						NioFileWatcher.log.debug("Registering watch for " + dir);
				}
				count = 1;
			}
			else
			{
				if (existingKey == null)
				{
					NioFileWatcher.log.warn("watch count for " + dir + " is " + count + ", but key is present.");

					existingKey = dir.register(monitor.watchService, NioFileWatcher.eventKinds);
					monitor.pathsByKey.put(existingKey, dir);

					if (NioFileWatcher.log.isDebugEnabled())
						NioFileWatcher.log.debug("Registering watch for " + dir);
				}

				// Only recursive walks raise the count: a directory reached twice recursively ends
				// at 2, while a second non-recursive visit leaves it at 1.
				if (recursive)
					++count;
			}
			monitor.watchCounts.put(dir, count);
		}

		return FileVisitResult.CONTINUE;
	}

	@Override
	public FileVisitResult preVisitDirectory(Object path, BasicFileAttributes attrs) throws IOException
	{
		return visitDirectory((Path) path, attrs);
	}
}
