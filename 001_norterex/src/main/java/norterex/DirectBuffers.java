package norterex;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Path;

import sun.misc.Unsafe;

/**
 * Provides random access to file contents using memory mapped files; unsafe is used to release the mappings.
 * Implementors only have to implement the raw getters that return from direct buffers.
 */
public abstract class DirectBuffers implements AutoCloseable
{
    /**
     * Gives access to invokeCleaner, so mappings are released at once instead of when the buffers
     * are garbage collected.
     */
    private static final Unsafe unsafe;

    static
    {
        try
        {
            final Field field = Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            unsafe = (Unsafe) field.get(null);
        }
        catch (NoSuchFieldException | IllegalAccessException e)
        {
            // A failure here fails class initialization, so no DirectBuffers can be opened.
            throw new RuntimeException(e);
        }
    }

    /** Return the requested number of bytes. An implementor may modify or return the buffer itself. */
    public abstract byte[] readBytes(long position, byte[] bytes, int off, int len) throws IOException;

    /** Return a single byte from the respective offset. */
    public abstract byte readByte(long offset) throws IOException;

    /** Return a single integer from the respective offset. */
    public abstract int readInt(long offset) throws IOException;
    /** Return a single long from the respective offset. */
    public abstract long readLong(long offset) throws IOException;
    /** Unmap all buffers. */
    protected abstract void releaseMappings();

    /**
     * The buffer must be direct. Once this returns, the buffer and any view of it must not be read
     * again.
     */
    public static void unmap(ByteBuffer byteBuffer)
    {
        unsafe.invokeCleaner(byteBuffer);
    }

    public static DirectBuffers open(Path path) throws IOException
    {
        // Keeping the default 8 below Integer.MAX_VALUE lets ChunkedFileAccess map chunkSize + 8
        // bytes and still fit the length in an int.
        return open(path, Integer.MAX_VALUE - 8);
    }

    public static DirectBuffers open(Path path, int maxChunkSize) throws IOException
    {
        Assertions.assertTrue(maxChunkSize >= 16 && maxChunkSize <= Integer.MAX_VALUE - 8);
        final RandomAccessFile file = new RandomAccessFile(path.toFile(), "r");
        final FileChannel channel = file.getChannel();

        // Files no larger than one chunk are mapped whole. Anything larger is mapped lazily in
        // chunks.
        if (channel.size() <= maxChunkSize)
        {
            return new SingleMappedFileAccess(file, channel, path);
        }
        return new ChunkedFileAccess(file, channel, maxChunkSize, path);
    }

    private FileChannel channel;
    private RandomAccessFile file;
    private final long length;
    private final Path path;

    protected DirectBuffers(RandomAccessFile file, FileChannel channel, Path path) throws IOException
    {
        this.file = file;
        this.channel = channel;
        length = channel.size();
        this.path = path;
    }

    /**
     * Mappings are released before the channel and file are closed. Close errors are ignored.
     */
    @Override
    public final void close()
    {
        releaseMappings();

        if (channel != null)
        {
            try
            {
                channel.close();
            }
            catch (IOException e)
            {
                // ignored
            }
            channel = null;
        }
        if (file != null)
        {
            try
            {
                file.close();
            }
            catch (IOException e)
            {
                // ignored
            }
            file = null;
        }
    }

    protected final MappedByteBuffer map(long position, int size) throws IOException
    {
        try
        {
            // On failure the channel and file are closed before the exception is rethrown, so a
            // failing constructor does not keep the file open.
            return channel.map(FileChannel.MapMode.READ_ONLY, position, size);
        }
        catch (IOException e)
        {
            try
            {
                channel.close();
            }
            catch (IOException e2)
            {
                // ignored
            }
            file.close();
            throw e;
        }
    }

    public long size()
    {
        return length;
    }

    protected final EOFException newEofException()
    {
        return new EOFException("Unexpected end of file for '" + path + "'.");
    }
}
