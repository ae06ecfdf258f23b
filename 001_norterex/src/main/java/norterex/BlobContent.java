package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Content of a blob: its size, its bytes when they are held in memory, and a streamed read.
 */
public interface BlobContent {
    long getSize() throws GitException;

    /**
     * Null when the content is not held in memory; read streams it then.
     */
    @Nullable
    byte[] getBytes() throws GitException;

    @Nullable
    Object read(StreamReadCallback consumer) throws GitException;
}
