package norterex;

import java.nio.MappedByteBuffer;

/**
 * One mapped window of a chunked file, together with where it starts and how many bytes it covers.
 */
class MappedChunk
{
    /** The mapped part of the file. */
    final MappedByteBuffer buffer;
    /** The position of the mapped part in the file. */
    final long offset;
    /** The length we mapped for the buffer. This might be less than the original size requested from the file if
     * the file is partially shorter than requested. */
    final int length;

    public MappedChunk(MappedByteBuffer buffer, long offset, int length)
    {
        Assertions.assertTrue(offset >= 0);
        // Rules out empty mappings.
        Assertions.assertTrue(length >= 1);
        this.buffer = buffer;
        this.offset = offset;
        this.length = length;
    }
}
