/*
 * Byte source backed by an array read fully from a stream. Each openStream call returns an
 * independent stream over a slice of that array.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * In memory byte source
 */
public final class InMemorySource implements ByteSource
{
    public static InMemorySource read(InputStream is) throws IOException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int b;
        // Copies one byte at a time until read returns -1, so the whole input is held in memory.
        while ((b = is.read()) != -1)
            bos.write(b);
        return new InMemorySource(bos.toByteArray());
    }

    private final byte[] data;

    private InMemorySource(byte[] data)
    {
        this.data = data;
    }

    @Override
    public long length()
    {
        return data.length;
    }

    @Override
    public InputStream openStream(long offset, long length)
    {
        return new ByteArrayInputStream(data, (int)offset, (int)length);
    }
}
