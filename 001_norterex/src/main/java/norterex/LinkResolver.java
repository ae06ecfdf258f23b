/*
 * Turns a path into the path to use, optionally its real path; DEFAULT is a DefaultLinkResolver.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public interface LinkResolver
{
    LinkResolver DEFAULT = new DefaultLinkResolver();

    @NotNull Path resolveLink(@NotNull Path path, boolean realPath)
        throws IOException;
}
