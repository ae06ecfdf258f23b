/*
 * InputStream over a FileBackedIndex from a start offset to the end of the file, tracking its own
 * position. Single-byte reads return values from 0 to 255, or -1 at the end.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

class FileReaderInputStream extends InputStream
{
    final FileBackedIndex reader;
    private final long end;
    final long start;
    private long position;

    FileReaderInputStream(FileBackedIndex reader, long start)
    {
        this.reader = reader;
        this.start = start;
        this.end = this.reader.size();
        this.position = start;
    }

    @Override
    public int read() throws IOException
    {
        if (position >= end)
        {
            return -1;
        }
        return reader.readByte(position++) & 0xFF;
    }

    @Override
    public int read(@NotNull byte[] b, int off, int len) throws IOException
    {
        // Capped by the bytes left: end 100, position 95 and len 10 give 5.
        final int length = (int) Math.min(len, end - position);
        if (length <= 0) return -1;
        reader.file.readBytes(position, b, off, length);
        position += length;
        return length;
    }
}
