/*
 * Creates a character writer that encodes text onto the given byte stream.
 */
package norterex;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

import org.jetbrains.annotations.NotNull;

public interface WriterFactory {
    @NotNull
    Writer createWriter(@NotNull final OutputStream out) throws IOException;
}
