/*
 * Walks a logs directory for ReflogRootsCollector and records each file's size and modification
 * time in the owner's map, keyed by its path relative to the walk root. A file whose stamp is
 * unchanged keeps its existing entry, and with it any ids already read. A new or changed file gets
 * a fresh entry, so it is read again. Every directory is entered.
 */
package norterex;

import java.io.File;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

class ReflogFileVisitor extends SimpleFileVisitor {
    final Path root;
    final ReflogRootsCollector owner;

    ReflogFileVisitor(ReflogRootsCollector collector, Path path) {
        super();
        owner = collector;
        root = path;
    }

    public FileVisitResult onDirectory(Path path, BasicFileAttributes attributes) {
        return FileVisitResult.CONTINUE;
    }

    public FileVisitResult recordFile(Path path, BasicFileAttributes attributes) {
        // For example, a file under root at refs\heads\main on Windows is keyed as
        // refs/heads/main.
        String relativePath = root.relativize(path).toString().replace(File.separatorChar, '/');
        FileInfo existing = (FileInfo) owner.fileInfos.get(relativePath);
        FileInfo current = new FileInfo(attributes.size(), attributes.lastModifiedTime().toMillis());
        if (existing == null || !FileInfo.isSameStamp(current, existing)) {
            owner.fileInfos.put(relativePath, current);
        }

        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFile(Object o, BasicFileAttributes attributes) {
        return recordFile((Path) o, attributes);
    }

    @Override
    public FileVisitResult preVisitDirectory(Object o, BasicFileAttributes attributes) {
        return onDirectory((Path) o, attributes);
    }
}
