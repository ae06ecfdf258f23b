/*
 * Maps the whole file as one read-only buffer at construction and serves each read by int index
 * into it. DirectBuffers.open picks this class only when the file size is at most the chunk limit,
 * which keeps the int casts of size and offsets in range. Out-of-range reads become EOF
 * exceptions, and releaseMappings unmaps the single buffer.
 */
package norterex;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.BufferUnderflowException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Path;

/** Only a single direct buffer is used for a file. */
class SingleMappedFileAccess extends DirectBuffers
{
    private final MappedByteBuffer buffer;

    public SingleMappedFileAccess(RandomAccessFile file, FileChannel channel, Path path) throws IOException
    {
        super(file, channel, path);

        this.buffer = map(0, (int) channel.size());
    }

    @Override
    public final byte[] readBytes(long position, byte[] bytes, int off, int len) throws EOFException
    {
        try
        {
            // Bulk reads change the buffer's shared position before the relative get; the absolute
            // getters below do not depend on it.
            buffer.position((int) position);
            buffer.get(bytes, off, len);
            return bytes;
        }
        catch (BufferUnderflowException | IndexOutOfBoundsException e)
        {
            throw newEofException();
        }
    }

    @Override
    public final byte readByte(long offset) throws EOFException
    {
        try
        {
            return buffer.get((int) offset);
        }
        catch (BufferUnderflowException | IndexOutOfBoundsException e)
        {
            throw newEofException();
        }
    }

    @Override
    public final int readInt(long offset) throws EOFException
    {
        try
        {
            // The read needs 4 bytes from offset, so in a 10-byte file offset 7 fails and is
            // reported as EOF.
            return buffer.getInt((int) offset);
        }
        catch (BufferUnderflowException | IndexOutOfBoundsException e)
        {
            throw newEofException();
        }
    }

    @Override
    public final long readLong(long offset) throws EOFException
    {
        try
        {
            return buffer.getLong((int) offset);
        }
        catch (BufferUnderflowException | IndexOutOfBoundsException e)
        {
            throw newEofException();
        }
    }

    @Override
    protected void releaseMappings()
    {
        unmap(buffer);
    }
}
