/*
 * Resolves a path to its normalized real path when it is a symbolic link, or when the caller asks
 * for the real path and the path exists; otherwise the path is returned unchanged.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class DefaultLinkResolver implements LinkResolver
{
    @Override
    @NotNull public Path resolveLink(@NotNull Path path, boolean realPath)
        throws IOException
    {
        final Path real = shouldResolve(path, realPath)
            ? PathUtils.toRealPathNormalized(path)
            : path;
        return real;
    }

    private boolean shouldResolve(@NotNull Path path, boolean realPath)
    {
        if (Files.isSymbolicLink(path))
            return true;

        return realPath
            && (Files.exists(path) || Files.isDirectory(path));
    }
}
