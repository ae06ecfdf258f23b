/*
 * Visits each directory of a tree before entering it and releases one registration of it in the
 * owning NioFileWatcher, cancelling the WatchKey once its count reaches zero. The walk ends at
 * once when the owner is stopped.
 */
package norterex;

import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.WatchKey;
import java.nio.file.attribute.BasicFileAttributes;

class UnwatchVisitor extends FileVisitorBase {
    final NioFileWatcher owner;

    UnwatchVisitor(NioFileWatcher owner) {
        this.owner = owner;
    }

    public FileVisitResult unwatchDirectory(Path dir, BasicFileAttributes attrs) {
        Assertions.assertTrue(dir.isAbsolute());
        if (owner.stopped)
            return FileVisitResult.TERMINATE;
        WatchKey key = null;
        synchronized (owner.lock) {
            // A directory with no positive count has no registration left, so its subtree is
            // skipped. A count of 2 drops to 1 and keeps the key, while a count of 1 removes both
            // the count and the key mapping.
            Integer count = owner.watchCounts.get(dir);
            if (count == null || count <= 0) {
                return FileVisitResult.SKIP_SUBTREE;
            }
            Integer newCount = count - 1;
            if (newCount <= 0) {
                owner.watchCounts.remove(dir);
                key = owner.pathsByKey.removeValue(dir);
                if (NioFileWatcher.log.isDebugEnabled())
                    NioFileWatcher.log.debug("Removing watch for " + dir);
            } else
                owner.watchCounts.put(dir, newCount);
        }

        // The key is cancelled after the lock is released.
        if (key != null)
            key.cancel();
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult preVisitDirectory(Object path, BasicFileAttributes attrs) {
        return unwatchDirectory((Path) path, attrs);
    }
}
