/*
 * File tree visitor that adds to the shared files list only the non-directory entries lying
 * directly in the directory handler. Any other directory met during the walk is skipped along with
 * its subtree and passed to subdirectoryHandler through swapValue.
 */
package norterex;

import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;

class FileListingVisitor extends SimpleFileVisitor<Path> {
    final Path handler;
    final ObjectHolder<Path> subdirectoryHandler;
    final List<Path> files;

    FileListingVisitor(final Path handler, final ObjectHolder<Path> subdirectoryHandler, final List<Path> files) {
        this.handler = handler;
        this.subdirectoryHandler = subdirectoryHandler;
        this.files = files;
    }

    @Override
    public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
        if (handler.equals(dir)) {
            return FileVisitResult.CONTINUE;
        } else {
            subdirectoryHandler.swapValue(dir);
            return FileVisitResult.SKIP_SUBTREE;
        }
    }

    @Override
    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
        // Holds because every directory other than handler is skipped with its subtree, so only
        // direct children of handler reach this point.
        Assert.check(file.getParent().equals(handler));
        files.add(file);
        return FileVisitResult.CONTINUE;
    }
}
