/*
 * Base for readers of index-like files. The constructor opens the path through DirectBuffers.open,
 * and subclasses read bytes, ints and longs at absolute offsets through the protected helpers,
 * each of which delegates directly to that one shared buffer. openStream wraps this reader in a
 * FileReaderInputStream running from a given position to the end of the file. createException
 * prefixes messages with the path, and close releases the mappings and the file.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public abstract class FileBackedIndex
{
    @NotNull
    private final Path path;
    @NotNull
    final DirectBuffers file;

    protected FileBackedIndex(@NotNull Path path) throws IOException
    {
        this.path = path;
        this.file = DirectBuffers.open(path);
    }

    protected final byte[] readBytes(long position, int len) throws IOException
    {
        return readBytes(position, new byte[len], 0, len);
    }

    protected final byte[] readBytes(long position, byte[] bytes) throws IOException
    {
        return readBytes(position, bytes, 0, bytes.length);
    }

    protected final byte[] readBytes(long position, byte[] bytes, int off, int len) throws IOException
    {
        file.readBytes(position, bytes, off, len);
        return bytes;
    }

    protected final byte readByte(long offset) throws IOException
    {
        return file.readByte(offset);
    }

    protected final int readInt(long offset) throws IOException
    {
        return file.readInt(offset);
    }

    protected final long readLong(long offset) throws IOException
    {
        return file.readLong(offset);
    }

    protected final IOException createException(String message)
    {
        return new IOException("Reading " + path + " failed: " + message);
    }

    protected final long size()
    {
        return file.size();
    }

    protected final InputStream openStream(long position)
    {
        return new FileReaderInputStream(this, position);
    }

    public void close()
    {
        file.close();
    }
}
