/*
 * A file visitor that deletes files in one directory whose last-modified time is older than a
 * cutoff in epoch milliseconds. Directories other than the root are skipped with their contents.
 * Read and delete failures are logged or ignored so the walk continues. The four FileVisitor
 * callbacks cast their Object argument to Path and forward to the named helpers.
 */
package norterex;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

class DirectoryCleaner implements FileVisitor {

    final Path root;
    final long cutoffMillis;
    final Logger2 log;

    DirectoryCleaner(Path root, long cutoffTime, Logger2 log) {
        this.root = root;
        this.cutoffMillis = cutoffTime;
        this.log = log;
    }

    public FileVisitResult shouldVisitDirectory(Path path, BasicFileAttributes attrs)
    {
        // The comparison is ==, so only the identical root Path object is entered; every other
        // directory gets SKIP_SUBTREE.
        return path == root ? FileVisitResult.CONTINUE : FileVisitResult.SKIP_SUBTREE;
    }

    public FileVisitResult deleteIfOld(Path path, BasicFileAttributes attrs)
    {
        // The test is strictly older, so a file stamped exactly at cutoffMillis stays. A failed
        // delete is logged and the walk goes on.
        if (attrs.lastModifiedTime().toMillis() < cutoffMillis) {
            try {
                Files.delete(path);
            } catch(IOException e) {
                log.warn("Failed to delete " + path, e);
            }
        }
        return FileVisitResult.CONTINUE;
    }

    public FileVisitResult ignoreFileFailure(Path path, IOException ex)
    {
        return FileVisitResult.CONTINUE;
    }

    /**
     * Returning CONTINUE even when exc is set lets the walk finish the remaining entries after a
     * directory error.
     */
    public FileVisitResult ignoreDirectoryFailure(Path path, IOException ex)
    {
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult postVisitDirectory(Object dir, IOException exc)
    {
        return this.ignoreDirectoryFailure((Path) dir, exc);
    }

    @Override
    public FileVisitResult visitFileFailed(Object file, IOException exc)
    {
        return this.ignoreFileFailure((Path) file, exc);
    }

    @Override
    public FileVisitResult visitFile(Object file, BasicFileAttributes attrs)
    {
        return this.deleteIfOld((Path) file, attrs);
    }

    @Override
    public FileVisitResult preVisitDirectory(
        Object dir, BasicFileAttributes attrs
    ) {
        return this.shouldVisitDirectory((Path) dir, attrs);
    }
}
