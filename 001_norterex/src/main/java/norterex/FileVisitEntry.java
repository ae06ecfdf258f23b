/*
 * Immutable pairing of a visited path with its basic file attributes; the attributes may be null,
 * while the path never is.
 */
package norterex;

import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class FileVisitEntry {
    @NotNull
    final Path path;
    @Nullable
    final BasicFileAttributes attributes;

    public FileVisitEntry(@NotNull Path path, @Nullable BasicFileAttributes attributes) {
        this.path = path;
        this.attributes = attributes;
    }
}
