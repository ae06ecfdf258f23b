/*
 * Abstracts where an attributes layer's content comes from: either a filter already parsed and
 * held in memory, or a file read on demand with macros applied.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

interface ContentSource {
    boolean isLoaded();

    boolean isLfsPointer();

    PathFilter getContent(boolean resolve) throws IOException;

    static ContentSource ofContent(@NotNull PathFilter filter) {
        // For in-memory content the LFS check runs once, here, by looking for the LFS filter key.
        boolean lfs = hasLfsFilter(filter);
        return new InMemoryContentSource(lfs, filter);
    }

    static ContentSource ofFile(@NotNull Path filePath, @NotNull AttributeMacros macros) {
        return new FileContentSource(filePath, macros);
    }

    private static boolean hasLfsFilter(@NotNull PathFilter filter) {
        return filter.contains(AttributeLoader.LFS_FILTER);
    }
}
