/*
 * Reads a file too large for one int-indexed buffer by mapping it lazily in fixed-size read-only
 * windows. chunkAt turns an absolute position into a window index, maps that window on first use
 * and caches it in chunks, and releaseMappings later unmaps whichever windows were mapped. Bulk
 * reads walk across window boundaries, while single-value reads rely on each window reaching 8
 * bytes past its nominal end. Buffer underflow and index errors, including positions past the last
 * window, surface as EOF exceptions.
 */
package norterex;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.BufferUnderflowException;
import java.nio.channels.FileChannel;
import java.nio.file.Path;

/** Used for large files. */
class ChunkedFileAccess extends DirectBuffers
{
    private final long size;
    private final int chunkSize;
    private final MappedChunk[] chunks;

    public ChunkedFileAccess(RandomAccessFile file, FileChannel channel,
                             int chunkSize, Path path) throws IOException
    {
        super(file, channel, path);

        size = channel.size();
        this.chunkSize = chunkSize;
        // Ceiling of size over chunkSize: size 100 with chunkSize 40 gives 2 + 1 = 3 slots, all
        // null until first mapped.
        this.chunks = new MappedChunk[(int) (size / chunkSize) + (size % chunkSize == 0 ? 0 : 1)];
    }

    @Override
    public final byte[] readBytes(long position, byte[] bytes, int off, int len) throws IOException
    {
        try
        {
            while (len > 0)
            {
                final MappedChunk chunk = chunkAt(position);
                final int startIndex = (int) (position - chunk.offset);
                // The relative get below copies from this buffer position, so it must be set on
                // each pass; the absolute getters elsewhere ignore it.
                chunk.buffer.position(startIndex);
                // chunk.length counts the 8 extra bytes, so a copy may run into them; they are the
                // same file bytes the next window starts with, and the next pass resumes there.
                final int n = Math.min(chunk.length - startIndex, len);
                chunk.buffer.get(bytes, off, n);
                position += n;
                off += n;
                len -= n;
            }
            return bytes;
        }
        catch (BufferUnderflowException | IndexOutOfBoundsException e)
        {
            // A position past the last window makes chunkAt index outside chunks, and that
            // ArrayIndexOutOfBoundsException is caught here as well.
            throw newEofException();
        }
    }

    @Override
    public final byte readByte(long offset) throws IOException
    {
        try
        {
            final MappedChunk chunk = chunkAt(offset);
            return chunk.buffer.get((int) (offset - chunk.offset));
        }
        catch (BufferUnderflowException | IndexOutOfBoundsException e)
        {
            throw newEofException();
        }
    }

    @Override
    public final int readInt(long offset) throws IOException
    {
        try
        {
            final MappedChunk chunk = chunkAt(offset);
            return chunk.buffer.getInt((int) (offset - chunk.offset));
        }
        catch (BufferUnderflowException | IndexOutOfBoundsException e)
        {
            throw newEofException();
        }
    }

    @Override
    public final long readLong(long offset) throws IOException
    {
        try
        {
            final MappedChunk chunk = chunkAt(offset);
            return chunk.buffer.getLong((int) (offset - chunk.offset));
        }
        catch (BufferUnderflowException | IndexOutOfBoundsException e)
        {
            throw newEofException();
        }
    }

    @Override
    protected void releaseMappings()
    {
        for (MappedChunk chunk : chunks)
        {
            if (chunk != null)
            {
                // Windows never touched by a read are still null and have nothing to unmap.
                unmap(chunk.buffer);
            }
        }
    }

    private MappedChunk chunkAt(long position) throws IOException
    {
        final int chunkIndex = (int) (position / chunkSize);
        {
            final MappedChunk chunk = chunks[chunkIndex];
            if (chunk != null)
            {
                return chunk;
            }
        }
        final long chunkOffset = (long) chunkIndex * (long) chunkSize;
        // make sure to leave 8 byte over the end so that reading longs at the maximum possible position doesn't
        // throw BufferUnderflow
        final int chunkLength = (int) (Math.min(chunkOffset + chunkSize + 8, size) - chunkOffset);
        chunks[chunkIndex] = new MappedChunk(map(chunkOffset, chunkLength), chunkOffset, chunkLength);
        return chunks[chunkIndex];
    }
}
