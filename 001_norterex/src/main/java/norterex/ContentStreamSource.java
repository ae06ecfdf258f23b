/*
 * Defines a source of stream content that hands a stream to a StreamReadCallback, plus static
 * helpers that bridge it to InputStreamSource and turn I/O-based consumers into callbacks. Each
 * helper that reads or consumes converts IOException into RepositoryException with the original as
 * cause, so callers only deal with repository-level exceptions. Conversion in either direction
 * goes through an adapter class.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface ContentStreamSource
{
    /**
     * Runs the callback against this source's content and returns whatever the callback produces;
     * failures surface as GitException.
     */
    Object apply(@NotNull StreamReadCallback reader) throws GitException;

    /**
     * An IOException while reading is rethrown as RepositoryException, keeping it as the cause.
     */
    static byte[] readBytes(InputStream in) throws RepositoryException
    {
        try
        {
            return FileUtils2.readAllBytes(in);
        }
        catch (IOException e)
        {
            throw new RepositoryException(e);
        }
    }

    /**
     * Returns FileUtils2.countBytes of the stream, with IOException wrapped the same way as in
     * readBytes.
     */
    static long readLong(InputStream in) throws RepositoryException
    {
        try
        {
            return FileUtils2.countBytes(in);
        }
        catch (IOException e)
        {
            throw new RepositoryException(e);
        }
    }

    static @NotNull ContentStreamSource adapt(@NotNull InputStreamSource source)
    {
        return new StreamProcessorAdapter(source);
    }

    static @NotNull StreamReadCallback fromProcessor(@NotNull StreamConsumer consumer)
    {
        // Wraps I/O failures in RepositoryException so the result can be used as a StreamReadCallback.
        return in ->
        {
            try
            {
                return consumer.consume(in);
            }
            catch (IOException e)
            {
                throw new RepositoryException(e);
            }
        };
    }

    /**
     * Same wrapping as fromProcessor, for the ExceptionStreamConsumer type.
     */
    static @NotNull StreamReadCallback fromReader(@NotNull ExceptionStreamConsumer consumer)
    {
        return in ->
        {
            try
            {
                return consumer.consume(in);
            }
            catch (IOException e)
            {
                throw new RepositoryException(e);
            }
        };
    }

    /**
     * The reverse direction of adapt: the result delegates to the given reader through
     * ProcessorAdapter.
     */
    static @NotNull InputStreamSource toInputStreamSource(@NotNull ContentStreamSource reader)
    {
        return new ProcessorAdapter(reader);
    }

    /**
     * Like toInputStreamSource, but passes a missing reader on as null.
     */
    static @Nullable InputStreamSource toVQOrNull(@Nullable ContentStreamSource reader)
    {
        return reader != null ? toInputStreamSource(reader) : null;
    }

    static @Nullable InputStreamSource toInputStreamSourceOrNull(@Nullable ContentStreamSource reader)
    {
        return reader != null ? toInputStreamSource(reader) : null;
    }
}
