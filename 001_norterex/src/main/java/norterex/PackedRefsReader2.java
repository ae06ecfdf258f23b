package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public interface PackedRefsReader2 {
    /**
     * The default reader ignores performConflictCheck and just reads the file.
     */
    PackedRefsReader2 DEFAULT = (packedRefs, performConflictCheck) -> new PackedRefsFile(packedRefs).read();

    PackedRefs readPackedRefs(@NotNull Path packedRefs, boolean performConflictCheck) throws RepositoryException;
}
