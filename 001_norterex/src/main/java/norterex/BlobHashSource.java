/*
 * Content to hash as a Git blob: its path, a reader for its bytes that may be null, and the
 * attributes that steer conversion.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

public interface BlobHashSource {
    FsPath getPath();

    @Nullable
    SizedSource createReader(@Nullable Logger2 logger) throws IOException, GitException;

    AttributeState getTextAttribute() throws IOException, GitException;

    boolean isBinaryAttribute() throws IOException, GitException;
}
