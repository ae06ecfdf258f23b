/*
 * Mirrors a directory tree under a second root when passed to Files.walkFileTree. Each directory
 * is created at the same relative place before its contents, and each file is copied. Once a
 * directory's contents are done, its modification time is set to the source's. The Object-typed
 * overrides cast to Path and delegate to the named methods.
 */
package norterex;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

class DirectoryCopyVisitor extends SimpleFileVisitor {
    final Path source;
    final Path target;

    DirectoryCopyVisitor(Path source, Path target) {
        this.source = source;
        this.target = target;
    }

    public FileVisitResult preVisitCopyDirectory(Path directory, BasicFileAttributes attributes) throws IOException {
        RepositoryConverter.log.info("Copying directory '" + directory + "'");
        Path targetDirectory = this.resolveTarget(directory);
        Files.createDirectories(targetDirectory);
        return FileVisitResult.CONTINUE;
    }

    public FileVisitResult copyFile(Path file, BasicFileAttributes attributes) throws IOException {
        Path targetFile = this.resolveTarget(file);
        FileUtils2.copyFileImpl(file, targetFile, true);
        return super.visitFile(file, attributes);
    }

    private Path resolveTarget(Path path) {
        // For source /a and path /a/b/c the relative path is b/c, which gives target/b/c.
        Path relativePath = this.source.relativize(path);
        Path targetPath = this.target.resolve(relativePath);
        return targetPath;
    }

    @Override
    public FileVisitResult visitFile(Object file, BasicFileAttributes attributes) throws IOException {
        return this.copyFile((Path)file, attributes);
    }

    @Override
    public FileVisitResult preVisitDirectory(Object directory, BasicFileAttributes attributes) throws IOException {
        return this.preVisitCopyDirectory((Path)directory, attributes);
    }

    @Override
    public FileVisitResult postVisitDirectory(Object directory, IOException exc) throws IOException {
        // Setting the time only after the contents are copied keeps those later writes from
        // changing it; the super call first rethrows any error reported by the walk.
        FileVisitResult result = super.postVisitDirectory(directory, exc);
        Files.setLastModifiedTime(this.resolveTarget((Path)directory), Files.getLastModifiedTime((Path)directory));
        return result;
    }
}
