/*
 * Sequential reader over a DirectBuffers mapping. It holds a current position that each read
 * advances by the bytes consumed: 1, 4, 8 or the length read. seek and skip move that position
 * without bounds checks, so a bad position shows only as an EOF on the next read.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public final class FileCursor implements AutoCloseable
{
    private final long size;
    @NotNull
    private final DirectBuffers file;
    private long position;

    public static FileCursor open(Path path) throws IOException
    {
        return new FileCursor(DirectBuffers.open(path));
    }

    private FileCursor(@NotNull DirectBuffers file)
    {
        this.file = file;
        size = this.file.size();
    }

    @Override
    public void close()
    {
        file.close();
    }

    public byte readByte() throws IOException
    {
        final byte b = file.readByte(position);
        // The position moves only after the read returns, so a read that throws EOF leaves the
        // cursor unchanged.
        position++;

        return b;
    }

    public int readInt() throws IOException
    {
        final int i = file.readInt(position);
        position += 4;

        return i;
    }

    public long readLong() throws IOException
    {
        final long l = file.readLong(position);
        position += 8;

        return l;
    }

    public byte[] readBytes(byte[] bytes) throws IOException
    {
        file.readBytes(position, bytes, 0, bytes.length);
        position += bytes.length;

        return bytes;
    }

    public byte[] readBytes(byte[] bytes, int off, int len) throws IOException
    {
        file.readBytes(position, bytes, off, len);
        position += len;

        return bytes;
    }

    public void seek(long position)
    {
        this.position = position;
    }

    public long fileSize()
    {
        return file.size();
    }

    public void skip(long n)
    {
        position += n;
    }

    public long remaining()
    {
        // Uses the size cached at construction, so this goes negative after a seek or skip past
        // the end; size 10 at position 12 gives -2.
        return size - position;
    }
}
