/*
 * Reads a packed-refs file at a path. DEFAULT parses it with PackedRefsFile and ignores the
 * conflict-check flag.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public interface PackedRefsPathReader {
    PackedRefsPathReader DEFAULT = (packedRefs, performConflictCheck) -> new PackedRefsFile(packedRefs).read();

    PackedRefs readPackedRefs(@NotNull Path packedRefs, boolean performConflictCheck) throws RepositoryException;
}
